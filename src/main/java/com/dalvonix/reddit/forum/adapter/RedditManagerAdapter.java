/*
 * Lists moderator entries of type SrMods, inflating the manageritem layout for each new row and
 * showing only the entry's name.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.bean.Dashboard.SrMods;

import java.util.ArrayList;

public class RedditManagerAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SrMods> srModss;
	
	public RedditManagerAdapter(Context context, ArrayList<SrMods> srModss){
		this.context = context;
		this.srModss = srModss;
	}

	@Override
	public int getCount() {
		return srModss.size();
	}

	@Override
	public Object getItem(int position) {
		return srModss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = View.inflate(context,R.layout.manageritem,null);
		}
		SrMods srMods = (SrMods) getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// The name goes through the Emoji helper so that smiley codes become image spans sized to
		// the TextView's current text size in pixels, cast down to an int.
		name.setText(Emoji.getInstance(context).addSmileySpans(srMods.name, (int) name.getTextSize()));
		return convertView;
	}

}
