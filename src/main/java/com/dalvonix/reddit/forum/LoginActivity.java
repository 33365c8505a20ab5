/*
 * Lets the user either log in or register an account, switching between the two modes with a
 * navigation text action that flips isRegister. Login is handed to LoginService through an intent
 * and does not return a result directly. The service's progress comes back as broadcasts on the
 * "com.dalvonix.reddit.login.status" action, which loginReceiver turns into load views; on success
 * it sets RESULT_OK and finishes the activity. Registration runs in MyRegisterTask off the UI
 * thread and, when the server reports no errors, reuses the same credentials to call login.
 */
package com.dalvonix.reddit.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.AccountManagerActivity;
import com.dalvonix.reddit.api.ErrorCode;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.service.LoginService;
import com.dalvonix.util.AWStatus;
import com.dalvonix.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AbstractAWActivity implements OnClickListener {
	Button btn_login;
	View emailView;
	EditText email_edit, username_edit, password_edit;
	/**
	 * False means login mode and true means register mode; onClick reads it to choose between
	 * registering and logging in.
	 */
	private boolean isRegister;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		setBackgroundColor();
		initNavigationBar(true, -1);
		setAppTitle(R.string.login);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		emailView = findViewById(R.id.view2);

		email_edit = (EditText) findViewById(R.id.email_edit);
		username_edit = (EditText) findViewById(R.id.username_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);

		findViewById(R.id.pw_miss).setOnClickListener(this);

		addNavigationTextAction(R.string.login_register, rightButtonListener);

		username_edit.setHint(R.string.login_username_or_email);
		// Prefills the fields with the credentials stored on app.reddit, so a returning user can
		// log in with one tap.
		username_edit.setText(app.reddit.getUsername());
		password_edit.setText(app.reddit.getPassword());

		btn_login.setEnabled(true);

		// The receiver stays registered for the activity's lifetime and is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvonix.reddit.login.status");
		registerReceiver(loginReceiver, filter);
	}

	/**
	 * isRegister is flipped only after the views change, so the if branch tests the mode being
	 * left. Entering register mode shows the email row and clears both fields; going back restores
	 * the stored credentials.
	 */
	OnClickListener rightButtonListener = new OnClickListener() {
		public void onClick(View v) {
			TextView rightButton = (TextView) v;
			if (isRegister) {
				emailView.setVisibility(View.GONE);
				rightButton.setText(R.string.login_register);
				btn_login.setText(R.string.login);

				username_edit.setText(app.reddit.getUsername());
				password_edit.setText(app.reddit.getPassword());
				username_edit.setHint(R.string.login_username_or_email);
			} else {
				emailView.setVisibility(View.VISIBLE);
				rightButton.setText(R.string.login_login);
				btn_login.setText(R.string.register);

				username_edit.setText("");
				password_edit.setText("");
				username_edit.setHint(R.string.username_is_null);
			}
			isRegister = !isRegister;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// Input is checked in order: username, password, then (register mode only) email
				// presence and email format. The first failure shows a toast and returns before
				// any network work starts.
				String username = username_edit.getText().toString().trim();
				if (Utils.isNull(username)) {
					tolMessage(R.string.username_is_null);
					return;
				}
				String password = password_edit.getText().toString().trim();
				if (Utils.isNull(password)) {
					tolMessage(R.string.password_is_null);
					return;
				}
				if (isRegister) {
					String email = email_edit.getText().toString().trim();
					if (Utils.isNull(email)) {
						tolMessage(R.string.email_is_null);
						return;
					}
					if (!Utils.isEmail(email)) {
						tolMessage(R.string.email_format_fail);
						return;
					}
					// The array order username, password, email matches indexes 0, 1 and 2 read in
					// doInBackground.
					new MyRegisterTask().execute(new String[] { username,password, email });
				} else {
					login(username, password);
				}
				break;
			case R.id.nv_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.pw_miss:
				Intent intent = new Intent(LoginActivity.this, AccountManagerActivity.class);
				// Passes the password_forget view id as the "id" extra.
				intent.putExtra("id", R.id.password_forget);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns at once; the outcome arrives later through loginReceiver.
	 */
	private void login(String username, String password) {
		Intent intent = new Intent(LoginActivity.this, LoginService.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		startService(intent);
	}

	/**
	 * START and ING show a load view that stays up, SUCCESS closes the screen with RESULT_OK, and
	 * FAIL and CANCEL show a message that hides by itself. Broadcasts without extras are ignored.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				AWStatus status = (AWStatus) bundle.getSerializable("status");
				switch (status) {
					case START:
						showLoadView(R.string.login_start);
						break;
					case ING:
						showLoadView(R.string.logining);
						break;
					case SUCCESS:
						hideLoadView();
						LoginActivity.this.setResult(RESULT_OK);
						finish();
						break;
					case FAIL:
						showLoadViewAutoHide(R.string.login_fail);
						break;
					case CANCEL:
						showLoadViewAutoHide(R.string.login_cancel);
						break;

					default:
						break;
				}
			}
		}
	};

	class MyRegisterTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set in doInBackground so onPostExecute can log in with the same credentials after a
		 * successful registration.
		 */
		String username, password;

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadView(R.string.registering);
			tracker.trackPageView("/api/register");
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoadView();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Expects a response shaped like {"json":{"errors":[[code, ...], ...]}}. Only
					// the first element of the first error is mapped to a message. An empty errors
					// array counts as success and starts a login.
					JSONArray errors = jsonObject.getJSONObject("json").getJSONArray("errors");
					if (errors.length() > 0) {
						String errorCode = errors.getJSONArray(0).getString(0);
						tolMessage(ErrorCode.getErrorDescByErrorCode(errorCode));
					} else {
						tolMessage(R.string.register_succ);
						login(username, password);
					}
				} catch (Exception e) {

				}
			} else {
				// A null response from regist is reported as a network error.
				tolMessage(R.string.net_error);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			username = params[0];
			password = params[1];
			String email = params[2];

			RedditUser redditUser = new RedditUser();
			redditUser.setUsername(username);
			redditUser.setEmail(email);
			redditUser.setPassword(password);

			return app.reddit.regist(redditUser);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
