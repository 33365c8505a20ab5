package com.dalvonix.lib.emoji;

import android.view.View;

import com.dalvonix.reddit.powermenu.CustomPopupWindow;

/**
 * The popup the emoji keyboard lives in: the same anchored window as the power menus.
 */
public class EmojiKeyBoardWindow extends CustomPopupWindow {

	public EmojiKeyBoardWindow(View anchor) {
		super(anchor);
	}
}
