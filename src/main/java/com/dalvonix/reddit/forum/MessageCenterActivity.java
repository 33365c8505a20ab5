/*
 * Shows the user's messages as a paged list that can be switched between all (inbox) and unread,
 * and marks messages as read. Picking a filter resets the list and the after cursor, then calls
 * loadMoreData. loadMoreData runs MyMessageTask with the current messageOrder and after, appends
 * the returned page and stores its after cursor for the next page. isLoading is true while a page
 * loads and blocks menu clicks. MyMarkMessageReadTask marks one message or all of them read on the
 * server, then copies that change into the local list.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditMessage;
import com.dalvonix.reddit.forum.adapter.MessageAdapter;
import com.dalvonix.reddit.forum.view.MessageMenuView;
import com.dalvonix.reddit.type.MessageOrder;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class MessageCenterActivity extends AbstractRedditListActivity {
	private ArrayList<RedditMessage> redditMessages = new ArrayList<RedditMessage>();
	MessageAdapter adapter = null;
	MessageMenuView messageMenu;
	/**
	 * Together with after, this forms the paging key passed to listMessage.
	 */
	MessageOrder messageOrder = MessageOrder.inbox;
	private MyMessageTask messageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter);
		setBackgroundColor();
		initMainList();
		LinearLayout childmenu = (LinearLayout) findViewById(R.id.childmenu);
		messageMenu = new MessageMenuView(this);
		messageMenu.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
				(int) getResources().getDimension(R.dimen.account_menuheight)));
		childmenu.addView(messageMenu);

		messageMenu.message_all.setOnClickListener(this);
		messageMenu.message_unread.setOnClickListener(this);
		messageMenu.markRead.setOnClickListener(this);
		adapter = new MessageAdapter(this, redditMessages);
		mainList.setAdapter(adapter);
		// Simulating a tap on the "all" button triggers the first inbox load.
		onClick(messageMenu.message_all);
	}

	@Override
	public void onClick(View v) {
		// While a page is loading, every menu click only shows a toast.
		if (isLoading) {
			tolMessage(R.string.loading);
		} else {
			switch (v.getId()) {
				case R.id.message_all:
				case R.id.message_unread:
					if (!canStartLogin()) {
						// Any earlier fetch is cancelled, and the list and cursor are reset, so
						// the next load starts at the first page of the new filter.
						Utils.cancelTask(messageTask);
						redditMessages.clear();
						after = null;
						if (v.getId() == R.id.message_all) {
							messageOrder = MessageOrder.inbox;
						} else {
							messageOrder = MessageOrder.unread;
						}
						messageMenu.buttonCheck(v.getId());
						loadMoreData();
					}
					break;

				case R.id.message_mark_all:
					// An empty list skips the request. The "all" argument routes doInBackground to
					// markAllMessage.
					if (!redditMessages.isEmpty()) {
						new MyMarkMessageReadTask().execute(new String[] { "all" });
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// After a child activity returns OK, the next page is fetched with the current cursor.
			loadMoreData();
		}
	}

	@Override
	public void scrollWhere() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// comment_reply and post_reply open the linked story, and following opens the author's
		// profile. Each first starts an asynchronous mark-read for a new message without waiting
		// for it. The other subjects do nothing.
		RedditMessage rm = redditMessages.get(position);
		String subject = rm.getSubject();
		if ("comment_reply".equals(subject)) {
			if (rm.is_new()) {
				new MyMarkMessageReadTask().execute(new String[] { rm.getName() });
			}
			viewStoryById(rm.getLink_name());
		} else if ("post_reply".equals(subject)) {
			if (rm.is_new()) {
				new MyMarkMessageReadTask().execute(new String[] { rm.getName() });
			}
			viewStoryById(rm.getLink_name());

		} else if ("following".equals(subject)) {
			if (rm.is_new()) {
				new MyMarkMessageReadTask().execute(new String[] { rm.getName() });
			}
			viewUser(rm.getAuthor());
		} else if ("moderator_add".equals(subject)) {

		} else if ("moderator_remove".equals(subject)) {

		} else if ("banned_add".equals(subject)) {

		} else if ("banned_remove".equals(subject)) {

		}
	}

	class MyMessageTask extends AsyncTask<Object, Integer, IResultList<RedditMessage>> {

		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			showLoadView(R.string.loadmore);
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			tolMessage(progress[0]);
		}

		protected void onPostExecute(IResultList<RedditMessage> result) {
			super.onPostExecute(result);
			isLoading = false;
			hideLoadView();
			if (result == null) {
				tolMessage(R.string.net_error);
			} else {
				if (result.size() == 0) {
					tolMessage(R.string.no_message);
				}
				// The cursor is replaced even when the page is empty; the no_message toast does
				// not stop the append.
				after = result.getAfter();
				redditMessages.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected IResultList<RedditMessage> doInBackground(Object... params) {
			MessageOrder messageOrder = (MessageOrder) params[0];
			String after = (String) params[1];
			return app.reddit.listMessage(messageOrder, after);
		}
	}

	class MyMarkMessageReadTask extends AsyncTask<String, String, String> {
		/**
		 * Stored in doInBackground and read in onPostExecute to decide which local messages to
		 * clear.
		 */
		String id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadView(R.string.wating);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				tolMessage(R.string.net_error);
			} else {
				// For a single name, only the first matching message is updated; for "all", every
				// loaded message is cleared.
				if (!id.equals("all")) {
					for (RedditMessage redditMessage : redditMessages) {
						if (redditMessage.getName().equals(id)) {
							redditMessage.set_new(false);
							break;
						}
					}
				} else {
					for (RedditMessage redditMessage : redditMessages) {
						redditMessage.set_new(false);
					}
				}
				adapter.notifyDataSetChanged();
				tolMessage(R.string.mark_succ);
			}
			hideLoadView();
		}

		@Override
		protected String doInBackground(String... params) {
			id = params[0];
			String result = null;
			if ("all".equals(id)) {
				result = app.reddit.markAllMessage();
			} else {
				result = app.reddit.markMessage(id, after);
			}
			return result;
		}
	}

	@Override
	public void loadMoreData() {
		// An AsyncTask instance can run only once, so each page needs a new task; keeping the
		// reference lets a filter change cancel it.
		messageTask = new MyMessageTask();
		messageTask.execute(new Object[] { messageOrder, after });
	}
}
