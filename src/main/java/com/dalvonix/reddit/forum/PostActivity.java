/*
 * Compose screen that picks the picture layout or the text-only layout based on
 * app.currBoard.post_pic. Its navigation buttons either close the screen or send the post through
 * postStory.
 */
package com.dalvonix.reddit.forum;

import android.os.Bundle;
import android.view.View;

import com.dalvonix.reddit.AbstractPostActivity;
import com.dalvonix.reddit.R;

public class PostActivity extends AbstractPostActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (app.currBoard.post_pic) {
			setContentView(R.layout.main_post);
		} else {
			setContentView(R.layout.layout_post_text);
		}
		initNavigationBar(true, R.drawable.ic_menu_send);
		initView();
	}

	@Override
	public void onClick(View v) {
		// The parent handles the click first; the navigation ids are then handled here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.nv_left:
				finish();
				break;
			case R.id.nv_right:
				postStory();
				break;
		}
	}

}
