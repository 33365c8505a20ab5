package com.dalvonix.reddit.powermenu;

import android.view.View;

/**
 * One action of a popup menu: its title, its icon (a resource, or an address
 * to download when the resource is 0), its button background and its listener.
 */
public class ActionItem {
	private CharSequence title;
	private int icon;
	private String iconPath;
	private int backgroundRelsId;
	private View.OnClickListener listener;

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getBackgroundRelsId() {
		return backgroundRelsId;
	}

	public void setBackgroundRelsId(int backgroundRelsId) {
		this.backgroundRelsId = backgroundRelsId;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
