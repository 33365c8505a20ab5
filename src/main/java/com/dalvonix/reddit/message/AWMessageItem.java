/*
 * Contract for popup messages: a display duration in milliseconds and the view to show.
 */
package com.dalvonix.reddit.message;

import android.view.View;

public interface AWMessageItem {

	public abstract long getDuring();

	public abstract View getView();

}
