/*
 * Shows a leaderboard of top followers in the follower list inherited from the base activity.
 * onCreate starts the first load, and each loadMoreData call runs a new MyTopFollowersTask with
 * the client language. The task's callbacks set the shared isLoading flag, show or hide the
 * loading view, and append results to follows before notifying adapter.
 */
package com.dalvonix.reddit.forum;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsListView;

import com.dalvonix.reddit.AbstractFollowersListActivity;
import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditUser;

public class ShowTopFollowerActivity extends AbstractFollowersListActivity implements AbsListView.OnScrollListener
{
	MyTopFollowersTask mfafTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAppTitle(R.string.leaderboard);
		loadMoreData();
	}

	@Override
	public void scrollWhere()
	{
	}

	@Override
	public void loadMoreData()
	{
		mfafTask = new MyTopFollowersTask();
		mfafTask.execute(app.getClientLang());
	}

	class MyTopFollowersTask extends AsyncTask<String, Integer, IResultList<RedditUser>>
	{

		public MyTopFollowersTask()
		{
			super();
		}

		@Override
		protected IResultList<RedditUser> doInBackground(String... params)
		{
			String appLang = params[0];
			return app.reddit.listTopFollowers(appLang);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			isLoading = true;
			// An empty list shows the initial loading text; otherwise the load-more text is shown.
			if (follows.isEmpty())
			{
				showLoadView(R.string.loading);
			}
			else
			{
				showLoadView(R.string.loadmore);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			tolMessage(values[0]);
		}

		@Override
		protected void onPostExecute(IResultList<RedditUser> result)
		{
			super.onPostExecute(result);
			// isLoading is cleared before the null check, so a failed fetch still allows another
			// load.
			isLoading = false;
			hideLoadView();
			if (result != null)
			{
				follows.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

	}

}
