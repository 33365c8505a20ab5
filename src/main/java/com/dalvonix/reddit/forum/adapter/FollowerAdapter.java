/*
 * Shows a list of RedditUser entries in FollowerItemView rows, built when none is recycled and
 * reused otherwise, each with icon, username, status, a gender drawable and follower count.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.forum.view.FollowerItemView;

import java.util.ArrayList;

public class FollowerAdapter extends BaseAdapter {
	ArrayList<RedditUser> follows;
	private Context context;

	public FollowerAdapter(Context context, ArrayList<RedditUser> follows) {
		this.follows = follows;
		this.context = context;
	}

	public int getCount() {
		return follows.size();
	}

	public Object getItem(int position) {
		return follows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new FollowerItemView(context);
		}
		FollowerItemView fiv = (FollowerItemView) convertView;

		RedditUser follow = follows.get(position);
		if (follow == null) {
			fiv.setValue(null, follow.getUsername(), " ",
					R.drawable.sex_unknow, follow.getNum_followers());
		} else {
			// A non-null user fills every field, with the drawable picked by getSex.
			fiv.setValue(follow.getIcon(), follow.getUsername(),
					follow.getStatus(), getSex(follow),
					follow.getNum_followers());
		}
		return convertView;
	}

	/**
	 * Maps the sex code to a drawable: exactly "f" gives sex_female, exactly "m" gives sex_male,
	 * and anything else, including null or "F", gives sex_unknow.
	 */
	public int getSex(RedditUser redditUser) {
		return "f".equals(redditUser.getSex()) ? R.drawable.sex_female
				: "m".equals(redditUser.getSex()) ? R.drawable.sex_male
						: R.drawable.sex_unknow;
	}
}
