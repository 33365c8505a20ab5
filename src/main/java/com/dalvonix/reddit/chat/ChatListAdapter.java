/*
 * Adapts a list of chat messages to ListView rows, one ChatView per message, reusing recycled rows
 * and filling each with the message at its position.
 */
package com.dalvonix.reddit.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.chat.bean.ChatMessage;
import com.dalvonix.reddit.forum.view.ChatView;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * The adapter holds the caller's list itself, so changes made to it show once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<ChatMessage> messages;
	private Context context;

	public ChatListAdapter(Context context, ArrayList<ChatMessage> messages) {
		this.messages = messages;
		this.context = context;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any non-null recycled row is cast to ChatView, so this adapter must only be handed back
		// views it created.
		if (convertView == null) {
			convertView = new ChatView(context);
		}
		ChatView cv = (ChatView) convertView;
		cv.show(messages.get(position));
		return convertView;
	}
}
