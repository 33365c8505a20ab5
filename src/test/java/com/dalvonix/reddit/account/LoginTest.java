/*
 * Covers LoginActivity's login and register modes against the accounts in Host.standIn().state. A
 * correct login or a new registration closes the screen with RESULT_OK and leaves a server session
 * for the cookie the app holds. Empty fields, a wrong password or a taken name keep the screen
 * open and logged out. The package-level helpers are shared with the other account tests:
 * loginScreenFromSettings opens the screen from Settings, type sets a field, awaitFinished waits
 * for a close, and sent scans the app's broadcasts.
 */
package com.dalvonix.reddit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.State;

/** Log in and register on LoginActivity, reached from Settings or from a screen that needs login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInFromSettingsClosesWithOkAndTheStandInHoldsTheSession() {
		Activity login = loginScreenFromSettings();
		type(login, R.id.username_edit, "alice");
		type(login, R.id.password_edit, "alice-pass");
		login.findViewById(R.id.btn_login).performClick();
		awaitFinished(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(Host.app().reddit.isLoggedin());
		// The session is looked up by the app's cookie, which ties the app's login to the server's
		// own record.
		State.Session session = Host.standIn().state.session(Host.app().reddit.getRedditUser().cookie);
		assertEquals("alice", session.user);
		// sent searches every intent broadcast so far, not only the latest one.
		assertTrue(sent("com.baddit.doattach"));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsRefused() {
		Activity main = Host.launch();
		main.findViewById(R.id.tab_user).performClick(); // the Me tab asks for login
		Host.idle();
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.username_edit, "");
		type(login, R.id.password_edit, "alice-pass");
		login.findViewById(R.id.btn_login).performClick();
		// The empty-field checks need no idling: the toast is already there right after the click.
		assertEquals(login.getString(R.string.username_is_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username_edit, "alice");
		// A lone space is refused as an empty password, so whitespace alone does not count as
		// input.
		type(login, R.id.password_edit, " ");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.password_is_null), ShadowToast.getTextOfLatestToast());
		// No started service shows that neither refused attempt went on to log in.
		assertNull(shadowOf(Host.app()).peekNextStartedService());

		type(login, R.id.password_edit, "not-alice-pass");
		login.findViewById(R.id.btn_login).performClick();
		final TextView tip = (TextView) login.findViewById(R.id.loadtext);
		// A wrong password is reported in the screen's loading text, not in a toast, so the test
		// waits on that view.
		Host.await("the failure tip", new Callable<Boolean>() {
			public Boolean call() {
				return tip.getText().toString().equals(tip.getContext().getString(R.string.login_fail));
			}
		});
		assertFalse(login.isFinishing());
		assertFalse(Host.app().reddit.isLoggedin());
		// The cookie stays null because a failed login stores no session token.
		assertNull(Host.app().reddit.getRedditUser().cookie);
	}

	@Test
	public void registerCreatesTheUserAndLogsIn() {
		Activity login = registerScreen();
		type(login, R.id.email_edit, "carol@mail.example");
		type(login, R.id.username_edit, "carol");
		type(login, R.id.password_edit, "carol-pass");
		login.findViewById(R.id.btn_login).performClick();
		awaitFinished(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// showedToast looks through every toast shown, so the success toast counts even if another
		// one followed it.
		assertTrue(ShadowToast.showedToast(login.getString(R.string.register_succ)));
		State.User carol = Host.standIn().state.user("carol");
		assertEquals("carol@mail.example", carol.email);
		assertEquals("carol-pass", carol.password);
		assertEquals("carol", Host.app().reddit.getUsername());
		assertEquals("carol", Host.standIn().state.session(Host.app().reddit.getRedditUser().cookie).user);
	}

	@Test
	public void aTakenNameShowsTheAppsText() {
		final Activity login = registerScreen();
		type(login, R.id.email_edit, "bob2@mail.example");
		type(login, R.id.username_edit, "bob");
		type(login, R.id.password_edit, "another-pass");
		login.findViewById(R.id.btn_login).performClick();
		Host.await("the register answer", new Callable<Boolean>() {
			public Boolean call() {
				return login.getString(R.string.username_taken).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		assertFalse(Host.app().reddit.isLoggedin());
		// bob keeps his old password, so registering a taken name does not overwrite the existing
		// account.
		assertEquals("bob-pass", Host.standIn().state.user("bob").password);
	}

	static Activity loginScreenFromSettings() {
		Activity main = Host.launch();
		main.findViewById(R.id.tab_setting).performClick();
		Host.idle();
		Host.tab(main, R.id.tab_setting).findViewById(R.id.btn_register).performClick();
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	/** The login screen switched to register mode by its navigation bar's text action. */
	private static Activity registerScreen() {
		Activity login = loginScreenFromSettings();
		LinearLayout actions = (LinearLayout) login.findViewById(R.id.nv_actions);
		// The toggle is the last child of the navigation bar's action row; the text assertion
		// confirms that the right view was picked.
		TextView toggle = (TextView) actions.getChildAt(actions.getChildCount() - 1);
		assertEquals(login.getString(R.string.login_register), toggle.getText().toString());
		toggle.performClick();
		// view2 shows once the screen has switched to register mode, and the tests then fill its
		// email field.
		assertTrue(login.findViewById(R.id.view2).isShown());
		return login;
	}

	/**
	 * Replaces the field's whole text; an empty string clears it.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void awaitFinished(final Activity a) {
		// The wait is described by the activity's class name, for example "LoginActivity closes".
		Host.await(a.getClass().getSimpleName() + " closes", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static boolean sent(String action) {
		// The intents are read from the application's shadow, and the loop stops at the first one
		// with a matching action.
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
