/*
 * Shows one story with its threaded comments: the story sits in a list header and the comments are
 * rows that CommentsAdapter draws from the shared comments list. On creation the story either
 * comes from app.currStory, and the header is built at once, or is known only by an id from the
 * intent, and the header is built when the background load returns the story. Comments load on a
 * worker thread and are handed back through runOnUiThread. Pushed comments arrive through a
 * broadcast receiver registered for the story, wait in newComments, and join the thread only when
 * the user taps the notice. Replies, votes, rating, saving and reporting each pass the
 * canStartLogin check, then run background tasks that update the header or the row when they
 * finish.
 */
package com.dalvonix.reddit.forum;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractUserPowerActivity;
import com.dalvonix.reddit.IResultListWithHeader;
import com.dalvonix.reddit.JSONParser;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.adapter.CommentsAdapter;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.forum.view.BaseComment;
import com.dalvonix.reddit.forum.view.infohead.BaseCommentsHeadView;
import com.dalvonix.reddit.forum.view.infohead.HybridHead;
import com.dalvonix.reddit.forum.view.infohead.PictureHead;
import com.dalvonix.reddit.forum.view.infohead.PicturesHead;
import com.dalvonix.reddit.forum.view.infohead.TextHead;
import com.dalvonix.reddit.message.AWMessage;
import com.dalvonix.reddit.message.NewCommentMessage;
import com.dalvonix.reddit.powermenu.CommentPowerMenu;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.AsyncTask;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

/**
 * 评论页面
 */
public class CommentsActivity extends AbstractUserPowerActivity implements
		OnClickListener, android.widget.AdapterView.OnItemClickListener {

	private String title;
	/**
	 * Holds the story content; a tap on the header title copies it and the share button sends it.
	 */
	private String shareContent;
	private boolean favorite;
	/**
	 * Set only after the receiver is registered in onCreate, so onDestroy unregisters only in that
	 * case; unregistering a receiver that was never registered throws.
	 */
	private boolean isRegister;
	public String storyId;
	/**
	 * Set in initHeadView and used as the story key for votes, saving, replies and the view-time
	 * records, so it stays null until the header has been built.
	 */
	private String storyName;
	/**
	 * The list footer, created lazily by addFooterViewToListView; it shows either the load-failure
	 * text or the no-comments text.
	 */
	TextView tv_reload;
	private String storyAuthor;

	/**
	 * Backs the adapter in display order: a reply sits right after its parent with a level one
	 * higher, and top-level entries added here go to index 0.
	 */
	private final ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Pushed comments not yet shown; its size is the count in the new-comment notice, and
	 * addNewComment2Comments empties it.
	 */
	private final ArrayList<Comment> newComments = new ArrayList<Comment>();
	private CommentsAdapter adapter;
	BaseCommentsHeadView headView = null;

	ClipboardManager clipboard = null;
	private View commentarea;
	private final static int DEFAULT_LEVEL = 0;
	private ImageButton btn_post;
	private EditText post_edit;
	private TextView commentto;
	/**
	 * Row position received from the caller and returned in the result on finish; it is read only
	 * when app.currStory is already set.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments);
		setBackgroundColor();
		initNavigationBar(true, R.drawable.ic_menu_share);
		initMainList();
		AWLog.d("in comments" + System.currentTimeMillis());
		// 清理任务队列
		AsyncTask.clear();
		initCommentView();
		initActionItem();
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// If app.currStory is set, the caller supplied the story and the header can be built now;
		// otherwise only the id is known and LoadCommentsThread builds the header from the loaded
		// result.
		Bundle bundle = getIntent().getExtras();
		if (app.currStory != null) {
			position = bundle.getInt("position");
			storyId = app.currStory.id;
			initHeadView();
		} else {
			storyId = bundle.getString("id");
		}

		new Thread(new LoadCommentsThread(storyId)).start();
		// subStory yields a broadcast action for this story; the receiver is registered only when
		// Utils.isNotNull accepts it.
		String action = app.subStory(storyId);
		if (Utils.isNotNull(action)) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			registerReceiver(commentsFilter, intentFilter);
			isRegister = true;
		}
		receivePush(storyId);
	}

	/**
	 * Merges pending pushed comments into the thread. Each one goes right after the first comment
	 * whose name equals its parent id, one level deeper; for example, with [A level 0, B level 1]
	 * and a new C whose parent is A, C lands at index 1 with level 1, giving [A, C, B]. Because
	 * new comments are merged in arrival order, a reply to an earlier pushed comment finds its
	 * parent already in place.
	 */
	void addNewComment2Comments() {
		showLoadView(R.string.loading);
		for (Comment newC : newComments) {
			String n_parent_id = newC.getParent_id();
			// 找不到父评论时放到最前面
			boolean ok = false;
			for (int i = 0; i < comments.size(); i++) {
				Comment oldC = comments.get(i);
				String name = oldC.getName();
				if (name.equals(n_parent_id)) {
					newC.setLevel(oldC.getLevel() + 1);
					comments.add(i + 1, newC);
					ok = true;
					break;
				}
			}
			if (!ok) {
				comments.add(0, newC);
			}
		}
		// Clearing resets the pending count, so the next push notice counts from one again.
		newComments.clear();
		// The adapter is made in initHeadView, which has not run yet when the story arrived only
		// by id and loading is still under way.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		hideLoadView();
	}

	void initCommentView() {
		commentarea = findViewById(R.id.commentarea);
		findViewById(R.id.commentarea_close).setOnClickListener(this);
		commentto = (TextView) findViewById(R.id.commentto);
		findViewById(R.id.emoji).setOnClickListener(this);
		btn_post = (ImageButton) findViewById(R.id.btn_post);
		post_edit = (EditText) findViewById(R.id.post_edit);

		setAppTitle(R.string.comment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unSubStory(storyId);
		if (isRegister) {
			unregisterReceiver(commentsFilter);
		}
		unReceivePush();
		app.currStory = null;
	}

	/**
	 * Handles pushes for this story on the main thread, the default for receivers registered
	 * without a handler, so it can touch newComments and views directly.
	 */
	BroadcastReceiver commentsFilter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				String message = bundle.getString("message");
				AWLog.i("message:" + message);
				// Messages that are not JSON are dropped before parsing.
				if (Utils.isNotJson(message))
					return;
				String type = bundle.getString("type");
				JSONObject jMessage = JSON.parseObject(message);
				// Only pushes of type new_comment are acted on; other types are ignored.
				if ("new_comment".equals(type)) {
					jMessage = jMessage.getJSONObject("data");
					JSONParser parser = new JSONParser(false);
					Comment c = parser.parseComment(jMessage, 0);
					// The user's own comments are skipped, because ReplyStoryTask already inserts
					// them locally on success.
					if (app.isSelf(c.author)) {
						return;
					}
					newComments.add(c);
					AWLog.i("newComments:" + newComments.size());
					final NewCommentMessage newCommentMessage = new NewCommentMessage(
							context);
					// The notice title carries the current pending count, so each push shows a
					// notice with a higher number.
					newCommentMessage.setTitle(getString(
							R.string.comment_new_num, newComments.size()));
					newCommentMessage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AWLog.i("onClick message");
							// The notice is removed before merging, so one tap merges every
							// pending comment at once.
							AWMessage.I().removeSameMessage(
									newCommentMessage);
							addNewComment2Comments();
						}
					});

					AWMessage.I().addMessage(newCommentMessage);
					AWMessage.I().show(root);
				}
			}
		}
	};

	/**
	 * Picks the header class from the story type: picture, album, hybrid, or text for anything
	 * else. Every header gets up/down vote listeners except a hybrid story whose extra type is
	 * rate, whose rating views go to roteClickListener instead.
	 */
	void initHeadView() {
		Story currStory = app.currStory;

		shareContent = currStory.getContent();
		title = currStory.selfText;
		favorite = currStory.saved;
		storyAuthor = currStory.author;
		storyName = currStory.getName();

		if (currStory.getType().equals("picture")) {
			headView = new PictureHead(this, currStory);
			headView.up_button.setOnClickListener(this);
			headView.down_button.setOnClickListener(this);
		} else if (currStory.getType().equals("album")) {
			headView = new PicturesHead(this, currStory.getPics());
			headView.up_button.setOnClickListener(this);
			headView.down_button.setOnClickListener(this);
		} else if (currStory.getType().equals("hybrid")) {
			headView = new HybridHead(this, currStory);
			HybridHead temp = (HybridHead) headView;
			if (Utils.isNotNull(currStory.getExtra_type())
					&& currStory.getExtra_type().equals("rate")) {
				temp.setRateScore(currStory);
				for (TextView textView : temp.roteViews) {
					textView.setOnClickListener(roteClickListener);
				}
			} else {
				headView.up_button.setOnClickListener(this);
				headView.down_button.setOnClickListener(this);
			}
		} else {
			headView = new TextHead(this);
			headView.up_button.setOnClickListener(this);
			headView.down_button.setOnClickListener(this);
		}
		// The header is added only when none exists yet, so a second call does not stack headers;
		// the false argument keeps it from being selectable.
		if (mainList.getHeaderViewsCount() <= 0)
			mainList.addHeaderView(headView, null, false);
		headView.setBaseValue(storyAuthor, currStory.created_utc,
				currStory.getText(), currStory.getAuthor_icon());
		headView.setBaseScore(currStory.scorePoint(),
				app.currStyle.pointsDefaultColor);
		headView.setFavorite(favorite);

		headView.userIcon.setOnClickListener(this);
		headView.btn_comment.setOnClickListener(this);
		headView.btn_favorite.setOnClickListener(this);

		headView.btn_report.setOnClickListener(this);

		headView.title.setOnClickListener(this);
		// The story's last view time goes to the adapter along with the author.
		long lastViewTime = DBOperate.getInstance().storyLastViewTime(storyName);
		adapter = new CommentsAdapter(this, comments, lastViewTime,
				storyAuthor);
		mainList.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// Back and the left nav button both come here, so an open reply box is closed first and
		// the screen stays open.
		if (commentarea.getVisibility() == View.VISIBLE) {
			hideCommentarea();
		} else {
			Intent i = new Intent();
			// Returns the caller's row position so the caller can tell which story was opened.
			i.putExtra("position", position);
			setResult(RESULT_OK, i);
			super.finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			clipboard.setText(shareContent);
			tolMessage(R.string.copy_succ);
			break;
		case R.id.up_button:
			if (isReadonlyToWebView(v)) {
				return;
			}
			// The second argument is parsed as an integer in VoteJokeTask, and its sign picks
			// which counter is bumped there.
			voteStory("up", String.valueOf(app.currStory.upsPoint()));
			break;
		case R.id.down_button:
			if (isReadonlyToWebView(v)) {
				return;
			}
			voteStory("down", String.valueOf(app.currStory.downsPoint()));
			break;
		case R.id.btn_favorite:
			if (isReadonlyToWebView(v)) {
				return;
			}
			// Toggles according to the story's current saved flag; the outcome comes back through
			// doPowerResult.
			if (app.currStory.isSaved()) {
				unSaveStory(storyName);
			} else {
				saveStory(storyName);
			}
			break;
		case R.id.btn_report:
			TextView tv_message = new TextView(this);
			tv_message.setText(getString(R.string.is_report));
			tv_message.setTextSize(20);
			tv_message.setTextColor(Color.WHITE);
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.report))
					.setView(tv_message)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									reportStory(app.currStory.getName());
								}

							})
					.setNegativeButton(getString(R.string.cancel), null).show();

			break;
		case R.id.btn_comment:
			if (isReadonlyToWebView(v)) {
				return;
			}
			// Passes the story name as the target and -1 as the position, which ReplyStoryTask
			// reads as a top-level reply placed at index 0.
			replyComment(storyAuthor, storyName, -1);
			break;
		case R.id.comment_tv_reload:
			// The footer text is a Spanned from Html.fromHtml, so toString drops the underline
			// before the compare; only the failure footer reloads, not the no-comments one.
			if (tv_reload != null
					&& tv_reload.getText().toString()
							.equals(getString(R.string.loading_fail_reload))) {
				new Thread(new LoadCommentsThread(storyId)).start();
			}
			break;
		case R.id.commentarea_close:
			hideCommentarea();
			break;
		case R.id.emoji:
			Emoji.getInstance(this).showKeyBoard(post_edit);
			break;
		case R.id.user_icon:
			viewUser(app.currStory.author);
			break;
		case R.id.nv_left:
			finish();
			break;
		case R.id.nv_right:
			String shareTitle = String.format(getString(R.string.share_title),
					getString(R.string.app_name));
			String temp;
			// For this one board a fixed prefix is put before the shared content.
			if (app.currBoard.sr().equals("diggjoke"))
				temp = "@挖笑话" + shareContent;
			else
				temp = shareContent;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			shareIntent.putExtra(Intent.EXTRA_TEXT, temp);
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While a footer exists the list had no comments when loading ended, so a tap is handled
		// as a reload request rather than opening a comment menu.
		if (mainList.getFooterViewsCount() > 0) {
			if (tv_reload != null
					&& tv_reload.getText()
							.equals(getString(R.string.loading_fail_reload))) {
				new Thread(new LoadCommentsThread(storyId)).start();
			}
		} else {
			// Subtracts the header count so the list position indexes into comments.
			final int index = position - mainList.getHeaderViewsCount();
			final Comment comment = comments.get(index);
			final CommentPowerMenu mQuickAction = new CommentPowerMenu(view);
			// On their own comments users get delete; on others' they get author info and either
			// remove, for managers, or report.
			if (app.isSelf(comment.author)) {
				delAction.setOnClickListener(new DelListener(mQuickAction,
						comment.name));
				mQuickAction.addActionItem(delAction);
			} else {
				infoAction.setTitle(Emoji.getInstance(this)
						.addSmileySpans(comment.author, 16));

				RedditUser user = comment.getUser();
				infoAction.setIconPath(user.getIcon());
				infoAction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A deleted author has no profile to open, so a message is shown and the
						// menu stays open.
						if (!"[deleted]".equals(comment.author)) {
							viewUser(comment.author);
							mQuickAction.dismiss();
						} else {
							tolMessage(R.string.story_is_deleted);
						}
					}
				});

				mQuickAction.addActionItem(infoAction);
				if (app.isManager) {
					removeAction.setOnClickListener(new RemoveListener(
							mQuickAction, comment.name));
					mQuickAction.addActionItem(removeAction);
				} else {
					reportAction.setOnClickListener(new ReportListener(
							mQuickAction, comment.name));
					mQuickAction.addActionItem(reportAction);
				}
			}
			downAction.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isReadonlyToWebView(view)) {
						return;
					}
					commentVote(comment, "down", view);
					mQuickAction.dismiss();
				}
			});
			commentAction.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isReadonlyToWebView(view)) {
						return;
					}
					// Replies are allowed only up to a parent level of 14, so the deepest reply
					// gets level 15.
					if (comment.level > 14) {
						tolMessage(R.string.comment_level_limit);
					} else {
						mQuickAction.dismiss();
						// Passes the row index so ReplyStoryTask can insert the reply just under
						// this comment.
						replyComment(comment.author, comment.name, index);
					}

				}
			});
			upAction.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isReadonlyToWebView(view)) {
						return;
					}
					commentVote(comment, "up", view);
					mQuickAction.dismiss();
				}
			});
			copyAction.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					clipboard.setText(comment.body);
					mQuickAction.dismiss();
				}
			});
			// These four items are added to every menu, after the author-specific ones.
			mQuickAction.addActionItem(copyAction);
			mQuickAction.addActionItem(commentAction);
			mQuickAction.addActionItem(upAction);
			mQuickAction.addActionItem(downAction);
			mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

				public void onDismiss() {

				}
			});
			mQuickAction.show();
		}
	}

	/**
	 * Kept so that a new story vote can cancel one still running.
	 */
	VoteJokeTask myJokeVoteTask;

	/** 扔鸡蛋和鲜花. */
	private void voteStory(String tag, String direction) {
		if (canStartLogin()) {
			return;
		}
		// Cancels any earlier vote task first, so only the latest vote updates the header.
		Utils.cancelTask(myJokeVoteTask);
		myJokeVoteTask = new VoteJokeTask();
		myJokeVoteTask.execute(tag, direction);
	}

	/**
	 * 
	 * @param author
	 *            回复对象名
	 * @param target
	 *            回复对象编号
	 * @param position
	 *            所在行号
	 */
	private void replyComment(String author, String target, int position) {
		// When canStartLogin returns true, the reply box is not opened.
		if (canStartLogin()) {
			return;
		}
		showCommentArea(author, target, position);
	}

	// 隐藏评论文字输入框
	private void hideCommentarea() {
		// Stops any fade still running, so its end callback cannot overwrite the visibility set by
		// this fade.
		commentarea.clearAnimation();
		Animation fadeout = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		fadeout.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The box ends INVISIBLE, which finish compares against VISIBLE to decide between
				// closing the box and leaving the screen.
				commentarea.setVisibility(View.INVISIBLE);
			}
		});
		commentarea.startAnimation(fadeout);
	}

	// 显示评论文字输入框
	private void showCommentArea(String author, final String relpyTarget,
			final int position) {

		commentarea.clearAnimation();
		// The reply-to label runs the author name through the emoji span builder, sized to the
		// label's text size.
		commentto.setText(Emoji.getInstance(this).addSmileySpans(
				getString(R.string.relpy, author),
				(int) commentto.getTextSize()));
		Animation fadein = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		fadein.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				commentarea.setVisibility(View.VISIBLE);
			}
		});
		commentarea.startAnimation(fadein);

		post_edit.requestFocus();
		// 启动软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(post_edit, 0);

		// The send listener is replaced on each opening, so it always posts to the target and
		// position of the latest reply request.
		btn_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = post_edit.getText().toString().trim();
				Log.d("dbug", "text:" + text);
				// Text that is empty after trimming is rejected and the box stays open.
				if (Utils.isNull(text)) {
					tolMessage(R.string.comment_is_null);
				} else {
					hideCommentarea();
					new ReplyStoryTask(relpyTarget, text, position).execute();
				}
			}
		});
	}

	// 发送评论到reddit
	class ReplyStoryTask extends AsyncTask<String, Integer, String> {
		/**
		 * Board and target are read in the constructor, so a board change after posting starts
		 * does not affect this request.
		 */
		private String subreddit;
		private String thing_id;
		public String text;
		public int position;

		@Override
		protected  void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadView();
			// A null or non-JSON response is shown as a network error.
			if (result == null || Utils.isNotJson(result)) {
				tolMessage(R.string.net_error);
				return;
			}
			JSONObject jMessage = JSON.parseObject(result).getJSONObject("json");
			JSONArray errorArray = jMessage.getJSONArray("errors");
			// Any entry in the errors array counts as failure, even when data is also present.
			if (errorArray.size() > 0) {
				tolMessage(R.string.net_error);
			} else {
				JSONArray jsonArray = jMessage.getJSONObject("data")
						.getJSONArray("things");
				// The new comment takes its name from the id of the first returned thing; the rest
				// of it is built locally from the posted text.
				jMessage = jsonArray.getJSONObject(0).getJSONObject("data");
				Comment cmt = new Comment();
				// Creation time is set locally in milliseconds from the device clock.
				cmt.setCreated_utc(System.currentTimeMillis());
				cmt.setAuthor(app.reddit.getUsername());
				cmt.setBody(text);
				cmt.setUps(2);
				cmt.setDowns(0);
				cmt.setName(jMessage.getString("id"));

				// A position of 0 or more is the parent's row: the reply goes right under it, one
				// level deeper. A negative position means a reply to the story.
				if (position >= 0) {
					// 添加到指定位置
					cmt.level = comments.get(position).level + 1;
					comments.add(position + 1, cmt);
				} else {
					cmt.level = DEFAULT_LEVEL;
					comments.add(0, cmt);
				}
				adapter.notifyDataSetChanged();
				tolMessage(R.string.comment_success);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The progress value is used as a string resource id for the message shown.
			tolMessage(values[0]);
		}

		public ReplyStoryTask(String thing_id, String text, int position) {
			this.subreddit = app.currBoard.sr();
			this.thing_id = thing_id;
			this.text = text;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadView(R.string.after);
			trackPageView("/api/comment");
		}

		@Override
		protected String doInBackground(String... params) {

			Log.d("dbug", "===========================");
			Log.d("dbug", "post_text" + text);
			Log.d("dubg", "app.username" + app.reddit.getUsername());
			Log.d("dubg", "subreddit" + subreddit);
			Log.d("dubg", "thing_id" + thing_id);

			return app.reddit.postComment(app.reddit.getUsername(),
					subreddit, thing_id, text);
		}

	}

	/**
	 * When canStartLogin returns true, the vote is not sent.
	 */
	private void commentVote(Comment comment, String tag, View view) {
		if (canStartLogin()) {
			return;
		}
		new VoteCommentTask(comment, view).execute(tag);
	}

	/**
	 * Sends one comment vote and, on success, bumps the local up or down count and recolors the
	 * score in the tapped row.
	 */
	class VoteCommentTask extends AsyncTask<String, Integer, String> {
		String tag;
		Comment comment;
		View view;

		public VoteCommentTask(Comment comment, View view) {
			this.comment = comment;
			this.view = view;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, which doInBackground also returns for tags other than up and down, is
			// shown as a network error.
			if (result == null) {
				tolMessage(R.string.net_error);
				hideLoadView();
				return;
			}
			// The tapped view must be a BaseComment row, since its score field is changed in
			// place.
			TextView tv_score = ((BaseComment) view).score;

			if ("up".equals(tag)) {
				comment.ups++;
				tv_score.setText(getString(R.string.score,
						comment.getScorePoint()));
				tv_score.setTextColor(app.currStyle.pointsLikesColor);
				trackPageView("/api/vote/storyVoteUp/");
			} else if ("down".equals(tag)) {
				comment.downs++;
				tv_score.setText(getString(R.string.score,
						comment.getScorePoint()));
				tv_score.setTextColor(app.currStyle.pointsDislikesColor);
				trackPageView("/api/vote/storyVoteDown/");
			} else {
				tv_score.setText(comment.score);
				tv_score.setTextColor(app.currStyle.pointsDefaultColor);
				trackPageView("/api/vote/storyVoteNull/");
			}
			tolMessage(R.string.succ);

			hideLoadView();
		}

		@Override
		protected void onPreExecute() {
			showLoadView(R.string.after);
		}

		@Override
		protected String doInBackground(String... params) {
			// The tag is stored in the field so onPostExecute can choose which count to bump.
			tag = params[0];
			String commentName = comment.name;
			return "up".equals(tag) ? app.reddit.voteCommentUp(
					app.currBoard.sr(), commentName, app.reddit.getUsername())
					: "down".equals(tag) ? app.reddit.voteCommentDown(
							app.currBoard.sr(), commentName,
							app.reddit.getUsername()) : null;
		}
	}

	/** 我的投票任务. */
	class VoteJokeTask extends android.os.AsyncTask<String, Integer, String> {
		/**
		 * The parsed second argument of execute; only its sign is used, and zero resets the
		 * story's vote.
		 */
		int direction;

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// For example, execute("up", "5") gives a direction of 5, so ups goes up by one
				// and the score turns the likes color.
				if (direction > 0) {
					app.currStory.ups++;
					trackPageView("/api/vote/storyVoteUp/");
					headView.setBaseScore(app.currStory.scorePoint(),
							app.currStyle.pointsLikesColor);
				} else if (direction < 0) {
					app.currStory.downs++;
					trackPageView("/api/vote/storyVoteDown/");
					headView.setBaseScore(app.currStory.scorePoint(),
							app.currStyle.pointsDislikesColor);
				} else if (direction == 0) {
					app.currStory.resetUpOrDown();
					trackPageView("/api/vote/storyVoteNull/");
					headView.setBaseScore(app.currStory.scorePoint(),
							app.currStyle.pointsDefaultColor);
				}
				tolMessage(R.string.succ);
			} else {
				tolMessage(R.string.net_error);
			}
			hideLoadView();
		}

		@Override
		protected void onPreExecute() {
			showLoadView(R.string.after);
		}

		@Override
		protected String doInBackground(String... params) {
			String tag = params[0];
			// Integer.valueOf throws on a non-numeric argument; voteStory always passes
			// String.valueOf of a point count.
			direction = Integer.valueOf(params[1]);
			return "up".equals(tag) ? app.reddit.voteStoryUp(
					app.currBoard.sr(), storyName, app.reddit.getUsername())
					: "down".equals(tag) ? app.reddit.voteStoryDown(
							app.currBoard.sr(), storyName,
							app.reddit.getUsername()) : null;
		}
	}

	/**
	 * Called with the outcome of saveStory and unSaveStory; only SAVE and UNSAVE change the header
	 * star and the story's saved flag.
	 */
	@Override
	public void doPowerResult(UserActionType result) {
		switch (result) {
		case SAVE:
			headView.setFavorite(true);
			app.currStory.setSaved(true);
			break;
		case UNSAVE:
			headView.setFavorite(false);
			app.currStory.setSaved(false);
			break;
		default:
			break;
		}
	}

	private void addFooterViewToListView(String message) {
		// Adds a footer only if none exists, so callers remove the old footer first to change its
		// text.
		if (mainList.getFooterViewsCount() <= 0) {
			tv_reload = new TextView(this);
			tv_reload.setWidth(app.displayWith);
			tv_reload.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			tv_reload.setTextSize(18);
			tv_reload.setTextColor(getResources().getColor(
					R.color.tv_message_color));
			tv_reload.setId(R.id.comment_tv_reload);

			// Underlines the message so it looks clickable; the click check in onClick compares
			// the plain text.
			tv_reload.setText(Html.fromHtml("<u>" + message + "</u>"));
			tv_reload.setOnClickListener(this);
			tv_reload.setClickable(true);
			mainList.addFooterView(tv_reload);
			// The adapter is set again after the footer is added, so the list wraps it together
			// with the new footer.
			mainList.setAdapter(adapter);
		}
	}

	private void removeFooterViewToListView() {
		if (mainList.getFooterViewsCount() > 0) {
			mainList.removeFooterView(tv_reload);
		}
	}

	@Override
	public void scrollWhere() {

	}

	@Override
	public void loadMoreData() {

	}

	/**
	 * Loads all comments for one story in a single listComments call. It shows the loading view
	 * first, runs the blocking request on the calling thread, then returns to the UI thread to
	 * update the footer, header and list.
	 */
	class LoadCommentsThread implements Runnable {
		private String storyid;

		public LoadCommentsThread(String storyid) {
			this.storyid = storyid;
		}

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					AWLog.d("start load comment:");
					showLoadView(R.string.loadmore);
				}
			});
			AWLog.d("do load comment:");
			// Runs off the UI thread; a null result means the load failed.
			final IResultListWithHeader<Comment, Story> result = app.reddit.listComments(storyid);
			runOnUiThread(new Runnable() {
				public void run() {
					AWLog.d("end load comment");
					hideLoadView();
					// Footers are handled only while the list is still empty, so a reload after
					// comments have arrived leaves it alone.
					if (comments.isEmpty()) {
						if (result == null) {
							removeFooterViewToListView();
							addFooterViewToListView(getString(R.string.loading_fail_reload));
						} else if (result.isEmpty()) {
							removeFooterViewToListView();
							addFooterViewToListView(getString(R.string.no_comments));
						} else {
							removeFooterViewToListView();
						}
					}
					if (result == null)
						return;
					// When the screen was opened by id, the story comes from the result header,
					// and the header and adapter are built before the lines below use storyName
					// and adapter.
					if (app.currStory == null) {
						app.currStory = result.getHeader();
						initHeadView();
					}
					// The loaded count is recorded for this story even when it is zero.
					if (result.isEmpty()) {
						DBOperate.getInstance().setStoryToOld(0, storyName);
						// 不需添加
					} else {
						// 当前加载的评论数作为评论参照数
						DBOperate.getInstance().setStoryToOld(result.size(),
								storyName);
						comments.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	// 给帖子评分的任务
	class MyRateStoryTask extends android.os.AsyncTask<String, Integer, String> {
		/**
		 * Holds the rating sent to the server; onPostExecute parses it, so it must be a numeric
		 * string.
		 */
		private String rate;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadView(R.string.after);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Stores the rating on the story and, for a hybrid header, redraws the score and
			// records the rating for the current user.
			app.currStory.setMyRate(values[0]);
			if (headView instanceof HybridHead) {
				HybridHead temp = (HybridHead) headView;
				temp.setRateScore(app.currStory);
				DBOperate.getInstance().recordRate(app.currStory,
						app.reddit.getUsername());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadView();
			if (result == null) {
				tolMessage(R.string.net_error);
				return;
			}
			// publishProgress from onPostExecute queues onProgressUpdate on the main thread, so
			// the header and the stored rating change only after a non-null result.
			publishProgress(Integer.parseInt(rate));
			tolMessage(R.string.update_user_info_succ);
		}

		@Override
		protected String doInBackground(String... params) {
			String storyName = params[0];
			rate = params[1];
			return app.reddit.rateStory(storyName, rate);
		}

	}

	MyRateStoryTask rateStoryTask;
	/**
	 * Attached to the rating views of a rate-type hybrid header; each view's tag is the rating
	 * value it sends.
	 */
	View.OnClickListener roteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (canStartLogin()) {
				return;
			}

			String tag = (String) v.getTag();
			// Any running rating task is cancelled, so only the latest tap is applied.
			Utils.cancelTask(rateStoryTask);
			rateStoryTask = new MyRateStoryTask();
			rateStoryTask.execute(app.currStory.getName(), tag);
		}
	};
}
