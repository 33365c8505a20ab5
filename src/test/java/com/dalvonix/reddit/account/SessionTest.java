/*
 * Checks both session transitions against Host.standIn().state. Credentials saved in the
 * reddit_preferences file make the next start log in by itself, and log out from Settings ends
 * both the app's login and the server's session. settings() switches to the Settings tab and
 * returns its activity so the tests can read that tab's views.
 */
package com.dalvonix.reddit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Auto-login at start from the saved credentials, and log out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void savedCredentialsLogInAtStart() {
		Host.launch();
		// The first start has nothing saved, so it stays logged out; the credentials written next
		// are used only by the restarted app.
		assertFalse(Host.app().reddit.isLoggedin());
		Host.app().getSharedPreferences("reddit_preferences", Context.MODE_PRIVATE).edit()
				.putString("AWRUsername", "bob").putString("AWRPassword", "bob-pass").commit();
		Host.restart();
		Activity main = Host.launch();
		Host.await("the auto-login", new Callable<Boolean>() {
			public Boolean call() {
				return Host.app().reddit.isLoggedin();
			}
		});
		assertEquals("bob", Host.standIn().state.session(Host.app().reddit.getRedditUser().cookie).user);
		Activity settings = settings(main);
		assertEquals(settings.getString(R.string.username) + "bob",
				((TextView) settings.findViewById(R.id.btn_login_label)).getText().toString());
	}

	@Test
	public void logOutFromSettingsEndsTheSessionInTheAppAndOnTheStandIn() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		// The token is kept before logging out so the server's session can still be looked up
		// afterwards.
		String token = Host.app().reddit.getRedditUser().cookie;
		assertNotNull(Host.standIn().state.session(token));
		final Activity settings = settings(main);
		settings.findViewById(R.id.btn_login_out).performClick();
		Host.await("the log out", new Callable<Boolean>() {
			public Boolean call() {
				// The register button becomes visible again only in the logged-out layout, so
				// waiting on it covers the asynchronous log out.
				return settings.findViewById(R.id.btn_register).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(Host.app().reddit.isLoggedin());
		assertNull(Host.standIn().state.session(token));
		assertEquals(View.GONE, settings.findViewById(R.id.btn_login_out).getVisibility());
		assertTrue(LoginTest.sent("com.baddit.doattach"));
	}

	private static Activity settings(Activity main) {
		main.findViewById(R.id.tab_setting).performClick();
		Host.idle();
		return Host.tab(main, R.id.tab_setting);
	}
}
