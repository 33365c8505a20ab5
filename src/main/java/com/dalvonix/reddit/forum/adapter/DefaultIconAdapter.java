package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvonix.reddit.R;
import com.dalvonix.util.ImageDownloader;

import java.util.ArrayList;

/**
 * The cells of the default icon grid. A cell's icon stays empty until it is
 * loaded, so that a tap on a cell still loading can be told apart.
 */
public class DefaultIconAdapter extends BaseAdapter {
	ArrayList<String> urls;
	private Context context;

	public DefaultIconAdapter(Context context, ArrayList<String> urls) {
		this.urls = urls;
		this.context = context;
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.defaulticonitem, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		String url = urls.get(position);
		if (!url.equals(icon.getTag())) {
			icon.setTag(url);
			icon.setImageDrawable(null);
		}
		if (icon.getDrawable() == null) {
			ImageDownloader.download(url, icon, null, false, null);
		}
		return convertView;
	}
}
