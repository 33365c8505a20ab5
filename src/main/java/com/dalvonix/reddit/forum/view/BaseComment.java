/*
 * Builds one comment row in code: a horizontal strip of fourteen thin indent lines followed by a
 * styled box holding the time, score, author and body text. The constructor stores the context and
 * then calls initBaseView, which reads colours and shapes from the application's current style, so
 * that style must be loaded before a row is made. Callers then fill the row with setBaseValue and
 * setBaseScore, and setLevel shows as many indent lines as the comment's depth.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.widget.BorderRelativeLayout;

public class BaseComment extends LinearLayout {
	TextView created;
	public TextView score;
	/**
	 * Indent lines, one per nesting depth; fourteen is the deepest depth setLevel can draw, and
	 * any deeper level still shows all fourteen.
	 */
	View[] views = new View[14];
	TextView author;
	TextView title;
	public Context context;
	/**
	 * Zero means no size was set for this row, and setBaseValue then falls back to the app-wide
	 * size.
	 */
	private int commentTextSize;
	
	public BaseComment(Context context) {
		super(context);
		// Must be stored before initBaseView runs, because that method reaches the application
		// object through it.
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		initBaseView();
	}

	public void setCommentTextSize(int commentTextSize) {
		this.commentTextSize = commentTextSize;
	}
	
	/**
	 * Picks the right-hand drawable on the time label: true gives indicator_date, false gives
	 * indicator_date_color.
	 */
	public void isNewComment(boolean isNewComment){
		if(isNewComment){
			created.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.indicator_date, 0);
		}else{
			created.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.indicator_date_color, 0);
		}
	}

	public void setBaseValue(long created, String author, String title,boolean isself) {
		DalvonixApp app = (DalvonixApp) (context).getApplicationContext();
		this.created.setText(app.getTimeAgo(created));
		// Example: with no row size and app.commentTextSize 5, the body is sized 15 sp. The size
		// is set before the text so that the emoji spans below are scaled to the new size.
		if(commentTextSize != 0){
			this.title.setTextSize(commentTextSize);
		}else{
			this.title.setTextSize(app.commentTextSize+10);
		}
		// A body that is exactly "[deleted]" after trimming is swapped for the localized label
		// only when the client language is "cn"; a null title throws here.
		if("[deleted]".equals(title.trim()) && "cn".equals(app.getClientLang()) ){
			this.title.setText(context.getString(R.string.deleted_label));
		}else{
			this.title.setText(Emoji.getInstance(context).addSmileySpans(title, (int)this.title.getTextSize()));
		}
		
		if("[deleted]".equals(author.trim()) && "cn".equals(app.getClientLang()) ){
			this.author.setText(context.getString(R.string.deleted_label));
		}else{
			this.author.setText(Emoji.getInstance(context).addSmileySpans(author, (int)this.author.getTextSize()));
		}
		// Runs after the text is set and gets the raw author name, not the label that may be shown
		// instead.
		app.setAuthorColor(this.author, author,isself);
	}

	public void setBaseScore(int score) {
		this.score.setText(context.getString(R.string.score, score));
	}

	/**
	 * Shows the first level lines and hides the rest; level 3 shows indices 0 to 2 and hides 3 to
	 * 13, and zero or a negative level hides them all.
	 */
	public void setLevel(int level) {
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			if (i < level) {
				view.setVisibility(VISIBLE);
				continue;
			}
			view.setVisibility(GONE);
		}
	}
	
	void initBaseView(){
		DalvonixApp app = (DalvonixApp) (context).getApplicationContext();
		for (int i = 0; i < views.length; i++) {
			View view = new View(context);
			view.setBackgroundColor(app.currStyle.commentStyle.level_line_color);
			// One pixel wide and as tall as the row, with 5 and 4 px side margins, so each visible
			// depth adds 10 px of indent.
			LayoutParams viewLP = new LayoutParams(1,
					LinearLayout.LayoutParams.FILL_PARENT);
			viewLP.setMargins(5, 0, 4, 0);
			views[i] = view;
			addView(view, viewLP);
		}

		RelativeLayout content = new BorderRelativeLayout(context,
				app.currStyle.commentStyle.corner_round_radius, 
				app.currStyle.commentStyle.linear_gradient_start_color, 
				app.currStyle.commentStyle.shadow_blur,
				app.currStyle.commentStyle.shadow_offset_width, 
				app.currStyle.commentStyle.shadow_offset_height, 
				app.currStyle.commentStyle.shadow_color);
		{
			created = new TextView(context);
			created.setTextSize(12);
			created.setTextColor(app.currStyle.createdColor);
			RelativeLayout.LayoutParams createdLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			createdLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			createdLP.setMargins(0, 5, 5, 0);
			content.addView(created, createdLP);
		}

	
		{
			score = new TextView(context);
			// Given an id so the score can be looked up as R.id.comment_score.
			score.setId(R.id.comment_score);
			score.setTextSize(12);
			score.setTextColor(app.currStyle.pointsDefaultColor);
			RelativeLayout.LayoutParams scoreLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			scoreLP.setMargins(0, 5, 0, 0);
			scoreLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			content.addView(score, scoreLP);
		}

		{
			// author
			author = new TextView(context);
			author.setTextSize(12);
			author.setId(R.id.author);
			RelativeLayout.LayoutParams authorLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			authorLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			authorLP.setMargins(5, 5, 0, 0);
			content.addView(author, authorLP);
		}

		{
			// title
			title = new TextView(context);
			title.setId(R.id.title);
			title.setTextColor(app.currStyle.commentStoryStyle.text_color);
			title.setTextSize(15);
			RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Placed under the author, which works because the author got R.id.author above.
			titleLP.addRule(RelativeLayout.BELOW, R.id.author);
			titleLP.setMargins(5, 5, 5, 0);
			content.addView(title, titleLP);
		}

		{
			
			// Empty 5 px spacer under the body that leaves a gap at the bottom of the box.
			View fillView = new View(context);
			RelativeLayout.LayoutParams fillViewLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 5);
			fillViewLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.author);
			fillViewLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.created);
			fillViewLP.addRule(RelativeLayout.BELOW, R.id.title);
			content.addView(fillView, fillViewLP);
		}

		LayoutParams contentLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentLP.setMargins(5, 0, 5, 0);
		addView(content, contentLP);
	}
}
