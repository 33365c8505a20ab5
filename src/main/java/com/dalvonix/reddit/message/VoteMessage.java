/*
 * Builds a message view from the vote item layout, with a settable title and click listener. Its
 * 1000 ms duration makes AWMessage remove it one second after it is added.
 */
package com.dalvonix.reddit.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvonix.reddit.R;

public class VoteMessage implements AWMessageItem {
	private TextView title;
	private View view;

	public VoteMessage(Context context) {
		view = View.inflate(context, R.layout.awmessageitem_vote, null);
		title = (TextView) view.findViewById(R.id.title);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setOnClickListener(View.OnClickListener l) {
		view.setOnClickListener(l);
	}

	@Override
	public long getDuring() {
		return 1000;
	}

	@Override
	public View getView() {
		return view;
	}

}
