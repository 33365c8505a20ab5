package com.dalvonix.reddit.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow shown from an anchor view. Subclasses set the content, call
 * preShow with the size they want and then place {@link #window} themselves.
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;
	protected int screenWidth;
	protected int screenHeight;

	public CustomPopupWindow(View anchor) {
		this(anchor.getContext(), anchor);
	}

	/** For a popup that is given its anchor only when it is shown. */
	protected CustomPopupWindow(Context context) {
		this(context, null);
	}

	private CustomPopupWindow(Context context, View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(context);
		// without a background a PopupWindow ignores outside touches and the back key
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	public void setBackgroundDrawable(Drawable background) {
		window.setBackgroundDrawable(background);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/** Sizes the window and lets it take touches and keys; a touch outside closes it. */
	protected void preShow(int width, int height) {
		window.setWidth(width);
		window.setHeight(height);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void dismiss() {
		window.dismiss();
	}
}
