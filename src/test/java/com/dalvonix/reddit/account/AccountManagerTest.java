/*
 * Drives AccountManagerActivity for a logged-in user and checks each outcome on both sides: the
 * toast the app shows, and the user record, session or mail list in Host.standIn().state.
 * fromSettings logs in, opens the Settings tab and taps its account manager button, returning the
 * activity that tap started. The password change ends with a restart, which shows that the new
 * password was saved and is accepted. The forgotten-password panel is reached both from Settings
 * and from the login screen, where an unverified email blocks it.
 */
package com.dalvonix.reddit.account;

import static com.dalvonix.reddit.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.AccountManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.State;

/** AccountManagerActivity, from Settings and from the login screen's forgotten-password link. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	@Test
	public void changePasswordNeedsTheCurrentOneAndChangesItOnTheStandIn() {
		Activity am = fromSettings("alice", "alice-pass");
		am.findViewById(R.id.password_update).performClick();
		assertTrue(am.findViewById(R.id.p_changepassword).isShown());
		assertEquals("alice@mail.example", text(am, R.id.cp_email));
		type(am, R.id.curr_pw, "not-alice-pass");
		type(am, R.id.new_pw, "alice-new-pass");
		type(am, R.id.ver_pw, "alice-new-pass");
		// A wrong current password must leave the stored password untouched.
		click(am, R.id.btn_password_update, R.string.invalid_password);
		assertEquals("alice-pass", Host.standIn().state.user("alice").password);

		type(am, R.id.curr_pw, "alice-pass");
		click(am, R.id.btn_password_update, R.string.password_update_success);
		assertEquals("alice-new-pass", Host.standIn().state.user("alice").password);

		// The pending service is run before the restart, so its work is done before the next start
		// begins.
		Host.runServices(); // the LoginService the change started, in this process
		Host.restart();
		Host.launch();
		// The next start logs in from the saved credentials, so success here means the new
		// password was stored and the server accepts it.
		Host.await("the auto-login with the new password", new Callable<Boolean>() {
			public Boolean call() {
				return Host.app().reddit.isLoggedin();
			}
		});
	}

	@Test
	public void verifyEmailMarksItVerifiedOnTheStandIn() {
		Activity am = fromSettings("bob", "bob-pass");
		// The verify panel is already shown for bob's unverified address, with no tap needed.
		assertTrue(am.findViewById(R.id.p_veremail).isShown());
		assertEquals("bob@mail.example", text(am, R.id.veremail));
		type(am, R.id.veremail_curr_pw, "bob-pass");
		click(am, R.id.btn_veremail, R.string.verified_email_tip);
		assertTrue(Host.standIn().state.user("bob").emailVerified);
		// assertEquals relies on State.Mail's equals: the first recorded mail must be a verify
		// mail for bob at his address.
		assertEquals(new State.Mail("verify", "bob", "bob@mail.example"), Host.standIn().state.mails().get(0));
	}

	@Test
	public void findPasswordSendsTheMailAndNamesAnUnknownUser() {
		Activity am = fromSettings("alice", "alice-pass");
		am.findViewById(R.id.password_forget).performClick();
		assertTrue(am.findViewById(R.id.p_findpassword).isShown());
		assertEquals(am.getString(R.string.find_your_password), text(am, R.id.fp_message_findpassword));
		assertEquals("alice", text(am, R.id.fp_user));
		click(am, R.id.btn_fp_post, R.string.verified_email_tip);
		assertEquals(new State.Mail("password", "alice", "alice@mail.example"), Host.standIn().state.mails().get(0));

		// Clearing the toasts means the assertFalse below sees only toasts from the unknown-name
		// attempt.
		ShadowToast.reset();
		type(am, R.id.fp_user, "nobody");
		am.findViewById(R.id.btn_fp_post).performClick();
		Host.await("the unknown name's message", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("用户名不存在");
			}
		});
		// Neither a success toast nor a second mail: the unknown name sent nothing.
		assertFalse(ShadowToast.showedToast(am.getString(R.string.verified_email_tip)));
		assertEquals(1, Host.standIn().state.mails().size());
	}

	@Test
	public void findPasswordFromTheLoginScreenIsRefusedUntilTheEmailIsVerified() {
		Activity login = LoginTest.loginScreenFromSettings();
		login.findViewById(R.id.pw_miss).performClick();
		Activity am = Host.next();
		assertTrue(am instanceof AccountManagerActivity);
		assertTrue(am.findViewById(R.id.p_findpassword).isShown());
		assertEquals(am.getString(R.string.verified_email_need), text(am, R.id.fp_message_findpassword));
		type(am, R.id.fp_user, "alice");
		am.findViewById(R.id.btn_fp_post).performClick();
		// The refusal is asserted without waiting, so it is shown on the tap itself.
		assertEquals(am.getString(R.string.verified_email_need), ShadowToast.getTextOfLatestToast());
		// Idling then lets any queued work run, so an empty mail list shows that no request
		// followed afterwards.
		Host.idle();
		assertTrue(Host.standIn().state.mails().isEmpty());
	}

	/** Logged in, Settings' account manager button. */
	private static Activity fromSettings(String user, String password) {
		Activity main = Host.launch();
		Host.logIn(user, password);
		main.findViewById(R.id.tab_setting).performClick();
		Host.idle();
		Host.tab(main, R.id.tab_setting).findViewById(R.id.btn_account_manager).performClick();
		Activity am = Host.next();
		assertTrue(am instanceof AccountManagerActivity);
		return am;
	}

	/** Clicks the button and waits for the toast the answer shows. */
	private static void click(final Activity a, int button, final int toast) {
		// Without this reset, a matching toast from an earlier step could satisfy the wait before
		// the new answer arrives.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		Host.await(a.getString(toast), new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(a.getString(toast));
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
