/*
 * Builds the comments header for a story without a picture. After the inherited baseHeadLayout,
 * midArea adds a white bordered card below the view with id layout1 that holds only the inherited
 * title, and then the inherited basePostArea runs.
 */
package com.dalvonix.reddit.forum.view.infohead;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.widget.BorderLinearLayout;

public class TextHead extends BaseCommentsHeadView {

	public TextHead(Context context) {
		super(context);
		baseHeadLayout();
		midArea();
		basePostArea();
	}

	void midArea() {
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		RedditStyle.CommentStoryStyle style = app.currStyle.commentStoryStyle;
		// Uses the same white fill and fixed offsets of 0 and 2 as PictureHead's card, so the two
		// header kinds match.
		BorderLinearLayout layout3 = new BorderLinearLayout(context,
				style.corner_round_radius, Color.WHITE, style.shadow_blur, 0,
				2, style.shadow_color);
		layout3.setOrientation(LinearLayout.VERTICAL);
		layout3.setId(R.id.layout3);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);

		layout3.addView(title, lp);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.BELOW, R.id.layout1);
		// Margins of 5 on every side match the card placement of the other heads.
		lp1.setMargins(5, 5, 5, 5);
		addView(layout3, lp1);
	}
}
