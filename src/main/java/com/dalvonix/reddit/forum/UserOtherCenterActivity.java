/*
 * Shows another user's public profile, named by the "user" intent extra, and lets the viewer
 * follow or unfollow them. onCreate hides the action button for the viewer's own name, shows a
 * login label when logged out, and starts MyUserInfoPublicTask, whose result is stored in
 * userfriendRedditUser and drawn by setUP2View. The button runs MyFollowOrNoTask with add or
 * delete chosen by isFollow, or opens LoginActivity when logged out; any RESULT_OK return reloads
 * the profile. After a follow change the activity sets RESULT_OK with a "result" extra holding the
 * new follow state.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractUserCenterActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.type.FollowAction;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.Utils;

public class UserOtherCenterActivity extends AbstractUserCenterActivity {

	/**
	 * Null until the load task returns a user with a name; the followers and following clicks read
	 * its counts.
	 */
	public RedditUser userfriendRedditUser;
	String user;
	/**
	 * Mirrors the button label: true means the button offers unfollow.
	 */
	boolean isFollow=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherusercenter);
		setBackgroundColor();
		setHeadLayoutColor();
		initView();
		initOtherUserView();
		initNavigationBar(true, -1);
		setAppTitle(R.string.friend_center);
		user = getIntent().getStringExtra("user");
		if (app.isSelf(user)) {
			user_button.setVisibility(View.GONE);
		}
		if (!app.reddit.isLoggedin()) {
			setButton2Login();
		}
		getMyUserInfoPublicTask();
	}
	
	private void getMyUserInfoPublicTask() {
		MyUserInfoPublicTask muipt = new MyUserInfoPublicTask();
		muipt.execute(user);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, such as a login under request 1, reloads the profile so the follow state
		// matches the now logged-in viewer.
		if (resultCode == RESULT_OK) {
			getMyUserInfoPublicTask();
		}
	}

	private void needLoginRegist() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_left:
			finish();
			break;
		case R.id.user_button:
			if (app.reddit.isLoggedin()) {
				// The current state picks the opposite action: following sends delete, not
				// following sends add.
				if (isFollow) {
					new MyFollowOrNoTask().execute(FollowAction.delete,user);
				}else {
					new MyFollowOrNoTask().execute(FollowAction.add,user);
				}
			} else {
				needLoginRegist();
			}
			break;
		case R.id.followers:
			showFollowers(user,userfriendRedditUser.getNum_followers());
			break;
		case R.id.following:
			showFollowing(user,userfriendRedditUser.getNum_following());
			break;
		case R.id.posts_sub:
			viewStoriesByType(user,"submitted");
			break;
		case R.id.posts_involved:
			viewStoriesByType(user,"involved");
			break;
		default:
			break;
		}
	}

	void setButton2Follow(){
		isFollow=false;
		user_button.setText(R.string.btn_follow);
	}
	void setButton2UnFollow(){
		isFollow=true;
		user_button.setText(R.string.btn_unfollow);
	}
	void setButton2Login(){
		user_button.setEnabled(true);
		user_button.setText(R.string.login_register);
	}

	@Override
	public void setUP2View(RedditUser result) {
		// Logged-out viewers get the login label; otherwise the label and isFollow come from the
		// profile's is_following flag.
		if (!app.reddit.isLoggedin()) {
			setButton2Login();
		}else {
			user_button.setEnabled(true);
			if (result.getIs_following()) {
				isFollow=true;
				user_button.setText(R.string.btn_unfollow);
			}else {
				isFollow=false;
				user_button.setText(R.string.btn_follow);
			}
		}
			// The rest runs whether or not the viewer is logged in.
			if (Utils.isNull(result.getIcon())) {
				user_icon.setImageResource(R.drawable.default_user_icon);
			} else {
				ImageDownloader.download(result.getIcon(),
						user_icon, "s100-c", true, null);
			}
			user_num_visit.setText(getString(R.string.num_visit)+result.getNum_visitors());
			user_name.setText(Emoji.getInstance(this).addSmileySpans(result.getUsername(), (int)user_name.getTextSize()));
			user_status.setText(Emoji.getInstance(this).addSmileySpans(result.getStatus(), (int) user_status.getTextSize()));
			super.setFollowers(result.getNum_followers());
			super.setFollowing(result.getNum_following());
			user_top_score.setVisibility(View.VISIBLE);
			user_top_score.setText(getString(R.string.last_visit) + app.getTimeAgo(result.getLast_visit()));
			user_sex.setImageResource(getSex(result));
	}

	public int getSex(RedditUser redditUser) {
		return "f".equals(redditUser.getSex()) ? R.drawable.sex_female : "m".equals(redditUser.getSex()) ? R.drawable.sex_male : R.drawable.sex_unknow;
	}
	
	public class MyUserInfoPublicTask extends
			AsyncTask<String, Integer, RedditUser> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialogLoadView(R.string.loading);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			tolMessage(values[0].intValue());
		}

		@Override
		protected void onPostExecute(RedditUser result) {
			super.onPostExecute(result);
			hideDialogLoadView();
			// A null result or a user with no name both toast and close the screen, since there is
			// nothing to show.
			if (result == null) {
				tolMessage(R.string.net_error);
				finish();
			} else {
				if (Utils.isNull(result.getUsername())) {
					tolMessage(R.string.user_not_exist);
					finish();
				}else {
					userfriendRedditUser = result;
					setUP2View(userfriendRedditUser);
				}
				
			}
		}

		@Override
		protected RedditUser doInBackground(String... params) {
			String username = params[0];
			return app.reddit.friendPublicInfo(username);
		}

	}
	
	class MyFollowOrNoTask extends AsyncTask<Object,Integer,String> {
		/**
		 * Written in doInBackground and read in onPostExecute to pick the toast and the new button
		 * state.
		 */
		FollowAction tag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadView(R.string.loading);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadView();
			// A null or empty reply leaves the button and isFollow unchanged.
			if (Utils.isNull(result)) {
				tolMessage(R.string.net_error);
			} else {
				switch (tag) {
				case add:
					tolMessage(R.string.follow_success);
					setButton2UnFollow();
					break;
				case delete:
					tolMessage(R.string.unfollow_success);
					setButton2Follow();
					break;
				default:
					break;
				}
				// The launching intent is reused to carry the "result" follow state back to the
				// caller.
				Intent intent=getIntent();
				intent.putExtra("result", isFollow);
				setResult(RESULT_OK,intent);
			}
		}
		@Override
		protected String doInBackground(Object... params) {
			// Callers pass the FollowAction first and the username second.
			tag = (FollowAction) params[0];
			String user =  (String) params[1];
			String s = null;
			switch (tag) {
			case add:
				s = app.reddit.followUser(user);
				break;
			case delete:
				s = app.reddit.unFollowUser(user);
				break;
			default:
				break;
			}
			return s;
		}
		
	}
}
