/*
 * Abstract RelativeLayout base for the rows of the message list. initView adds an indicator image
 * at the left, a timestamp at the right and an author label filling the space to the left of the
 * timestamp. Subclasses call initView from their constructor and extend it. setValue then writes
 * the relative time and picks the indicator image, so it must run only after initView, or the view
 * fields are still null.
 */
package com.dalvonix.reddit.forum.view.message;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.bean.RedditStyle;

public abstract class BaseMessageView extends RelativeLayout {
	/**
	 * Kept for building child views and for reaching the DalvonixApp that holds the current style.
	 */
	Context context;

	public BaseMessageView(Context context) {
		super(context);
		this.context = context;
	}

	TextView create_utc;
	TextView author;
	ImageView read;

	void setValue(long create_utc, boolean isNew, boolean canClick) {
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		RedditStyle style = app.currStyle;
		// The raw timestamp goes through app.getTimeAgo and is colored with the current style's
		// createdColor.
		this.create_utc.setText(app.getTimeAgo(create_utc));
		this.create_utc.setTextColor(style.createdColor);
		// New messages show the message_unread drawable, and all others get title_btn_back_nor.
		read.setImageResource(isNew?R.drawable.message_unread:R.drawable.title_btn_back_nor);
	}

	void initView() {
		read = new ImageView(context);
		read.setImageResource(R.drawable.message_unread);
		RelativeLayout.LayoutParams readLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		readLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		readLP.addRule(RelativeLayout.CENTER_VERTICAL);
		readLP.leftMargin = 5;
		addView(read, readLP);

		create_utc = new TextView(context);
		// This id lets the author label here, and the text views the subclasses add, position
		// themselves relative to the timestamp.
		create_utc.setId(R.id.create_utc);
		RelativeLayout.LayoutParams create_utcLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		create_utcLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		create_utcLP.rightMargin = 10;
		addView(create_utc, create_utcLP);

		author = new TextView(context);
		author.setTextSize(16f);
		RelativeLayout.LayoutParams authorLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		authorLP.addRule(RelativeLayout.LEFT_OF, R.id.create_utc);
		// The left margin of 30 keeps the author text clear of the indicator pinned at the left
		// edge.
		authorLP.leftMargin = 30;
		addView(author, authorLP);
	}

}
