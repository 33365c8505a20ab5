/*
 * Shows a row of buttons, one per added action item, in a popup laid over the anchor view. Callers
 * add items first. show then slides the anchor out, clamps the popup height, places the window at
 * the anchor's top and horizontally centered on the display, builds the buttons into the tracks
 * container and opens the window. showAnchor and hideAnchor run the slide animations on the anchor
 * itself, so the caller can bring the anchor back after the menu closes.
 */
package com.dalvonix.reddit.powermenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvonix.reddit.R;

import java.util.ArrayList;

/**
 * Popup menu that shows its action items as buttons over the anchor view.
 * 
 */
public class StoryPowerMenu extends CustomPopupWindow {

	private final View root;
	private final Animation authorInAnim;
	private final Animation authorOutAnim;
	private ViewGroup mTrack;
	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Items in display order; show turns each one into one button.
	 */
	private ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

	/**
	 * Constructor for opening the menu window
	 * 
	 * @param anchor
	 *            The view that the menu will be displaying 'from'
	 */
	public StoryPowerMenu(View anchor) {
		super(anchor);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.alertaction, null);
		setContentView(root);

		// These animations run on the anchor, not the popup; fill-after keeps the anchor at each
		// animation's end position.
		authorInAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.push_left_in);
		authorInAnim.setFillAfter(true);
		authorOutAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.push_left_out);
		authorOutAnim.setFillAfter(true);

		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		actionList.add(action);

	}

	/**
	 * Slides the anchor back in after hideAnchor has moved it out.
	 */
	public void showAnchor() {
		anchor.startAnimation(authorInAnim);
	}

	public void hideAnchor() {
		anchor.startAnimation(authorOutAnim);
	}

	/**
	 * Show the popup at the top of the anchor view, centered horizontally.
	 * 
	 */
	public void show() {
		// The anchor starts sliding out before the popup opens over it.
		hideAnchor();

		// The popup height follows the anchor but is clamped to 70..150 px: an anchor 40 high
		// gives 70, one 200 high gives 150, and 100 stays 100.
		int height = anchor.getHeight();
		if (height < 70) {
			height = 70;
		}
		if (height > 150) {
			height = 150;
		}
		preShow(anchor.getWidth(), height);

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		// The root is laid out and measured with the unclamped anchor size; only its measured
		// width is used, for centering.
		root.setLayoutParams(new ViewGroup.LayoutParams(anchor.getWidth(), anchor.getHeight()));

		root.measure(anchor.getWidth(), anchor.getHeight());

		int rootWidth = root.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// Example: a 480-wide display and a 400-wide root give xPos 40; yPos is the anchor's top
		// edge.
		xPos = (screenWidth - rootWidth) / 2;
		yPos = anchorRect.top;

		setAnimationStyle(screenWidth, anchorRect.centerX());
		// The buttons are created after sizing and just before the window opens.
		createActionList();
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void setAnimationStyle(int screenWidth, int requestedX) {
		window.setAnimationStyle(R.style.Animations_PopDownMenu_LeftIn);

	}

	/**
	 * Create action list
	 */
	private void createActionList() {
		// One LayoutParams object with a 5 px left margin is shared by every button.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins(5, 0, 0, 0);
		for (int i = 0; i < actionList.size(); i++) {
			ActionItem ai = actionList.get(i);
			mTrack.addView(getActionItem(ai), i, lp);
		}

	}

	/**
	 * Each item becomes a plain Button with the item's background resource, title and listener, at
	 * least 100 by 42 px.
	 */
	@SuppressWarnings("deprecation")
	private View getActionItem(ActionItem ai) {
		Button text = new Button(context);
		text.setBackgroundResource(ai.getBackgroundRelsId());
		text.setText(ai.getTitle());
		text.setOnClickListener(ai.getListener());

		text.setMinWidth(100);
		text.setMinHeight(42);
		text.setFocusable(true);
		text.setClickable(true);
		return text;

	}
}
