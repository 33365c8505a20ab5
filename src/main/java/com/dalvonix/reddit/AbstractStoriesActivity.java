/*
 * Base for screens that page through story listings. LoadStoryTask fetches one page in the
 * background and picks the listing call from a type string. It then appends the stories to
 * listStories and, four at a time, to wallStories, which back the list and wall adapters that
 * getAdapter switches between by displayType. isLoading and isSending are cleared when a page
 * arrives, and after is taken from each non-empty page as the cursor for the next request.
 */
package com.dalvonix.reddit;

import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonix.reddit.adapter.StoriesAdapter;
import com.dalvonix.reddit.adapter.StoryAsViewPagerAdapter;
import com.dalvonix.reddit.adapter.UserPhotoWallAdapter;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public abstract class AbstractStoriesActivity extends
		AbstractUserPowerActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
	public final static int DISPLAY_TYPE_WALL = 1;
	public final static int DISPLAY_TYPE_LIST = 2;
	public final static int DISPLAY_TYPE_SCROLL = 3;

	/**
	 * Only the wall display uses wallAdapter; list, scroll and any other value all fall back to
	 * listAdapter.
	 */
	public BaseAdapter getAdapter() {
		if (displayType == DISPLAY_TYPE_WALL) {
			return wallAdapter;
		} else if (displayType == DISPLAY_TYPE_LIST) {
			return listAdapter;
		} else if (displayType == DISPLAY_TYPE_SCROLL) {
			return listAdapter;
		}
		return listAdapter;
	}

	public StoriesAdapter listAdapter;
	public UserPhotoWallAdapter wallAdapter;
	public StoryAsViewPagerAdapter viewPageradapter;
	public ViewFlow viewFlow;
	/**
	 * Holds every story loaded so far, pages appended in order, so its size before an append is
	 * the index of the new page's first story.
	 */
	public ArrayList<Story> listStories = new ArrayList<Story>();
	public boolean isSending = false;
	public int displayType = DISPLAY_TYPE_LIST;
	/**
	 * Each entry is a subList view of one page's result, at most four stories long, used as one
	 * row of the photo wall.
	 */
	public final ArrayList<List<Story>> wallStories = new ArrayList<List<Story>>();
	public int storiespostion;
	protected TextView tv_reload;

	/**
	 * 是否是管理员
	 */
	public void isBoardManager(String sr) {
		if (app.reddit.isLoggedin()) {
			if (Utils.isDalvonix(app.reddit.getUsername()))
				app.isManager = true;
			else {
				if (app.reddit.redditUser.getLigeance_subreddits() != null) {
					for (int i = 0; i < app.reddit.redditUser
							.getLigeance_subreddits().size(); i++) {
						Board reb = app.reddit.redditUser
								.getLigeance_subreddits().get(i);

						if (sr.equals(reb.sr())) {
							app.isManager = true;
							return;
						}
					}
				}
				// Reached when the board list is null or no board's sr() equals sr.
				app.isManager = false;
			}
		}
	}

	/**
	 * 贴子加载
	 * 
	 */
	public class LoadStoryTask extends
			AsyncTask<Object, Object, IResultList<Story>> {
		protected void onPreExecute() {
			System.out.println("on Pre Execute.");
			isLoading = true;
			showLoadView(R.string.loading);

		}

		@Override
		protected IResultList<Story> doInBackground(Object... params) {
			// Callers must pass five params in this order: sr, type, time, af, user; fewer or
			// wrongly typed values make the casts throw.
			String sr = (String) params[0];
			String type = (String) params[1];
			StoryTime jtime = (StoryTime) params[2];
			String af = (String) params[3];
			String user = (String) params[4];
			if (Utils.isNotNull(user)) {
				// A user equal to the help_user string, ignoring surrounding spaces, forces the
				// listing to a fixed subreddit.
				if (getString(R.string.help_user).equals(user.trim())) {
					sr = "af_a_reddit_cn";
				}
			}
			// A type matching none of the branches leaves this null, and onPostExecute then
			// handles it like a failed load.
			IResultList<Story> builder = null;
			if ("hot".equals(type)) {
				builder = app.reddit.listHotStories(sr, af);
			} else if ("top".equals(type)) {
				builder = app.reddit.listTopStories(sr, jtime, af);
			} else if ("_new".equals(type)) {// new 不能为关键字，要特殊点
				builder = app.reddit.listNewStories(sr, af);
			} else if ("controversial".equals(type)) {
				builder = app.reddit.listControversialStories(sr, af);
			} else if ("topcommented".equals(type)) {
				builder = app.reddit.listTopcommentedStories(sr, jtime, af);
			} else if ("liked".equals(type)) {
				builder = app.reddit.listLikedStories(user, af, null);
			} else if ("submitted".equals(type)) {
				builder = app.reddit.listPostStories(user, af, null);
			} else if ("involved".equals(type)) {
				builder = app.reddit.listInvolvedStories(user, af, null);
			} else if ("saved".equals(type)) {
				builder = app.reddit.listSaveStories(af, null);
			} else if ("friends".equals(type)) {
				builder = app.reddit
						.listFriendsStories(af, null);
			} else if ("".equals(type)) {

				builder = app.reddit.listStories(sr, null, null, af);
			}
			return builder;
		}

		protected void onPostExecute(IResultList<Story> result) {
			isLoading = false;
			isSending = false;

			// An empty listStories means this was the first page, so the full-screen loading
			// dialog is hidden too.
			if (listStories.isEmpty())
				hideDialogLoadView();
			hideLoadView();
			// First-page outcomes: null result shows an underlined reload prompt, an empty result
			// shows no_story, anything else hides tv_reload.
			if (listStories.isEmpty()) {
				if (result == null && tv_reload != null) {
					tv_reload.setVisibility(View.VISIBLE);
					tv_reload.setText(Html.fromHtml("<u>"
							+ getString(R.string.loading_fail_reload) + "</u>"));
				} else if (result != null && result.isEmpty() && tv_reload != null) {
					tv_reload.setVisibility(View.VISIBLE);
					tv_reload.setText(R.string.no_story);
				} else if (tv_reload != null)
					tv_reload.setVisibility(View.GONE);
				
			}
			if (result != null && !result.isEmpty()) {
				after = result.getAfter();
				// start is passed to viewFlow so it appends views only for the new stories.
				int start=listStories.size();
				listStories.addAll(result);
				// 每4条一组，供照片墙使用
				int size = result.size();
				// For 10 results, max is 2, giving slices [0,4) and [4,8); the remainder of 2 then
				// adds [8,10) below.
				for (int i = 0, max = size / 4; i < max; i++) {
					wallStories.add(result.subList(i * 4, (i + 1) * 4));
				}
				if (size % 4 > 0) {
					wallStories.add(result.subList((size / 4) * 4, size));
				}
				if (viewFlow != null) {
					viewFlow.addViewToEnd(start);
				}
			}
		}

	}
}
