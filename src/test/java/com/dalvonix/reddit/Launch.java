package com.dalvonix.reddit;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, the host, creates DalvonixApp from the manifest; this runs the services it
 * started against the stand-in servers, opens the launcher activity, prints what the screen shows and
 * draws it into target/launch.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Activity main = Host.launch();
		Host.await("the board list", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		for (String text : Host.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("picture: " + Host.snapshot(main, "launch").getAbsolutePath());
	}
}
