/*
 * Lists the selectable styles, one StyleItemView per style, showing the style's bar color, a name,
 * and whether it is the current style. The name follows the app's client language, which is read
 * from the application object for every row.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.reddit.forum.view.StyleItemView;

import java.util.ArrayList;

public class StyleAdapter extends BaseAdapter {
	ArrayList<RedditStyle> styles;
	private Context context;

	public StyleAdapter(Context context, ArrayList<RedditStyle> styles) {
		this.styles = styles;
		this.context = context;
	}

	public int getCount() {
		return styles.size();
	}

	public Object getItem(int position) {
		return styles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new StyleItemView(context);
		}
		StyleItemView siv = (StyleItemView) convertView;
		RedditStyle style = styles.get(position);
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		// Only the exact value "cn" picks name_cn; any other language, including null, picks name.
		String name = "cn".equals(app.getClientLang()) ? style.name_cn : style.name;
		siv.setValue(style.navigationBarTintColor, name, style.currStyle);
		return convertView;
	}
}
