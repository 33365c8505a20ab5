/*
 * Builds a horizontal row of tab-style buttons, one per entry in type_ids, labelled from the
 * matching entry in text_ids and coloured from the application's current style. The constructor
 * calls changeStyle before createView, so at that point only the background is set, and the
 * buttons take their style from construction instead. Later calls to changeStyle restyle every
 * button. buttonCheck marks one button by its view id by drawing its border and clears the border
 * on all the others.
 */
package com.dalvonix.reddit.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.widget.BorderTextView;

import java.util.ArrayList;

public class AccountManagerMenuView extends LinearLayout {

	private Context context;

	/**
	 * Parallel to text_ids: createView walks type_ids and reads text_ids at the same index, so
	 * both arrays must be the same length and in the same order.
	 */
	public int[] type_ids = new int[] { R.id.email_vail,
			R.id.password_forget, R.id.password_update};
	public int[] text_ids = new int[] { R.string.email_vail,
			R.string.password_forget, R.string.password_update};

	public ArrayList<BorderTextView> typeViews = new ArrayList<BorderTextView>();

	public AccountManagerMenuView(Context context) {
		super(context);
		this.context = context;

		this.setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		changeStyle();
		createView();
	}

	public void changeStyle() {
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		setBackgroundColor(app.currStyle.tabStrip.linear_gradient_start_color);
		// The list is empty during the constructor call, so the loop only runs on later calls.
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
	 * 选中menu的id
	 * 
	 * @param id
	 */
	public void buttonCheck(int id) {
		for (BorderTextView btv : typeViews) {
			// Exactly one button shows a border if the id matches; an unknown id clears every
			// border.
			if (btv.getId() == id) {
				btv.setDrawBorder(true);
			} else {
				btv.setDrawBorder(false);
			}
		}
		// Uses postInvalidate, which schedules a redraw and can be called from a thread other than
		// the UI thread.
		postInvalidate();
	}

	private BorderTextView createBorderTextView(int id, int textid,
			int visiable) {
		String text = getResources().getString(textid);

		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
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
		btv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.menu_textsize));
		btv.setId(id);
		btv.setMinHeight((int) getResources().getDimension(R.dimen.menu_height));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 1 on every button makes them share the row's leftover width equally.
		lp.weight = 1;
		addView(btv, lp);
		// Registering the button here is what lets changeStyle and buttonCheck reach it later.
		typeViews.add(btv);
		return btv;
	}

	private void createView() {
		for (int i = 0; i < type_ids.length; i++) {
			createBorderTextView(type_ids[i], text_ids[i], i < 5 ? View.VISIBLE
					: View.GONE);
		}
	}
}
