package com.dalvonix.reddit;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper service. Robolectric 4.18.1's own shadow of WallpaperManager names a class
 * that SDK 35 lacks (android.app.wallpaper.WallpaperDescription), so it cannot load there; this one
 * takes its place with the two calls the app makes (DalvonixApp.weNeed: the wallpaper's size hint).
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

	@Implementation
	protected int getDesiredMinimumWidth() {
		return 0;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return 0;
	}
}
