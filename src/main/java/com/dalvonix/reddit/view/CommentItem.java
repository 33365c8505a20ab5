/*
 * Shows one story's header and its comment list as a pager page, and sends the story and comment
 * actions (vote, reply, save, report, rate) to the server. show() binds a story: it prepares the
 * adapter and header, clears the shared comments list and starts LoadCommentsThread, which fetches
 * on a background thread and applies the result through runOnUiThread. The comments list is shared
 * by the adapter, the item-click menu and ReplyStoryTask, which all index into it. replyComment
 * stores target and position, and the post button's branch of onClick reads them later. Each
 * AsyncTask subclass shows the activity's loading view before its request and hides it afterwards.
 */
package com.dalvonix.reddit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractAsViewPagerItem;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.IResultListWithHeader;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.StoryAsViewPagerActivity;
import com.dalvonix.reddit.forum.adapter.CommentsAdapter;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.forum.view.BaseComment;
import com.dalvonix.reddit.forum.view.infohead.BaseCommentsHeadView;
import com.dalvonix.reddit.forum.view.infohead.HybridHead;
import com.dalvonix.reddit.forum.view.infohead.PictureHead;
import com.dalvonix.reddit.forum.view.infohead.PicturesHead;
import com.dalvonix.reddit.forum.view.infohead.TextHead;
import com.dalvonix.reddit.powermenu.CommentPowerMenu;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.AsyncTask;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

/**
 * One page of StoryAsViewPagerActivity; it answers clicks on the header buttons, the post button
 * and the comment rows.
 */
public class CommentItem extends AbstractAsViewPagerItem implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built again for each story in initHeadView, and its class depends on the story type; the
	 * vote and rate tasks refresh its score.
	 */
	BaseCommentsHeadView headView;
	/**
	 * Kept so voteStory can pass the previous vote task to Utils.cancelTask before it starts a new
	 * one.
	 */
	VoteJokeTask myJokeVoteTask;

	/**
	 * Thing id of the item being replied to; replyComment sets it and the btn_post case of onClick
	 * reads it.
	 */
	public String target;
	/**
	 * Index in comments of the comment being replied to, or -1 when the reply goes to the story
	 * itself.
	 */
	public int position;
	Story story;
	public Story getStory() {
		return story;
	}

	ListView commentsView;

	StoryAsViewPagerActivity activity;

	DalvonixApp app;

	public CommentItem(Context context) {
		super(context);
		// The context must be a StoryAsViewPagerActivity, or this cast throws ClassCastException.
		activity = (StoryAsViewPagerActivity) context;
		app = (DalvonixApp) context.getApplicationContext();
		commentsView = new ListView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 5);
		commentsView.setCacheColorHint(0);
		commentsView.setDividerHeight(2);
		commentsView.setDivider(null);
		commentsView.setFastScrollEnabled(true);
		commentsView.setSelector(android.R.color.transparent);
		addView(commentsView, layoutParams);
	}

	/**
	 * Shared with CommentsAdapter; show clears it, the loader appends to it and ReplyStoryTask
	 * inserts into it.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	private CommentsAdapter adapter;

	public void show(Story story) {
		Log.d("storypoint", "this merroy:" + toString() + "==========story merroy:" + story.toString());
		this.story = story;
		long time = DBOperate.getInstance().storyLastViewTime(story.getName());
		// The adapter is made once and rebound through reIni on later calls, so one adapter
		// instance is reused across stories.
		if (adapter == null) {
			adapter = new CommentsAdapter(activity, comments, time,story.getAuthor());
		} else {
			adapter.reIni(activity, comments, time, story.getAuthor());
		}
		initHeadView();
		initActionItem();
		// Cleared before the loader starts, because the loader changes the footer only when it
		// finds this list empty.
		comments.clear();
		// false means the load was not started by a click, so the loader shows no loading view.
		new Thread(new LoadCommentsThread(story.getId(), false)).start();
	}
	private void initHeadView(){
		// The type string picks the header: "hybrid" gives HybridHead, "picture" PictureHead,
		// "album" PicturesHead, and any other type TextHead.
		if (story.getType().equals("hybrid")) {
			commentsView.removeHeaderView(headView);
			headView = new HybridHead(activity, story);
			HybridHead temp=(HybridHead)headView;
			// A hybrid story whose extra_type is "rate" wires the rating views to
			// roteClickListener and leaves the up and down buttons without a listener.
			if (Utils.isNotNull(story.getExtra_type())&&story.getExtra_type().equals("rate")){
				temp.setRateScore(story);
				for(TextView textView:temp.roteViews){
					textView.setOnClickListener(roteClickListener);
				}
			}else{
				headView.up_button.setOnClickListener(this);
				headView.down_button.setOnClickListener(this);				
			}
		} else {
			commentsView.removeHeaderView(headView);
			if (story.getType().equals("picture")) {
				headView = new PictureHead(activity, story);
			} else if (story.getType().equals("album")) {
				headView = new PicturesHead(activity, story.getPics());
			} else {
				headView = new TextHead(activity);
			}
			headView.up_button.setOnClickListener(this);
			headView.down_button.setOnClickListener(this);
		}
		headView.setBaseValue(story.getAuthor(), story.getCreated_utc(),
				story.getText(), story.getAuthor_icon());
		headView.setBaseScore(story.scorePoint(),
				app.currStyle.pointsDefaultColor);

		headView.setFavorite(story.isSaved());
		headView.userIcon.setOnClickListener(this);
		headView.btn_comment.setOnClickListener(this);
		headView.btn_favorite.setOnClickListener(this);
		headView.btn_report.setOnClickListener(this);
		headView.title.setOnClickListener(this);
		// Drops a footer left from the previous story, so only this story's load result decides
		// the footer.
		commentsView.removeFooterView(tv_reload);
		// The adapter is cleared before addHeaderView and set again afterwards, because older
		// Android versions allow header views only before an adapter is set.
		commentsView.setAdapter(null);
		commentsView.addHeaderView(headView);
		commentsView.getAdapter();
		commentsView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		commentsView.setOnItemClickListener(this);
	}
	TextView tv_reload;

	/**
	 * Adds a footer only when none exists, so a later call with other text does nothing; callers
	 * remove the old footer first so the text can change.
	 */
	private void addFooterViewToListView(String sting) {
		if (commentsView.getFooterViewsCount() <= 0) {
			tv_reload = new TextView(activity);
			tv_reload.setWidth(app.displayWith);
			tv_reload.setGravity(Gravity.CENTER);
			tv_reload.setTextSize(18);
			tv_reload.setTextColor(getResources().getColor(
					R.color.tv_message_color));
			tv_reload.setId(R.id.comment_tv_reload);
			tv_reload.setText(Html.fromHtml("<u>" + sting + "</u>"));
			tv_reload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The footer also serves as a retry button: only the load-failure text starts
					// a reload with isByClick true, and the no-comments text ignores clicks.
					if (tv_reload != null
							&& tv_reload
									.getText()
									.toString()
									.trim()
									.equals(activity.getString(
											R.string.loading_fail_reload)
											.trim())) {
						new Thread(new LoadCommentsThread(story.getId(), true))
								.start();
					}
				}
			});
			tv_reload.setClickable(true);
			commentsView.addFooterView(tv_reload);
		}
	}

	/**
	 * 将页脚视图从列表中移除
	 */
	private void removeFooterViewToListView() {
		if (commentsView.getFooterViewsCount() > 0) {
			commentsView.removeFooterView(tv_reload);
		}
	}

	/**
	 * Runs only when activity.canStartLogin() returns false; the ups string becomes the task's
	 * vote direction.
	 */
	public void voteStory(String tag, String ups) {
		if (!activity.canStartLogin()) {
			Utils.cancelTask(myJokeVoteTask);
			myJokeVoteTask = new VoteJokeTask();
			myJokeVoteTask.execute(tag, ups);
		}
	}

	/**
	 * Stores the reply target before opening the comment area, so the post button later knows
	 * where to insert the reply.
	 */
	public void replyComment(String replyto, String thing_id, int position) {
		if (!activity.canStartLogin()) {
			this.target = thing_id;
			this.position = position;
			activity.showCommentArea(replyto, thing_id, position, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// While any footer is shown, a row click can only retry the load, and only when the footer
		// holds the failure text.
		if (commentsView.getFooterViewsCount() > 0) {
			if (tv_reload != null
					&& tv_reload.getText().toString().trim().equals(
							activity.getString(R.string.loading_fail_reload).trim())) {
				new Thread(new LoadCommentsThread(story.getId(), true)).start();
			}
		} else {
			// The header rows come before the comments. With one header, position 3 gives index 2,
			// and position 0 gives -1, which is the header.
			final int index=position-commentsView.getHeaderViewsCount();
			// 点击的是头部视图
			if (index < 0) {
				return;
			}
			final Comment comment = comments.get(index);
			// Comments whose author is "[deleted]" get a message instead of the action menu.
			if (!"[deleted]".equals(comment.getAuthor())) {
				// Called before the app.isManager check below, which chooses between the remove
				// and report actions.
				activity.isBoardManager(app.currBoard.sr());
				final CommentPowerMenu mQuickAction = new CommentPowerMenu(view);
				RedditUser user;
				// 删除评论
				if (app.isSelf(comment.getAuthor())) {
					delAction.setOnClickListener(new DelListener(mQuickAction,
							comment.getName()));
					mQuickAction.addActionItem(delAction);
				}else {
					infoAction.setTitle(Emoji.getInstance(activity).addSmileySpans(comment.getAuthor(),
    						16.0F));
					user = comment.getUser();
					infoAction.setIconPath(user.getIcon());
					infoAction.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.viewUser(comment.getAuthor());
							mQuickAction.dismiss();
						}
					});                   
					mQuickAction.addActionItem(infoAction);
				}
				if (app.isManager) {
					removeAction.setOnClickListener(new RemoveListener(
							mQuickAction, comment.getName()));
					mQuickAction.addActionItem(removeAction);
				} else {
					reportAction.setOnClickListener(new ReportListener(
							mQuickAction, comment.getName()));
					mQuickAction.addActionItem(reportAction);
				}
				downAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity.isReadonlyToWebView(view)) {
						} else {
							commentVote(comment, "down", view);
							mQuickAction.dismiss();
						}
					}
				});
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity.isReadonlyToWebView(view)) {
						} else {
							// Replies stop at depth 15: a comment at level 14 can still take a
							// reply at level 15, and a comment at level 15 shows
							// comment_level_limit.
							if (comment.level > 14) {
								activity.tolMessage(R.string.comment_level_limit);
							} else {
								mQuickAction.dismiss();
								// index is passed as the position so ReplyStoryTask puts the new
								// reply right after this comment.
								replyComment(comment.author, comment.name,
										index);
							}
						}
					}
				});
				upAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity.isReadonlyToWebView(view)) {
						} else {
							commentVote(comment, "up", view);
							mQuickAction.dismiss();
						}
					}
				});
				copyAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.clipboard.setText(comment.body);
						mQuickAction.dismiss();
					}
				});
				// The delete or info action and the remove or report action are already in the
				// menu, so these four come after them.
				mQuickAction.addActionItem(copyAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(upAction);
				mQuickAction.addActionItem(downAction);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
		       			
					}
				});
				mQuickAction.show();
			} else {
				activity.tolMessage(R.string.story_is_deleted);
			}
		}

	}

	/**
	 * Votes on the story. The tag chooses the up or down API call, and any other tag gives a null
	 * result that shows net_error. On success, the sign of the direction argument chooses what
	 * changes locally: positive adds an up, negative adds a down, zero resets the vote, and the
	 * header score is recoloured to match.
	 */
	class VoteJokeTask extends android.os.AsyncTask<String, Integer, String> {

		int direction;

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (direction > 0) {
					story.ups += 1;
					activity.trackPageView("/api/vote/storyVoteUp/");
					headView.setBaseScore(story.scorePoint(),
							app.currStyle.pointsLikesColor);
				} else if (direction < 0) {
					story.downs += 1;
					activity.trackPageView("/api/vote/storyVoteDown/");
					headView.setBaseScore(story.scorePoint(),
							app.currStyle.pointsDislikesColor);
				} else if (direction == 0) {
					story.resetUpOrDown();
					activity.trackPageView("/api/vote/storyVoteNull/");
					headView.setBaseScore(story.scorePoint(),
							app.currStyle.pointsDefaultColor);
				}
				activity.tolMessage(R.string.succ);
			} else {
				activity.tolMessage(R.string.net_error);
			}
			activity.hideLoadView();
		}

		@Override
		protected void onPreExecute() {
			activity.showLoadView(R.string.after);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String tag = arg0[0];
			// The second argument must be a whole number; text that is not one makes
			// Integer.valueOf throw NumberFormatException.
			direction = Integer.valueOf(arg0[1]);
			String result;
			if ("up".equals(tag)) {
				result = app.reddit.voteStoryUp(app.currBoard.sr(),
						story.getName(), app.reddit.getUsername());
			} else if ("down".equals(tag)) {
				result = app.reddit.voteStoryDown(app.currBoard.sr(),
						story.getName(), app.reddit.getUsername());
			} else {
				result = null;
			}
			return result;
		}

	}

	/**
	 * Like voteStory, this runs only when activity.canStartLogin() returns false; item must be the
	 * clicked comment row.
	 */
	public void commentVote(final Comment comment, String tag,
			final View item) {
		if (!activity.canStartLogin()) {
			new VoteCommentTask(comment, item).execute(tag);
		}
	}

	class VoteCommentTask extends AsyncTask<String, Integer, String> {

		public VoteCommentTask(Comment comment, View view) {
			this.comment = comment;
			this.view = view;
		}

		/**
		 * Set in doInBackground and read in onPostExecute, so the UI update follows the direction
		 * that was actually sent.
		 */
		String tag;
		Comment comment;
		View view;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				activity.tolMessage(R.string.net_error);
			} else {
				// The row view must be a BaseComment, so this cast can reach its score TextView.
				TextView tv_score = ((BaseComment) view).score;
				// An up or down vote bumps the local counter, shows comment.getScorePoint()
				// through the score string and recolours the score.
				if ("up".equals(tag)) {
					comment.ups += 1;
					tv_score.setText(activity.getString(R.string.score,
							comment.getScorePoint()));
					tv_score.setTextColor(app.currStyle.pointsLikesColor);
					activity.trackPageView("/api/vote/storyVoteUp/");
				} else if ("down".equals(tag)) {
					comment.downs += 1;
					tv_score.setText(activity.getString(R.string.score,
							comment.getScorePoint()));
					tv_score.setTextColor(app.currStyle.pointsDislikesColor);
					activity.trackPageView("/api/vote/storyVoteDown/");
				} else {
					tv_score.setText(comment.score);
					tv_score.setTextColor(app.currStyle.pointsDefaultColor);
					activity.trackPageView("/api/vote/storyVoteNull/");
				}
				activity.tolMessage(R.string.succ);
			}
			activity.hideLoadView();
		}

		@Override
		protected void onPreExecute() {
			activity.showLoadView(R.string.after);
		}

		@Override
		protected String doInBackground(String... arg0) {
			tag = arg0[0];
			String result;
			String thing_id = comment.getName();
			if ("up".equals(tag)) {
				result = app.reddit.voteCommentUp(app.currBoard.sr(),
						thing_id, app.reddit.getUsername());
			} else if ("down".equals(tag)) {
				result = app.reddit.voteCommentDown(app.currBoard.sr(),
						thing_id, app.reddit.getUsername());
			} else {
				result = null;
			}
			return result;
		}

	}

	/**
	 * Fetches the comments off the UI thread and does its UI work in two runOnUiThread posts, one
	 * before the request and one after it.
	 */
	class LoadCommentsThread implements Runnable {

		private String storyid;
		private boolean isByClick;

		public LoadCommentsThread(String storyid, boolean isByClick) {
			this.storyid = storyid;
			this.isByClick = isByClick;
		}

		public void run() {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AWLog.d("start load comment:");
					// A load from a click (a retry) shows the loading view; the first load from
					// show does not.
					if (isByClick) {
						activity.showLoadView(R.string.loadmore);
					}
				}
			});
			AWLog.d("do load comment:");
			// A null result stands for a failed request, and an empty result for a story with no
			// comments.
			final IResultListWithHeader<Comment, Story> result = app.reddit
					.listComments(storyid);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AWLog.d("end load comment");
					if (isByClick) {
						activity.hideLoadView();
					}
					// The footer changes only when no comments are shown yet: a null result shows
					// the retry text, an empty result shows no_comments, and any comments remove
					// the footer.
					if (comments.isEmpty()) {
						if (result == null) {
							removeFooterViewToListView();
							addFooterViewToListView(activity
									.getString(R.string.loading_fail_reload));
						} else if (result.isEmpty()) {
							removeFooterViewToListView();
							addFooterViewToListView(activity
									.getString(R.string.no_comments));
						} else {
							removeFooterViewToListView();
						}
					}
					if (result != null) {
						if (result.isEmpty()) {
							// The story's comment count is stored so it can be marked as read: 0
							// for an empty result, otherwise the number of comments fetched.
							DBOperate.getInstance().setStoryToOld(0,
									story.getName());
						} else {
							DBOperate.getInstance().setStoryToOld(
									result.size(), story.getName());
							// Without a bound story, the header of the result becomes the story
							// and the header view is built from it.
							if (story == null) {
								story = (Story) result.getHeader();
								initHeadView();
							}
							comments.addAll(result);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}

	}

	/**
	 * Posts a reply and inserts it into the list locally, without reloading.
	 */
	class ReplyStoryTask extends AsyncTask<String, Integer, String> {
		private String subreddit;
		private String thing_id;
		public String text;
		public int position;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activity.hideLoadView();
			// The response must be JSON. Any entry in json.errors counts as failure; otherwise the
			// new id is read from json.data.things[0].data.
			if (result != null && !Utils.isNotJson(result) ) {
					JSONObject jMessage = JSON.parseObject(result)
							.getJSONObject("json");
					JSONArray errorArray = jMessage.getJSONArray("errors");
					if (errorArray.size() > 0) {
						activity.tolMessage(R.string.net_error);
					} else {
						JSONArray jsonArray = jMessage.getJSONObject("data")
								.getJSONArray("things");
						jMessage = jsonArray.getJSONObject(0).getJSONObject(
								"data");
						Comment cmt = new Comment();
						cmt.setCreated_utc(System.currentTimeMillis());
						cmt.setAuthor(app.reddit.getUsername());
						cmt.setBody(text);
						// A local placeholder stands in for the new comment: the current user is
						// the author, created_utc is now in milliseconds, and the counters are 2
						// up and 0 down.
						cmt.setUps(2);
						cmt.setDowns(0);
						cmt.setName(jMessage.getString("id"));
						// A reply to comment 4 (level 1) goes in at index 5 with level 2; a reply
						// to the story (position -1) goes to the top at level 0.
						if (position >= 0) {
							cmt.level = comments.get(position).level + 1;
							comments.add(position + 1, cmt);
						} else {
							cmt.level = 0;
							comments.add(0, cmt);
						}
						adapter.notifyDataSetChanged();
						activity.tolMessage(R.string.comment_success);
					}
			} else {
				activity.tolMessage(R.string.net_error);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			activity.tolMessage(values[0]);
		}

		/**
		 * The subreddit is taken from app.currBoard when the task is made, so changing the board
		 * later does not affect the post.
		 */
		public ReplyStoryTask(String thing_id, String text, int position) {
			this.subreddit = app.currBoard.sr();
			this.thing_id = thing_id;
			this.text = text;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoadView(R.string.after);
			activity.trackPageView("/api/comment");
		}

		@Override
		protected String doInBackground(String... params) {
			Log.d("dbug", "===========================");
			Log.d("dbug", "post_text" + text);
			Log.d("dubg", "app.username" + app.reddit.getUsername());
			Log.d("dubg", "subreddit" + subreddit);
			Log.d("dubg", "thing_id" + thing_id);
			String result = app.reddit.postComment(app.reddit.getUsername(),
					subreddit, thing_id, text);
			return result;
		}
	}
	
	/**
	 * Handles clicks by view id. The up, down, favorite and comment buttons do nothing while
	 * activity.isReadonlyToWebView is true; report first asks for confirmation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_button:
			if (!activity.isReadonlyToWebView(v)) {
				// The vote direction passed here is the story's current upsPoint() or
				// downsPoint(), as a string.
				voteStory("up", String.valueOf(story.upsPoint()));
			}
			break;
		case R.id.down_button:
			if (!activity.isReadonlyToWebView(v)) {
				voteStory("down", String.valueOf(story.downsPoint()));
			}
			break;
		case R.id.btn_favorite:
			if (!activity.isReadonlyToWebView(v)) {
				if(story.isSaved()){
					unSaveStory(story
							.getName());
				}else{
					saveStory(story
							.getName());
				}
			}
			break;
		case R.id.btn_report:
			final TextView tv_message = new TextView(activity);
			tv_message.setText(activity.getString(R.string.is_report));
			tv_message.setTextSize(20);
			// -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
			tv_message
					.setTextColor(
							-1);
			new AlertDialog.Builder(activity)
					.setTitle(
							activity.getString(R.string.report))
					.setView(
							tv_message)
					.setPositiveButton(
							activity.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									reportStory(story
											.getName());
								}
							})
					.setNegativeButton(
							activity.getString(R.string.cancel),
							null).show();
			break;
		case R.id.btn_comment:
			if (!activity.isReadonlyToWebView(v)) {
				replyComment(story.getAuthor(),
						story.getName(), -1);
			}
			break;
		case R.id.btn_post:
			String text = activity.post_edit.getText().toString()
					.trim();
			Log.d("dbug", "text:" + text);
			// Text that is empty after trimming is rejected. Otherwise the reply goes to the
			// target and position stored by the last replyComment call.
			if (Utils.isNull(text)) {
				activity.tolMessage(R.string.comment_is_null);
			} else {
				activity.hideCommentarea();
				new ReplyStoryTask(target, text, position)
						.execute();
			}
			break;
		case R.id.user_icon:
			activity.viewUser(story.getAuthor());
			break;
		}
	}


	/**
	 * Saving and unsaving update both the header's favorite state and the story's flag, so the
	 * next favorite click picks the opposite action; other results are ignored.
	 */
	@Override
	public void doPowerResult(UserActionType result) {
		switch (result) {
		case SAVE:
			headView.setFavorite(true);
			story.setSaved(true);
			break;
		case UNSAVE:
			headView.setFavorite(false);
			story.setSaved(false);
			break;
		default:
			break; 
		}
	}
	
	/**
	 * 给推荐按钮设置响应点击事件
	 */
	View.OnClickListener roteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!activity.canStartLogin()) {
				Utils.cancelTask(rateStoryTask);
				// Each rating view holds its rating as a string tag; the previous rate task goes
				// to Utils.cancelTask before the new one starts.
				String myRate = (String) v.getTag();
				rateStoryTask = new MyRateStoryTask();
				rateStoryTask.execute(story.getName(),myRate);
			}
		}
	};
	
	/**
	 * 推荐任务
	 */
	MyRateStoryTask rateStoryTask;
	/**
	 * Sends a rating for the story. On success, onPostExecute passes the parsed rate to
	 * publishProgress. onProgressUpdate then stores it on the story, and when the header is a
	 * HybridHead it also redraws the rating and records it in the database.
	 */
	class MyRateStoryTask extends android.os.AsyncTask<String, Integer, String> {

		private String rate;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoadView(R.string.after);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			story.setMyRate(values[0]);
			if(headView instanceof HybridHead){
				HybridHead temp = (HybridHead) headView;
				temp.setRateScore(story);
				DBOperate.getInstance().recordRate(story,
						app.reddit.getUsername());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activity.hideLoadView();
			if (result == null) {
				activity.tolMessage(R.string.net_error);
			} else {				
				// The rate must be a whole number, or Integer.parseInt throws
				// NumberFormatException here.
				publishProgress(Integer.parseInt(rate));
				activity.tolMessage(R.string.update_user_info_succ);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String storyName = params[0];
			// Saved here so onPostExecute can use it once the request has succeeded.
			rate = params[1];
			return app.reddit.rateStory(storyName,rate);
		}
	}	
}
