/*
 * Lists TopUser entries using the same FollowerItemView rows as followers, created with
 * Color.BLACK and labelled with the top_user_num string so that the number shown is karma.
 * setTopUsers swaps the backing list; the list widget only shows the change once it is told the
 * data changed.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.bean.TopUser;
import com.dalvonix.reddit.forum.view.FollowerItemView;

import java.util.ArrayList;

public class TopUserAdapter extends BaseAdapter {
	private ArrayList<TopUser> topUsers;
	private Context context;

	public void setTopUsers(ArrayList<TopUser> topUsers) {
		this.topUsers = topUsers;
	}

	public TopUserAdapter(Context context, ArrayList<TopUser> topUsers) {
		this.context = context;
		this.topUsers = topUsers;
	}

	@Override
	public int getCount() {
		return topUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return topUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new FollowerItemView(context, Color.BLACK);
		FollowerItemView fiv = (FollowerItemView) convertView;
		// This is set on every bind, not only when the row is created, so reused rows always carry
		// the label.
		fiv.setNumString(R.string.top_user_num);

		TopUser topUser = topUsers.get(position);
		// A null entry shows a blank name and status with 0, and every row uses the sex_unknow
		// drawable.
		if (topUser == null)
			fiv.setValue(null, " ", " ", R.drawable.sex_unknow,
					Integer.valueOf(0));
		else
			fiv.setValue(topUser.getIcon(), topUser.getName(),
					topUser.getStatus(), R.drawable.sex_unknow,
					Integer.valueOf(topUser.getKarma()));

		return convertView;
	}
}
