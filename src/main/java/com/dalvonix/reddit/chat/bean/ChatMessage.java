package com.dalvonix.reddit.chat.bean;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * One row of the board chat: a message as ChatRoomActivity.makeMessage sends it
 * (author, up_icon, create_utc in milliseconds, items), or, made with
 * nothing parsed, a time row. create_utc is kept in seconds.
 */
public class ChatMessage {
	private String author;
	private String up_icon;
	private long create_utc = System.currentTimeMillis() / 1000;
	private int chatType;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public void parseJson(JSONObject data) {
		author = data.getString("author");
		up_icon = data.getString("up_icon");
		if (data.containsKey("create_utc")) {
			create_utc = data.getLongValue("create_utc") / 1000;
		}
		items.clear();
		JSONArray jsonItems = data.getJSONArray("items");
		if (jsonItems != null) {
			for (int i = 0; i < jsonItems.size(); i++) {
				Item item = new Item();
				item.parseJson(jsonItems.getJSONObject(i));
				items.add(item);
			}
		}
	}

	public String getAuthor() {
		return author;
	}

	public String getUp_icon() {
		return up_icon;
	}

	/** In seconds. */
	public long getCreate_utc() {
		return create_utc;
	}

	/** -1 a time row, 0 someone else's message, 1 my own. */
	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	/** One part of a message: text, picture or location. The map page reads it as "android". */
	public static class Item {
		private String type;
		private String text;
		private String url;
		private double latitude;
		private double longitude;

		void parseJson(JSONObject item) {
			type = item.getString("type");
			text = item.getString("text");
			url = item.getString("url");
			latitude = item.getDoubleValue("latitude");
			longitude = item.getDoubleValue("longitude");
		}

		@JavascriptInterface
		public String getType() {
			return type;
		}

		@JavascriptInterface
		public String getText() {
			return text;
		}

		@JavascriptInterface
		public String getUrl() {
			return url;
		}

		@JavascriptInterface
		public double getLatitude() {
			return latitude;
		}

		@JavascriptInterface
		public double getLongitude() {
			return longitude;
		}
	}
}
