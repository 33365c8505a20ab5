/*
 * Lets the user preview and pick text sizes for stories and comments on a built-in sample story
 * and nine sample comments. Each seek bar runs from 0 to 20, and the shown size is progress + 10,
 * so 10 to 30. Moving a bar resizes the preview at once but only stores the value in a pending
 * field. The save button copies those values to the app and its preferences, and the delete button
 * leaves without saving. When the user moves the other bar than last time, a handler message
 * scrolls the list to the matching part of the preview.
 */
package com.dalvonix.reddit.forum;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvonix.reddit.AbstractUserPowerActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.Hybrid;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.adapter.CommentsAdapter;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.forum.view.infohead.HybridHead;
import com.dalvonix.reddit.type.UserActionType;

import java.util.ArrayList;

public class TextSizeAdjustActivity extends AbstractUserPowerActivity implements
		SeekBar.OnSeekBarChangeListener {

	private Story story;

	private HybridHead headView;
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	private CommentsAdapter commentsAdapter;

	private SeekBar sb_story_textSize;
	private SeekBar sb_comment_textSize;
	private TextView tv_comment_textsize;
	private TextView tv_story_textsize;
	private LinearLayout ll_seeklayout;
	private int comment_progress;
	private int story_progress;
	/**
	 * True while the seek bar panel is visible; flipped only by isShow().
	 */
	private boolean isShow = true;
	
	private int tagForSelection = 0;//0 story 1comment

	// Sample comments used to preview the text size; the level arrays give the reply depth
	String[] body_cn = {
			"",
			"", "",
			"",
			"", "",
			"",
			"", "" };

	String[] author_cn = {
			"",
			"", "",
			"", "",
			"",
			"", "",
			"" };

	/**
	 * Reply depth of each sample comment, index-aligned with the author and body arrays;
	 * initComment reads indexes 0 to 8 of all of them.
	 */
	int[] comment_level_cn = { 0, 1, 2, 3, 3, 4, 0, 1, 2 };

	String[] body_en = {
			"okay, alright. sorry, I was in a hell if a mood.",
			"woah user2.... we're dumb and you're the one who can't spell....",
			"First of All If I Wanted To. I Culd Spell Correctly. Its a Choice, So Fall Bck its Sum Wrnq w All Yal Dumb Asses. If The Jokes Were On u, Im Pretty Sure Yal Wuldn Geel Tht Way.",
			"Yal Sum Dumb Mutherfckers. Tht Shit Ain Hilarious & It Ain Even Oriqinal. Joe is Lame & So Is His Followers. Get a Life ? Yal Gtfoh wit That.",
			"Naw its fucking hilarious. He has over 20,000 followers on another joke app and and thousands on his fb link. You need to get a life if you cant handle a joke loser",
			"Nah His Shit Not Funny, Its Racist & Disqustinq ! He & u Need To Get a Life, With Ya Stupid Ass. Talkin Abt 3yrs Carryim a Disease is Not Funny. Neither is Tllkin abt Blck Folks.",
			"joe is awesome get a sense of humour or hes gonna lock u in his basement",
			"Obviously hes alot funnier than you. You must be jealous.",
			"It's the app. Load sometimes." };

	String[] author_en = {
			"DemoUser1",
			"DemoUser1", "DemoUser2",
			"DemoUser2", "",
			"DemoUser2",
			"DemoUser3", "",
			"DemoUser4" };

	int[] comment_level_en = { 0, 1, 2, 3, 3, 4, 0, 1, 2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_textsizeadjust);
		initView();
	}

	private void initView() {
		setBackgroundColor();
		initMainList();
		initStoryArea();
		ll_seeklayout = (LinearLayout) findViewById(R.id.ll_seeklayout);
		// Pending values start at the saved sizes, so saving without touching a bar writes the
		// same sizes back.
		comment_progress = app.commentTextSize;
		story_progress = app.storyTextSize;

		tv_comment_textsize = (TextView) findViewById(R.id.tv_comment_label);
		// Labels show the point size, not the progress. For example, a stored 6 is shown as 16.
		tv_comment_textsize.setText(getString(R.string.comment_textsize, app.commentTextSize+10));

		tv_story_textsize = (TextView) findViewById(R.id.tv_story_label);
		tv_story_textsize.setText(getString(R.string.story_textsize, app.storyTextSize+10));

		sb_story_textSize = (SeekBar) findViewById(R.id.sb_story_textsize);
		// Progress range 0 to 20 gives point sizes 10 to 30 after the +10 offset used everywhere
		// here.
		sb_story_textSize.setMax(20);
		sb_story_textSize.setProgress(app.storyTextSize);
		// The listener is attached after setProgress, so setting the start value posts no scroll
		// message. The header size is therefore applied directly below.
		sb_story_textSize.setOnSeekBarChangeListener(this);

		sb_comment_textSize = (SeekBar) findViewById(R.id.sb_comment_textsize);
		sb_comment_textSize.setMax(20);
		sb_comment_textSize.setProgress(app.commentTextSize);
		sb_comment_textSize.setOnSeekBarChangeListener(this);
		
		headView.getContent_TextView().setTextSize(app.storyTextSize + 10);
		mainList.smoothScrollToPosition(0);
	}

	private void initStoryArea() {
		initStory();
		headView = new HybridHead(this, story);
		headView.getContent_TextView().setOnClickListener(this);
		headView.setOnClickListener(this);
		findViewById(R.id.imgb_textSize_delete).setOnClickListener(this);
		findViewById(R.id.imgb_textSize_save).setOnClickListener(this);
		// The header is added before initCommentArea sets the adapter, the order older ListView
		// versions require. It is passed as not selectable.
		mainList.addHeaderView(headView, null, false);
		mainList.setOnItemClickListener(this);
		headView.setBaseValue(story.getAuthor(), story.created_utc,
				story.getText(), story.getAuthor_icon());
		headView.setBaseScore(story.scorePoint(), app.currStyle.pointsDefaultColor);
		headView.setFavorite(false);
		initCommentArea();
	}

	private void initCommentArea() {
		initComment();
		long lastViewTime = DBOperate.getInstance().storyLastViewTime("Dalvonix");
		commentsAdapter = new CommentsAdapter(this, comments, lastViewTime, "Dalvonix");
		mainList.setAdapter(commentsAdapter);
	}

	@Override
	public void doPowerResult(UserActionType result) {

	}

	@Override
	public void scrollWhere() {

	}

	@Override
	public void loadMoreData() {

	}

	private void isShow() {
		if (isShow) {
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(500);
			ll_seeklayout.startAnimation(animation);
			ll_seeklayout.setVisibility(View.GONE);
			isShow = false;
		} else {
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(500);
			ll_seeklayout.startAnimation(animation);
			ll_seeklayout.setVisibility(View.VISIBLE);
			isShow = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Save copies both pending sizes to the app fields and persists them under fixed keys
		// before closing.
		if (v.getId() == R.id.imgb_textSize_save) {
			app.commentTextSize = comment_progress;
			app.storyTextSize = story_progress;
			// 将设置的文字大小保存在本地
			app.savePref("storyTextSize", app.storyTextSize);
			app.savePref("commentTextSize", app.commentTextSize);
			finish();
		} else if (v.getId() == R.id.imgb_textSize_delete) {
			finish();
		} else {
			// Any other click routed here, from the header or its text, toggles the seek bar
			// panel.
			isShow();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sb_story_textsize:
			// A message is posted only when the previous bar was the comment one. The handler then
			// sets `tagForSelection` to 0, so further moves of the story bar post nothing.
			if(tagForSelection != 0){
				
				handler.sendEmptyMessage(0);
				
			}
			story_progress = progress;
			headView.getContent_TextView().setTextSize(progress + 10);
			tv_story_textsize.setText(getString(R.string.story_textsize, progress+10));
			
			break;
		case R.id.sb_comment_textsize:
			if(tagForSelection !=1){
				
				handler.sendEmptyMessage(1);
			}
			comment_progress = progress;
			tv_comment_textsize.setText(getString(R.string.comment_textsize, progress+10));
			// The adapter gets the new size, and notifyDataSetChanged makes the visible rows
			// rebind with it.
			commentsAdapter.setCommentTextSize(progress + 10);
			commentsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void initStory() {

		 // Builds the fixed preview story: a text part (filled in only for English clients) and a
		 // device part, with set votes, time and a comment count of 9 matching the nine comments
		 // built in initComment.
		 story = new Story();
		 story.setSaved(false);
		 story.setReported(0);
		 story.setHybrids(new ArrayList<Hybrid>());
		 Hybrid hybrid = new Hybrid();
		 hybrid.setType("text");
		 if ("en".equals(app.getClientLang())) {
		 hybrid.setText("Joe is having trouble logging in and posting. He is working on it and should be back soon. He wanted me to let his followers know");
		 story.setAuthor("");
		 } else {
		 hybrid.setText("");
		 story.setAuthor("");
		 }
		 story.getHybrids().add(hybrid);
		 hybrid = new Hybrid();
		 hybrid.setType("device");
		 hybrid.setText("android");
		 story.getHybrids().add(hybrid);
		 story.setName("");
		 story.setUps(189);
		 story.setCreated_utc(1329786693);
		 story.setDowns(13);
		 story.setScore(176);
		 story.setNum_raters(2017);
		 story.setNum_comments(9);
		 story.setType("hybrid");
	}

	private void initComment() {
		// Nine comments, one per entry of the sample arrays. English arrays are used when the
		// client language is "en", the other set otherwise.
		for (int i = 0; i < 9; i++) {
			Comment comment = new Comment();
			if ("en".equals(app.getClientLang())) {
				comment.setAuthor(author_en[i]);
				comment.setBody(body_en[i]);
				comment.setLevel(comment_level_en[i]);
			} else {
				comment.setAuthor(author_cn[i]);
				comment.setBody(body_cn[i]);
				comment.setLevel(comment_level_cn[i]);
			}
			comment.setCreated_utc(1329786693);
			comment.setDowns(0);
			comment.setId(i + "");
			// Only the last three get a parent id, each the previous index. For example, i = 6
			// gives "5", i = 7 gives "6" and i = 8 gives "7".
			if (i > 5) {
				comment.setParent_id(i - 1 + "");
			}
			comment.setScore(10);
			comment.setUps(10);
			comments.add(comment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a comment row also toggles the seek bar panel, so the whole preview is visible.
		isShow();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * Message 0 scrolls to the top, where the story header sits. Message 1 scrolls toward position
	 * 10, past the nine comment rows that follow the header, so the comments come into view. Each
	 * message also records which bar was last active.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				tagForSelection =0;
				mainList.smoothScrollToPosition(0);
				break;
			case 1:
				tagForSelection =1;
				mainList.smoothScrollToPosition(10);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
