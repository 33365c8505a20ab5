/*
 * Lets a user change their password, ask for email verification or request a password reset, with
 * one of three panels shown at a time below a tab-like menu. onCreate builds the menu, fills the
 * form fields from the logged-in user, and then passes the intent's chosen tab through onClick so
 * that the matching panel starts selected. onClick handles both the menu tabs and the submit
 * buttons. The submit branches check the input locally and hand the values to one of three
 * AsyncTasks. Each task calls app.reddit off the UI thread and reads the JSON "errors" array in
 * onPostExecute. A successful password change also saves the new password and starts LoginService
 * with the username and new password.
 */
package com.dalvonix.reddit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.ErrorCode;
import com.dalvonix.reddit.service.LoginService;
import com.dalvonix.reddit.view.AccountManagerMenuView;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.BorderTextView;

public class AccountManagerActivity extends AbstractAWActivity {

	EditText cp_email, curr_pw, new_pw, ver_pw;
	EditText veremail, veremail_curr_pw;
	EditText fp_user;
	TextView fp_message_findpassword;
	View framelayout, p_changepassword, p_veremail, p_findpassword;
	AccountManagerMenuView menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.p_accountmanager);
		setBackgroundColor();
		initNavigationBar(true, -1);
		setAppTitle(R.string.account_manager);

		framelayout = findViewById(R.id.framelayout);
		p_changepassword = findViewById(R.id.p_changepassword);
		p_veremail = findViewById(R.id.p_veremail);
		p_findpassword = findViewById(R.id.p_findpassword);

		// addViewMenu has to run before the frame's layout params are set, because the BELOW rule
		// refers to the R.id.viewmenu id it gives the menu. It also has to run before the final
		// onClick, which looks up the starting tab inside menuView.
		addViewMenu();

		LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.viewmenu);
		lp.topMargin = 4;
		framelayout.setLayoutParams(lp);

		// The "id" extra is the view id of the menu tab to select first. It is looked up inside
		// menuView at the end of onCreate, and onClick dereferences the result, so the extra has
		// to name one of the menu's tabs.
		int id = getIntent().getExtras().getInt("id");

		cp_email = (EditText) findViewById(R.id.cp_email);
		curr_pw = (EditText) findViewById(R.id.curr_pw);
		new_pw = (EditText) findViewById(R.id.new_pw);
		ver_pw = (EditText) findViewById(R.id.ver_pw);
		findViewById(R.id.btn_password_update).setOnClickListener(this);
		// The fields are prefilled only for a logged-in user; otherwise they stay empty and the
		// user types everything.
		if (app.reddit.isLoggedin()) {
			cp_email.setText(app.reddit.getRedditUser().email);
		}

		veremail = (EditText) findViewById(R.id.veremail);
		veremail_curr_pw = (EditText) findViewById(R.id.veremail_curr_pw);
		Button btn_veremail = (Button) findViewById(R.id.btn_veremail);
		btn_veremail.setOnClickListener(this);
		if (app.reddit.isLoggedin()) {
			veremail.setText(app.reddit.getRedditUser().email);
			if (app.reddit.getRedditUser().email_verified) {
				btn_veremail.setText(R.string.verified_email_re);
			}
		}

		fp_user = (EditText) findViewById(R.id.fp_user);
		fp_message_findpassword = (TextView) findViewById(R.id.fp_message_findpassword);
		if (app.reddit.isLoggedin()) {
			fp_user.setText(app.reddit.getUsername());
			if (app.reddit.getRedditUser().email_verified) {
				fp_message_findpassword
						.setText(getString(R.string.find_your_password));
				fp_message_findpassword.setTextColor(Color.BLACK);
			} else {
				fp_message_findpassword.setText(getString(R.string.verified_email_need));
				fp_message_findpassword.setTextColor(Color.parseColor("#b30823"));
			}
		}
		findViewById(R.id.btn_fp_post).setOnClickListener(this);

		// Sending the tab view through onClick runs the same branch as a real tap, so the tab
		// highlight and the panel visibility are set in one place.
		onClick(menuView.findViewById(id));

	}

	public void addViewMenu() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.view);
		menuView = new AccountManagerMenuView(this);
		menuView.setId(R.id.viewmenu);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, (int) getResources().getDimension(
						R.dimen.account_menuheight));
		lp.addRule(RelativeLayout.BELOW, R.id.navigationBar);
		view.addView(menuView, lp);

		// Every tab in typeViews reports to this activity's onClick, where its view id picks the
		// panel.
		for (BorderTextView btv : menuView.typeViews) {
			btv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Each menu case marks its tab with buttonCheck and makes exactly one of the three panels
		// visible. Each button case returns at the first failed check with a toast, so no task
		// starts until every field passes.
		switch (v.getId()) {

		case R.id.nv_left:
			finish();
			break;
		case R.id.password_update:
			menuView.buttonCheck(v.getId());
			p_changepassword.setVisibility(View.VISIBLE);
			p_veremail.setVisibility(View.GONE);
			p_findpassword.setVisibility(View.GONE);
			break;
		case R.id.email_vail:
			menuView.buttonCheck(v.getId());
			p_changepassword.setVisibility(View.GONE);
			p_veremail.setVisibility(View.VISIBLE);
			p_findpassword.setVisibility(View.GONE);
			break;
		case R.id.password_forget:
			menuView.buttonCheck(v.getId());
			p_changepassword.setVisibility(View.GONE);
			p_veremail.setVisibility(View.GONE);
			p_findpassword.setVisibility(View.VISIBLE);

			// With no user object, the panel is shown but its message stays as onCreate left it.
			if (app.reddit.getRedditUser() == null) {
				break;
			}

			// The message is worked out again on every switch to this panel, from the current user
			// object rather than from what onCreate saw.
			if (app.reddit.isLoggedin()
					&& app.reddit.getRedditUser().email_verified) {
				fp_message_findpassword
						.setText(getString(R.string.find_your_password));
				fp_message_findpassword.setTextColor(Color.BLACK);
			} else {
				fp_message_findpassword.setText(getString(R.string.verified_email_need));
				fp_message_findpassword.setTextColor(Color.parseColor("#b30823"));
			}

			break;
		case R.id.btn_password_update:
			String cp_email_text = cp_email.getText().toString();
			if (Utils.isNull(cp_email_text)) {
				tolMessage(R.string.email_is_null);
				return;
			}
			if (!Utils.isEmail(cp_email_text)) {
				tolMessage(R.string.email_format_fail);
				return;
			}

			String curr_pw_text = curr_pw.getText().toString();
			if (Utils.isNull(curr_pw_text)) {
				tolMessage(R.string.password_is_null);
				return;
			}

			String new_pw_text = new_pw.getText().toString();
			if (Utils.isNull(new_pw_text)) {
				tolMessage(R.string.password_is_null);
				return;
			}

			String ver_pw_text = ver_pw.getText().toString();
			if (Utils.isNull(ver_pw_text)) {
				tolMessage(R.string.password_is_null);
				return;
			}

			// Only the new and repeated passwords are compared with each other. For example, "abc"
			// and "abd" give new_not_ver_pw, and the current password is never compared.
			if (!new_pw_text.equals(ver_pw_text)) {
				tolMessage(R.string.new_not_ver_pw);
				return;
			}

			Utils.cancelTask(upt);
			upt = new UpdatePasswordTask();
			// The order must match UpdatePasswordTask.doInBackground: current password, new
			// password, repeated password, email.
			upt.execute(new String[] { curr_pw_text, new_pw_text, ver_pw_text,
					cp_email_text });
			break;
		case R.id.btn_fp_post:
			String fp_user_text = fp_user.getText().toString();
			if (Utils.isNull(fp_user_text)) {
				tolMessage(R.string.username_is_null);
				return;
			}

			// A reset is refused locally unless the user's email is verified, which is the same
			// condition the panel's message shows.
			if (!app.reddit.getRedditUser().email_verified) {
				tolMessage(R.string.verified_email_need);
				return;
			}

			FindPasswordTask task = new FindPasswordTask();
			task.execute(new String[] { fp_user_text });
			break;
		case R.id.btn_veremail:
			String veremail_text = veremail.getText().toString();
			if (Utils.isNull(veremail_text)) {
				tolMessage(R.string.email_is_null);
				return;
			}
			if (!Utils.isEmail(veremail_text)) {
				tolMessage(R.string.email_format_fail);
				return;
			}

			String veremail_curr_pw_text = veremail_curr_pw.getText()
					.toString();
			if (Utils.isNull(veremail_curr_pw_text)) {
				tolMessage(R.string.password_is_null);
				return;
			}

			// The password comes first and the email second; VerEmailTask.doInBackground swaps
			// them into verEmail(email, curpass).
			verEmailTask = new VerEmailTask();
			verEmailTask.execute(new String[] { veremail_curr_pw_text,
					veremail_text });
			break;
		}
	}

	/**
	 * Each field holds the last task started from its button. Only upt is handed to
	 * Utils.cancelTask before it is replaced.
	 */
	UpdatePasswordTask upt = null;
	VerEmailTask verEmailTask = null;

	/**
	 * newpas is kept in a field because onPostExecute needs the new password after success, when
	 * the params array is no longer available.
	 */
	class UpdatePasswordTask extends AsyncTask<String, Integer, String> {
		String newpas;

		@Override
		protected String doInBackground(String... params) {
			String curpass = params[0];
			newpas = params[1];
			String verpass = params[2];
			String email = params[3];

			return app.reddit.updatePassword(curpass, newpas, verpass, email);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadView(R.string.loading);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadView();
			// A null result is shown as a network error, and any text that is not JSON is shown as
			// other_error before parsing is tried.
			if (result == null) {
				tolMessage(R.string.net_error);
				return;
			}

			if (Utils.isNotJson(result)) {
				tolMessage(R.string.other_error);
				return;
			}

			// The expected shape is {"json":{"errors":[[code, ...], ...]}}. Only the first element
			// of each entry is used, and ErrorCode maps it to a string resource. The first code
			// that does not map to R.string.succ is shown and ends the handling. An empty array,
			// [], falls through to the success path.
			JSONArray errors = JSON.parseObject(result)
					.getJSONObject("json").getJSONArray("errors");
			for (int i = 0; i < errors.size(); i++) {
				String temp = errors.getJSONArray(i).getString(0);
				int errorCode = ErrorCode.getErrorDescByErrorCode(temp);
				if (errorCode != R.string.succ) {
					tolMessage(errorCode);
					return;
				}
			}
			tolMessage(R.string.password_update_success);
			// The new password is stored against the current username, and the login service is
			// started with the same pair.
			app.reddit.saveUserNameAndPasword(app.reddit.getUsername(), newpas);
			Intent i = new Intent(AccountManagerActivity.this,
					LoginService.class);
			i.putExtra("username", app.reddit.getUsername());
			i.putExtra("password", newpas);
			startService(i);
		}
	}

	/**
	 * This task reads errors the same way as UpdatePasswordTask. On success it only shows
	 * verified_email_tip and changes no local user state.
	 */
	class VerEmailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String curpass = params[0];
			String email = params[1];

			return app.reddit.verEmail(email, curpass);
		}

		@Override
		protected void onPreExecute() {
			showLoadView(R.string.loading);
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoadView();
			if (Utils.isNotJson(result)) {
				tolMessage(R.string.other_error);
				return;
			}
			JSONArray errors = JSON.parseObject(result)
					.getJSONObject("json").getJSONArray("errors");
			for (int i = 0; i < errors.size(); i++) {
				String temp = errors.getJSONArray(i).getString(0);
				int errorCode = ErrorCode.getErrorDescByErrorCode(temp);
				if (errorCode != R.string.succ) {
					tolMessage(errorCode);
					return;
				}
			}
			tolMessage(R.string.verified_email_tip);
		}

	}

	class FindPasswordTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(R.string.loading);
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoadView();
			if (result == null) {
				tolMessage(R.string.net_error);
				return;
			}

			if (Utils.isNotJson(result)) {
				tolMessage(R.string.other_error);
				return;
			}

			JSONArray errors = JSON.parseObject(result)
					.getJSONObject("json").getJSONArray("errors");
			for (int i = 0; i < errors.size(); i++) {
				String temp = errors.getJSONArray(i).getString(0);
				// USER_DOESNT_EXIST is matched by its literal text before the ErrorCode mapping
				// and shown as a fixed message string instead of a string resource.
				if ("USER_DOESNT_EXIST".equals(temp)) {
					tolMessage("用户名不存在");
					return;
				}
				int errorCode = ErrorCode.getErrorDescByErrorCode(temp);
				if (errorCode != R.string.succ) {
					tolMessage(errorCode);
					return;
				}
			}
			// A successful reset request shows the same verified_email_tip message as the
			// verification task.
			tolMessage(R.string.verified_email_tip);
		}

		@Override
		protected String doInBackground(String... params) {
			String name = params[0];
			return app.reddit.findPassword(name);
		}

	}
}
