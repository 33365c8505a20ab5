/*
 * Horizontal tab bar with one bordered text button per sort order, each given an equal share of
 * the width. The constructor applies the style first and then builds the buttons, and buttonCheck
 * marks the selected one by drawing its border.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.widget.BorderTextView;

import java.util.ArrayList;

public class ChildMenuView extends LinearLayout {
	/**
	 * Paired by index with text_ids, so both arrays must keep the same length and order; each id
	 * becomes a button's view id.
	 */
	public int[] type_ids = { R.id.btn_hot, R.id.btn_new, R.id.btn_controversial, R.id.btn_top,
			R.id.btn_topcommented, R.id.btn_random };
	public int[] text_ids = { R.string.hot, R.string.new_, R.string.controversial, R.string.top,
			R.string.topcommented, R.string.random };
	public ArrayList<BorderTextView> typeViews = new ArrayList<BorderTextView>();
	private Context context;

	public ChildMenuView(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Runs before createView, while typeViews is still empty, so only the bar background is
		// set here; later calls also restyle every button.
		changeStyle();
		createView();
	}

	public void changeStyle() {
		DalvonixApp app = (DalvonixApp) (context).getApplicationContext();
		setBackgroundColor(app.currStyle.tabStrip.linear_gradient_start_color);
		for (BorderTextView typeView : typeViews) {
			typeView.changeStyle(app.currStyle.tabRound.corner_round_radius,
					app.currStyle.tabRound.fill_color,
					app.currStyle.tabRound.shadow_blur,
					app.currStyle.tabRound.show_offset_width,
					app.currStyle.tabRound.show_offset_height,
					app.currStyle.tabRound.shadow_color,
					app.currStyle.tabRound.text_color,
					app.currStyle.tabRound.selected_text_color);
		}
	}

	/**
	 * Draws a border only on the button whose id matches; an id that matches none clears every
	 * border.
	 */
	public void buttonCheck(int id) {
		for (BorderTextView btv : typeViews) {
			if (btv.getId() == id) {
				btv.setDrawBorder(true);
				continue;
			}
			btv.setDrawBorder(false);
		}
		postInvalidate();
	}

	private BorderTextView createBorderTextView(int id, int textid,
			int visiable) {
		final String text = getResources().getString(textid);
		DalvonixApp app = (DalvonixApp) (context).getApplicationContext();
		BorderTextView btv = new BorderTextView(context,
				app.currStyle.tabRound.corner_round_radius,
				app.currStyle.tabRound.fill_color,
				app.currStyle.tabRound.shadow_blur,
				app.currStyle.tabRound.show_offset_width,
				app.currStyle.tabRound.show_offset_height,
				app.currStyle.tabRound.shadow_color, text,
				app.currStyle.tabRound.text_color,
				app.currStyle.tabRound.selected_text_color);
		btv.setSingleLine();
		btv.setTextSize(14);
		btv.setId(id);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 on every button splits the bar's width evenly among the six.
		lp.weight = 1;
		addView(btv, lp);
		// Kept in typeViews so changeStyle and buttonCheck can reach it later.
		typeViews.add(btv);
		return btv;
	}

	private void createView() {
		for (int i = 0; i < type_ids.length; i++) {
			int id = type_ids[i];
			int textid = text_ids[i];
			createBorderTextView(id, textid, i < 5 ? View.VISIBLE : View.GONE);
		}

	}
}
