/*
 * Shows one reply to a comment in the message list. The constructor runs the overridden initView,
 * which keeps the base row and adds three more views. These are a single-line title under the
 * timestamp, a two-line body under the title and a divider line under the body. setValue fills in
 * the base time and indicator, then the title, author and body, passing each through the emoji
 * helper at its own text size. It also colors the author by role.
 */
package com.dalvonix.reddit.forum.view.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.LineView;

public class CommentReplyView extends BaseMessageView {

	public CommentReplyView(Context context) {
		super(context);
		initView();
	}

	public void setValue(long create_utc, String title,
			String comment_author, String comment_content, boolean isNew,
			boolean canClick) {
		super.setValue(create_utc, isNew, canClick);
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		String re = context.getString(R.string.re_);
		// R.string.re_ is used as a format string whose slot is filled with the story title.
		re = String.format(re, title);
		// The text size is truncated to an int so the smiley images scale to the line they sit in.
		this.title.setText(Emoji.getInstance(context).addSmileySpans(re,(int)this.title.getTextSize()));
		this.title.setTextColor(Color.BLACK);
		author.setText(Emoji.getInstance(context).addSmileySpans(comment_author,(int)author.getTextSize()));
		// Color precedence: red when Utils.isDalvonix matches the author, otherwise the moderator
		// color when the dashboard lists the author as a manager, otherwise the style's author
		// color.
		if(Utils.isDalvonix(comment_author)){
			this.author.setTextColor(Color.RED);
		}else if(app.dashboard.isManager(comment_author)){
			this.author.setTextColor(context.getResources().getColor(R.color.mods_color));
		}else{
			this.author.setTextColor(app.currStyle.authorColor);
		}
		this.desc.setText(Emoji.getInstance(context).addSmileySpans(comment_content,(int)desc.getTextSize()));
		this.desc.setTextColor(context.getResources().getColor(R.color.text_color));
	}

	TextView title;
	TextView desc;

	@Override
	void initView() {
		super.initView();
		title = new TextView(context);
		title.setSingleLine();
		title.setId(R.id.title);
		title.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.BELOW, R.id.create_utc);
		titleLP.addRule(RelativeLayout.LEFT_OF, R.id.clickTip);
		titleLP.leftMargin = 30;
		titleLP.topMargin = 5;
		addView(title, titleLP);

		desc = new TextView(context);
		// The id tip is the anchor the divider below is placed under.
		desc.setId(R.id.tip);
		// The body is capped at two lines and ends with an ellipsis when it runs longer.
		desc.setMaxLines(2);
		desc.setTextSize(16f);
		desc.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams ccLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ccLP.addRule(RelativeLayout.BELOW, R.id.title);
		ccLP.addRule(RelativeLayout.LEFT_OF, R.id.clickTip);
		ccLP.leftMargin = 20;
		ccLP.topMargin = 5;
		addView(desc, ccLP);
		
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		LineView fillView = new LineView(context);
		// The divider is five pixels tall, drawn with the item style's two border colors and inset
		// 10 on each side.
		fillView.setStyle(app.currStyle.commentStoryItemStyle.border_color, app.currStyle.commentStoryItemStyle.border_color2);
		RelativeLayout.LayoutParams fillViewLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 5);
		fillViewLP.leftMargin = 10;
		fillViewLP.rightMargin = 10;
		fillViewLP.addRule(RelativeLayout.BELOW, R.id.tip);
		addView(fillView, fillViewLP);
	}
}
