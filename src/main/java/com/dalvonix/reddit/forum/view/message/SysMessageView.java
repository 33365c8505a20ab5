/*
 * Shows a system notice in the message list. initView extends the base row by fixing the author
 * label to the system message text in red. It then adds a single-line body directly under the
 * timestamp, with a divider under that. setValue sets the time and indicator and shows the
 * caller's prebuilt styled text as it is.
 */
package com.dalvonix.reddit.forum.view.message;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.widget.LineView;

public class SysMessageView extends BaseMessageView {

	public SysMessageView(Context context) {
		super(context);
		initView();
	}

	public void setValue(long create_utc, SpannableStringBuilder desc, boolean isNew, boolean canClick) {
		super.setValue(create_utc, isNew, canClick);
		// The spannable is set as given, so any styling the caller built into it is kept, and no
		// emoji pass runs here.
		this.desc.setText(desc);
	}

	TextView desc;

	@Override
	void initView() {
		super.initView();
		// The author is set once here because every row of this kind shows the same sender;
		// setValue never changes it.
		author.setText(R.string.system_message);
		author.setTextColor(Color.RED);
		desc = new TextView(context);
		// Only one line of body is shown, with no title row above it.
		desc.setSingleLine();
		desc.setId(R.id.desc);
		desc.setTextSize(16f);
		RelativeLayout.LayoutParams descLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		descLP.addRule(RelativeLayout.BELOW, R.id.create_utc);
		descLP.addRule(RelativeLayout.LEFT_OF, R.id.clickTip);
		descLP.leftMargin = 30;
		descLP.topMargin = 5;
		addView(desc, descLP);
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		LineView fillView = new LineView(context);
		fillView.setStyle(app.currStyle.commentStoryItemStyle.border_color, app.currStyle.commentStoryItemStyle.border_color2);
		RelativeLayout.LayoutParams fillViewLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 5);
		fillViewLP.leftMargin = 10;
		fillViewLP.rightMargin = 10;
		fillViewLP.addRule(RelativeLayout.BELOW, R.id.desc);
		addView(fillView, fillViewLP);
	}
}
