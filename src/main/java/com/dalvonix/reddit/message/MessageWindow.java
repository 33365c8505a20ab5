package com.dalvonix.reddit.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonix.reddit.powermenu.CustomPopupWindow;

/**
 * The banner window of the push messages: a popup of a layout, shown over
 * whatever screen is open without taking its keys or touches.
 */
public class MessageWindow extends CustomPopupWindow {
	private final Context context;
	protected View root;

	public MessageWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void setContentView(int layout) {
		root = View.inflate(context, layout, null);
		setContentView(root);
	}

	protected void preShow() {
		preShow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// the screen below stays usable while the banner shows
		window.setFocusable(false);
		window.setOutsideTouchable(false);
	}
}
