/*
 * One list row built in code: a 90 px icon on the left, a title and a one-line description beside
 * it, a count and an arrow on the right, and a thin line under the icon. Both constructors run
 * createView, which lays the children out with RelativeLayout rules keyed on the icon's and
 * arrow's ids. setValue fills the row, and the count text comes from a format string chosen by
 * setNumString, so that call must come before setValue to take effect.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.LineView;

public class FollowerItemView extends RelativeLayout {
	ImageView icon;
	TextView title;
	TextView desc;
	TextView num;
	/**
	 * String resource id for the count format; 0 means R.string.followers is used.
	 */
	private int numString = 0;
	private Context context;
	/**
	 * Count text colour; 0 keeps the white default.
	 */
	int numColor;

	public FollowerItemView(Context context) {
		super(context);
		this.context = context;
		setGravity(RelativeLayout.CENTER_VERTICAL);
		createView();
	}

	public FollowerItemView(Context context, int color) {
		super(context);
		// Set before createView, which reads it when it styles the count.
		this.numColor = color;
		this.context = context;
		setGravity(RelativeLayout.CENTER_VERTICAL);
		createView();
	}

	public void setNumString(int numString) {
		this.numString = numString;
	}

	public void setValue(String url, String title, String desc, int sex,
			int colnum) {
		// When Utils.isNotNull accepts the URL, the default icon shows while loading and on cancel
		// or failure; otherwise it is set straight away.
		if (Utils.isNotNull(url)) {
			ImageDownloader.download(url, this.icon, "s50-c", true,
					new ImageDownloader.CallBack() {

						@Override
						public void onDownloadStatusChange(ImageDownloader.Status status) {
							switch (status) {
							case cancel:
							case start:
							case faild:
								icon.setImageResource(R.drawable.default_user_icon);
								break;
							}
						}

						@Override
						public void downloadProgress(float schedule) {
						}
					});
		} else {
			this.icon.setImageResource(R.drawable.default_user_icon);

		}
		this.title.setText(Emoji.getInstance(context).addSmileySpans(title, (int)this.title.getTextSize()));
		this.desc.setText(Emoji.getInstance(context).addSmileySpans(desc, (int)this.desc.getTextSize()));

		// A count of 0 hides the count view; any other count is passed as the single argument to
		// the chosen format string.
		if (colnum == 0) {
			this.num.setVisibility(GONE);
		} else {
			this.num.setVisibility(VISIBLE);
			String numFormat = null;
			if (numString != 0) {
				numFormat = context.getString(numString);
			} else {
				numFormat = context.getString(R.string.followers);
			}
			this.num.setText(String.format(numFormat, colnum));
		}
	}

	void createView() {
		DalvonixApp app = (DalvonixApp) (context).getApplicationContext();
		{
			icon = new ImageView(context);
			// Uses the platform icon id so the title, description and bottom line can place
			// themselves against it.
			icon.setId(android.R.id.icon);
			LayoutParams iconLP = new LayoutParams(90, 90);
			iconLP.leftMargin = 20;
			iconLP.topMargin = 5;
			iconLP.bottomMargin = 5;
			addView(icon, iconLP);
		}
		{
			title = new TextView(context);
			title.setId(android.R.id.title);
			title.setTextColor(getResources().getColor(R.color.text_color));
			title.setTextSize(18);
			LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			titleLP.leftMargin = 10;
			titleLP.addRule(RelativeLayout.ALIGN_TOP, android.R.id.icon);
			titleLP.addRule(RelativeLayout.RIGHT_OF, android.R.id.icon);
			addView(title, titleLP);
		}

		{
			ImageView arrow = new ImageView(context);
			arrow.setId(R.id.arrow);
			LayoutParams arrowLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			arrow.setImageResource(R.drawable.detail_triangle_1);
			arrowLP.rightMargin = 20;
			arrowLP.addRule(RelativeLayout.CENTER_VERTICAL);
			arrowLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(arrow, arrowLP);
		}

		{
			num = new TextView(context);
			num.setSingleLine();
			num.setTextColor(Color.WHITE);
			// A nonzero colour from the second constructor replaces the white default.
			if (numColor != 0) {
				num.setTextColor(numColor);
			}
			LayoutParams numLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			numLP.rightMargin = 5;
			numLP.addRule(RelativeLayout.LEFT_OF, R.id.arrow);
			// Sits left of the arrow and is centred in the row.
			numLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(num, numLP);
		}
		{
			desc = new TextView(context);
			desc.setSingleLine();
			desc.setTextColor(Color.GRAY);
			desc.setEllipsize(TextUtils.TruncateAt.END);
			// Fills the width between icon and arrow and is cut with an ellipsis when its text is
			// longer than one line.
			LayoutParams descLP = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			descLP.leftMargin = 10;
			descLP.addRule(RelativeLayout.RIGHT_OF, android.R.id.icon);
			descLP.addRule(RelativeLayout.LEFT_OF, R.id.arrow);
			descLP.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.icon);
			addView(desc, descLP);
		}

		{
			// 5 px divider below the icon, drawn with the two border colours of the current style.
			LineView fillView = new LineView(context);
			fillView.setStyle(
					app.currStyle.commentStoryItemStyle.border_color,
					app.currStyle.commentStoryItemStyle.border_color2);
			LayoutParams fillViewLP = new LayoutParams(
					LayoutParams.FILL_PARENT, 5);
			fillViewLP.addRule(RelativeLayout.BELOW, android.R.id.icon);
			fillViewLP.leftMargin = 5;
			fillViewLP.rightMargin = 5;
			addView(fillView, fillViewLP);
		}

	}
}
