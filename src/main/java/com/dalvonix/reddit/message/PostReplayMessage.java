/*
 * A push message item for a reply: the constructor inflates its layout once and keeps the title
 * and description views, and the class then hands out that one view along with a click listener
 * and a fixed duration.
 */
package com.dalvonix.reddit.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvonix.reddit.R;

public class PostReplayMessage implements AWMessageItem {
	private TextView title;
	private TextView desc;
	private View view;

	public PostReplayMessage(Context context) {
		view = View.inflate(context, R.layout.awmessageitem_postreplay, null);
		title = (TextView) view.findViewById(R.id.title);
		desc = (TextView) view.findViewById(R.id.desc);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setDesc(String text) {
		desc.setText(text);
	}

	public void setOnClickListener(View.OnClickListener l) {
		view.setOnClickListener(l);
	}

	@Override
	public long getDuring() {
		// Returns the same 3000 for every reply message, whatever its title or description.
		return 3000;
	}

	@Override
	public View getView() {
		return view;
	}

}
