/*
 * Shows a confirmation popup with a message and two buttons whose texts and click listeners come
 * from the caller. The constructor inflates the layout, installs it as content and wires both
 * buttons. show sizes the window to wrap content, measures the root and places it at the center of
 * the display. The anchor supplies the context, the window to attach to and the measurement size,
 * but its position on screen does not move the popup.
 */
package com.dalvonix.reddit.powermenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonix.reddit.R;

public class AlertView extends CustomPopupWindow {

	private final View root;
	private final Animation authorInAnim;
	private final Animation authorOutAnim;
	private final Context context;
	private final LayoutInflater inflater;

	public AlertView(View anchor, View.OnClickListener onClickListener_ok, View.OnClickListener onClickListener_cancel, String message, String btn_okText, String btn_cancelText) {
		super(anchor);
		context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.draft_alert, null);
		setContentView(root);
		authorInAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.push_left_in);
		authorInAnim.setFillAfter(true);
		authorOutAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.push_left_out);
		authorOutAnim.setFillAfter(true);
		Button btn_ok = (Button) root.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(onClickListener_ok);
		btn_ok.setText(btn_okText);
		Button btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
		btn_cancel.setText(btn_cancelText);
		btn_cancel.setOnClickListener(onClickListener_cancel);
		
		TextView tv_message = (TextView) root.findViewById(R.id.tv_message);
		tv_message.setText(message);
	}

	/**
	 * Example: a 480x800 display with a 300x200 measured root gives xPos 90 and yPos 300.
	 */
	public void show() {

		preShow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// anchorRect is used only to pass its center to setAnimationStyle, so placement depends on
		// the display and root size alone.
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		root.setLayoutParams(new ViewGroup.LayoutParams(anchor.getWidth(), anchor
				.getHeight()));

		// The anchor's width and height go straight into measure, and the resulting measured size
		// drives the centering below.
		root.measure(anchor.getWidth(), anchor.getHeight());

		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		xPos = (screenWidth - rootWidth) / 2;
		yPos = (screenHeight - rootHeight) / 2;

		setAnimationStyle(screenWidth, anchorRect.centerX());
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Always applies the left-in popup style; both arguments are ignored.
	 */
	private void setAnimationStyle(int screenWidth, int requestedX) {
		window.setAnimationStyle(R.style.Animations_PopDownMenu_LeftIn);

	}
}
