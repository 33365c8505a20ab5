/*
 * Shows a list of stories as swipeable pages and hands the list back to the caller when it closes.
 * onCreate reads the hot type, time, `after` cursor, user and start position from the intent
 * extras. It then moves `app.transshipmentList` into `listStories` and gives that list to the
 * ViewFlow adapter. Each page switch updates `nowPosition` and `app.currStory`, and reaching the
 * last page starts `loadMoreData` when more pages exist. finish puts the list, which may have
 * grown, back into the shared field and returns the position and cursor. The right navigation
 * button shares the current story's text, and a comment panel fades in and out.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractStoriesActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.adapter.StoryAsViewPagerAdapter;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class StoryAsViewPagerActivity extends AbstractStoriesActivity implements
		AdapterView.OnItemSelectedListener, ViewFlow.ViewSwitchListener {

	/**
	 * Page now shown. It starts from the "position" extra, follows every switch, and is sent back
	 * to the caller in finish.
	 */
	public int nowPosition;
	public String hotType;
	public StoryTime time;
	public String user;
	public ClipboardManager clipboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_storyasviewpager);
		setBackgroundColor();
		initNavigationBar(true, R.drawable.ic_menu_share);
		initCommentView();
		Bundle bundle = getIntent().getExtras();
		hotType = bundle.getString("hottype");
		time = (StoryTime) bundle.getSerializable("time");
		after = bundle.getString("after");
		user = bundle.getString("user");
		nowPosition = bundle.getInt("position");
		// The shared list is copied here and the shared field is replaced with an empty list.
		// finish can then append `listStories`, including pages loaded here, without duplicating
		// these entries.
		listStories.clear();
		listStories.addAll(app.transshipmentList);
		app.transshipmentList = new ArrayList<>();

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewPageradapter = new StoryAsViewPagerAdapter(listStories, this);
		// The flow opens at the page the caller selected rather than at the first story.
		viewFlow.setAdapter(viewPageradapter, nowPosition);
		viewFlow.setOnItemSelectedListener(this);
		viewFlow.setOnViewSwitchListener(this);
	}

	@Override
	public void finish() {
		Intent intent = getIntent();
		// The caller gets back the last page viewed and the current paging cursor, so it can line
		// its own list up with the one returned through `app.transshipmentList`.
		intent.putExtra("position", nowPosition);
		intent.putExtra("after", after);
		this.setResult(RESULT_OK, intent);
		app.transshipmentList.addAll(listStories);
		super.finish();
	}

	@Override
	public void doPowerResult(UserActionType result) {
	}

	private LoadStoryTask loadStoryTask = null;

	@Override
	public void loadMoreData() {
		// Any load still pending is cancelled before a new one starts, so only one fetch for this
		// board, sort, time, cursor and user is live at once.
		Utils.cancelTask(loadStoryTask);
		loadStoryTask = new LoadStoryTask();
		loadStoryTask.execute(app.currBoard.sr(), hotType, time, after, user);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_left:
			finish();
			break;
		case R.id.nv_right:
			String shareTitle = String.format(
					getString(R.string.share_title),
					getString(R.string.app_name));
			String temp;
			// On the "diggjoke" board the text passes through string concatenation, so the extra
			// always holds a String object.
			if (app.currBoard.sr().equals("diggjoke")) {
				temp = app.currStory.getText()+"";
			} else {
				temp = app.currStory.getText();
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			shareIntent.putExtra(Intent.EXTRA_TEXT, temp);
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			break;

		case R.id.commentarea_close:
			hideCommentarea();
			break;
		case R.id.emoji:
			Emoji.getInstance(this).showKeyBoard(post_edit);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onSwitched(View view, int position) {
		nowPosition = position;
		app.currStory = listStories.get(position);
		// Only the last page triggers paging. For example, with 20 stories, switching to position
		// 19 asks for more. If a load is running, the user is told to wait instead, and an empty
		// `after` means no further pages exist.
		if (position == listStories.size() - 1) {
			if (isSending) {
				tolMessage(R.string.wating);
			} else if (Utils.isNotNull(after)) {
				// The flag is set before loading so that swiping away and back to the last page
				// while the request runs does not start a second one.
				isSending = true;
				loadMoreData();
			}
		}
	}

	@Override
	public void scrollWhere() {
	}

	private ImageButton btn_post;
	public EditText post_edit;
	private View commentarea;
	private TextView commentto;

	/**
	 * Close and emoji buttons are routed to onClick here. The post button is wired later, on each
	 * showCommentArea call, because its action depends on the caller.
	 */
	void initCommentView() {
		commentarea = findViewById(R.id.commentarea);
		findViewById(R.id.commentarea_close).setOnClickListener(this);
		commentto = (TextView) findViewById(R.id.commentto);
		findViewById(R.id.emoji).setOnClickListener(this);
		btn_post = (ImageButton) findViewById(R.id.btn_post);
		post_edit = (EditText) findViewById(R.id.post_edit);
		setAppTitle(R.string.comment);
	}

	public void hideCommentarea() {
		// Any running fade is cleared first so the fade-out is not mixed with an unfinished
		// fade-in.
		commentarea.clearAnimation();
		Animation fadeout = AnimationUtils.loadAnimation(StoryAsViewPagerActivity.this,
                android.R.anim.fade_out);
		fadeout.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE, so the panel keeps its layout space after fading
				// out.
				commentarea.setVisibility(View.INVISIBLE);
			}
		});
		commentarea.startAnimation(fadeout);
	}

	/**
	 * Fades the panel in with a reply label for `author`, drawn with emoji spans at the label's
	 * own text size. It then focuses the edit box and opens the soft keyboard. The caller's
	 * listener replaces whatever the post button had before.
	 */
	public void showCommentArea(String author, String relpyTarget,
			final int position, View.OnClickListener onClickListener) {
		commentarea.clearAnimation();
		commentto.setText(Emoji.getInstance(this).addSmileySpans(
				getString(R.string.relpy, author),
                (int) commentto.getTextSize()));
		Animation fadein = AnimationUtils.loadAnimation(StoryAsViewPagerActivity.this,
                android.R.anim.fade_in);
		fadein.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				commentarea.setVisibility(View.VISIBLE);
			}
		});
		commentarea.startAnimation(fadein);
		post_edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(post_edit, 0);
		btn_post.setOnClickListener(onClickListener);
	}
}
