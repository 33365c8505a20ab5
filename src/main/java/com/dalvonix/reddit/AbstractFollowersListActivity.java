/*
 * Base list screen for followers. It loads the follows layout, binds a FollowerAdapter to the
 * follows list and opens a user's profile when a row is tapped; the left navigation button closes
 * the screen.
 */
package com.dalvonix.reddit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.forum.adapter.FollowerAdapter;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public abstract class AbstractFollowersListActivity extends
		AbstractRedditListActivity {

	public FollowerAdapter adapter;
	
	public ArrayList<RedditUser> follows = new ArrayList<RedditUser>();
	protected int user_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follows);
		setBackgroundColor();
		initNavigationBar(true, -1);
		initMainList();
		adapter = new FollowerAdapter(this, follows);
		mainList.setAdapter(adapter);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		RedditUser follow = follows.get(position);
		// Stores the tapped row so that subclasses can find that user later.
		user_position = position;
		viewUser(follow.getUsername(), 11);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_left:
			finish();
			break;
		default:
			break;
		}
	}

}
