/*
 * Pages through the followers, or the followed users, of one account, chosen by the "tag" extra.
 * Each loadMoreData call runs a fresh AsyncTask, since an AsyncTask can execute only once. The
 * task fetches the page after the shared after cursor, appends it to follows and stores the new
 * cursor. The title formats the "num" extra into the followers or following string.
 */
package com.dalvonix.reddit.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsListView;

import com.dalvonix.reddit.AbstractFollowersListActivity;
import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditUser;

public class FollowerListActivity extends AbstractFollowersListActivity  implements
		AbsListView.OnScrollListener {
	String user;
	int num;
	String tag;
	
	MyFollowingAndFollowerTask mfafTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		user = bundle.getString("user");
		num = bundle.getInt("num");
		tag = bundle.getString("tag");
		String title;
		// Any tag other than "follower" gets the following title, but only "following" actually
		// fetches data.
		if ("follower".equals(tag)) {
			title = getString(R.string.followers);
		} else {
			title = getString(R.string.following);
		}
		title = String.format(title, num);
		setAppTitle(title);
		loadMoreData();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 with a false "result" drops the entry at user_position; a true result
		// keeps it.
		if(resultCode == Activity.RESULT_OK && requestCode == 11){
			boolean b = data.getBooleanExtra("result", false);
			if(!b){
				follows.remove(user_position);
			}
			adapter.notifyDataSetChanged();
		}
	}


	class MyFollowingAndFollowerTask extends
			AsyncTask<String, Integer, IResultList<RedditUser>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading marks a fetch in flight until onPostExecute clears it.
			isLoading = true;
			if (follows.isEmpty()) {
				showLoadView(R.string.loading);
			} else {
				showLoadView(R.string.loadmore);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Each progress value is passed to tolMessage as a string resource id.
			tolMessage((int) values[0]);
		}

		@Override
		protected void onPostExecute(IResultList<RedditUser> result) {
			super.onPostExecute(result);
			isLoading = false;
			hideLoadView();
			if (result != null) {
				// A null result, as for an unknown tag, leaves the cursor and the list unchanged.
				after = result.getAfter();
				follows.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected IResultList<RedditUser> doInBackground(String... params) {
			String userName = params[0];
			if ("following".equals(tag)) {
				// after holds the cursor from the previous page, so each call asks for the page
				// that follows what is already listed.
				return app.reddit.listFollowering(userName,after);
			} else if ("follower".equals(tag)) {
				return app.reddit.listFollowers(userName,after);
			}
			return null;
		}

		public void setAfter(String after) {
			FollowerListActivity.this.after = after;
		}

	}

	@Override
	public void scrollWhere() {

	}

	@Override
	public void loadMoreData() {
		mfafTask = new MyFollowingAndFollowerTask();
		mfafTask.execute(user);
	}

}
