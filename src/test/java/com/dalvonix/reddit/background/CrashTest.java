package com.dalvonix.reddit.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dalvonix.crashcollector.CCContentProvider;
import com.dalvonix.reddit.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An uncaught exception is stored by CrashCollector and handed on; the next start's CCService sends and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

	/** The log column of the stored crashes. */
	private static List<String> storedCrashes() {
		List<String> logs = new ArrayList<String>();
		// Every stored crash is read; each entry joins the log and app columns with "|".
		Cursor c = Host.app().getContentResolver().query(CCContentProvider.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			logs.add(c.getString(c.getColumnIndex("log")) + "|" + c.getString(c.getColumnIndex("app")));
		}
		c.close();
		return logs;
	}

	@Test
	public void anUncaughtExceptionIsStoredHandedOnAndSentAtTheNextStart() throws Exception {
		// The platform always has a default handler before the app starts: the app's process starts over it.
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Kept so the finally block can put it back; the recording handler would otherwise stay on
		// for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Set before the restart, so the handler the app takes over at its start is this recording
		// one.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		try {
			Host.restart();
			Host.launch();
			Thread crashing = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("boom in a worker");
				}
			});
			crashing.start();
			// join returns after the thread has died, so its uncaught exception has passed through
			// the handlers before the asserts.
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("boom in a worker", handedOn.get(0).getMessage());
		List<String> crashes = storedCrashes();
		assertEquals(1, crashes.size());
		// The stored log starts with the weNeed fields and then the exception's line; the app
		// column holds the package name.
		assertTrue(crashes.get(0), crashes.get(0).startsWith("weNeed:" + Host.app().weNeed() + "\njava.lang.IllegalStateException: boom in a worker"));
		assertTrue(crashes.get(0), crashes.get(0).endsWith("|com.dalvonix.reddit"));

		Host.restart(); // the next start: CCService reads, sends and deletes the stored crash
		Host.awaitConnected();
		assertEquals(0, storedCrashes().size());
	}
}
