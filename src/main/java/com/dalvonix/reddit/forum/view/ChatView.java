/*
 * Shows one chat entry inside a layout inflated from chat_item: a time separator, a message from
 * another user on the left, or the user's own message on the right. show picks the case from the
 * message's chat type, toggles which parts are visible, and hands the message to content, which
 * renders its first item as text, a picture or a location map. The map WebView loads its local
 * page once in the constructor and is refilled per message through a script bridge. Because each
 * call sets visibility and click listeners again, one ChatView can be reused for different
 * messages.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.MapViewActivity;
import com.dalvonix.reddit.activity.ViewPictureActivity;
import com.dalvonix.reddit.chat.bean.ChatMessage;
import com.dalvonix.reddit.forum.UserOtherCenterActivity;
import com.dalvonix.reddit.powermenu.ActionItem;
import com.dalvonix.reddit.powermenu.CommentPowerMenu;
import com.dalvonix.util.ImageDownloader;

import java.util.ArrayList;

public class ChatView extends RelativeLayout {

	private ImageView other_icon;
	private TextView other_name;
	private ImageView me_icon;
	private TextView me_name;
	private TextView content;
	private TextView create_time;
	private ImageView pic;
	private FrameLayout chat_content;
	private View other_user_info;
	private View me_user_info;
	private WebView locationMap;
	private Context context;

	public ChatView(Context context) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.chat_item, null);
		addView(view);

		other_icon = (ImageView) findViewById(R.id.other_icon);
		other_name = (TextView) findViewById(R.id.other_name);
		me_icon = (ImageView) findViewById(R.id.me_icon);
		me_name = (TextView) findViewById(R.id.me_name);
		content = (TextView) findViewById(R.id.text_content);
		create_time = (TextView) findViewById(R.id.create_time);
		pic = (ImageView) findViewById(R.id.pic_content);
		chat_content = (FrameLayout) findViewById(R.id.chat_content);
		other_user_info = findViewById(R.id.other_user_info);
		me_user_info = findViewById(R.id.me_user_info);
		locationMap = (WebView) findViewById(R.id.locationMap);
		// Script is turned on for the local map page, and a plain WebViewClient keeps page loads
		// inside this view instead of handing them to a browser.
		locationMap.getSettings().setJavaScriptEnabled(true);
		locationMap.setWebViewClient(new WebViewClient());
		locationMap.loadUrl("file:///android_asset/map/android-map-small.html");
		locationMap.setClickable(false);
	}

	public void show(ChatMessage chatItem) {
		switch (chatItem.getChatType()) {
		// Type -1 is a time separator: every message part is hidden and only the time is shown.
		case -1:
			DalvonixApp app = (DalvonixApp) context.getApplicationContext();
			other_user_info.setVisibility(View.GONE);
			me_user_info.setVisibility(View.GONE);
			chat_content.setVisibility(View.GONE);

			create_time.setVisibility(View.VISIBLE);
			create_time.setText(app.getTimeAgo(chatItem.getCreate_utc()));
			break;
		// Type 0 is another user's message, shown in the left bubble with that user's name and
		// icon.
		case 0:
			other_user_info.setVisibility(View.VISIBLE);
			chat_content.setVisibility(View.VISIBLE);
			chat_content.setBackgroundResource(R.drawable.chat_left);
			me_user_info.setVisibility(View.GONE);
			create_time.setVisibility(View.GONE);

			fillUserInfo(chatItem, other_icon, other_name);
			content(chatItem);
			break;
		// Type 1 is the user's own message, shown in the right bubble with the user's own info.
		case 1:
			other_user_info.setVisibility(View.GONE);
			chat_content.setVisibility(View.VISIBLE);
			chat_content.setBackgroundResource(R.drawable.chat_right);
			me_user_info.setVisibility(View.VISIBLE);
			create_time.setVisibility(View.GONE);

			fillUserInfo(chatItem, me_icon, me_name);
			content(chatItem);
			break;
		// Any other type changes nothing, so a reused view keeps whatever it showed before.
		default:
			break;
		}

	}

	private void content(final ChatMessage chatItem) {
		ArrayList<ChatMessage.Item> items = chatItem.getItems();
		// Only the first item is shown; an empty list throws here.
		final ChatMessage.Item item = items.get(0);
		String type = item.getType();
		if ("text".equals(type)) {
			content.setVisibility(View.VISIBLE);
			pic.setVisibility(View.GONE);
			locationMap.setVisibility(View.GONE);
			content.setText(Emoji.getInstance(context).addSmileySpans(item.getText(), (int)content.getTextSize()));
			// Clears a map click listener left from an earlier message when this view is reused.
			chat_content.setOnClickListener(null);
		} else if ("picture".equals(type)) {
			content.setVisibility(View.GONE);
			pic.setVisibility(View.VISIBLE);
			locationMap.setVisibility(View.GONE);
			ImageDownloader.download(item.getUrl(), pic, "s60-c", false, null);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ViewPictureActivity.class);
					Bundle bundle = new Bundle();
					// The picture screen gets a list holding only this URL under "thumbnail" and
					// starts at index 0.
					bundle.putInt("index", 0);
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(item.getUrl());
					bundle.putStringArrayList("thumbnail", urls);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			chat_content.setOnClickListener(null);
		} else if ("location".equals(type)) {
			pic.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			locationMap.setVisibility(View.VISIBLE);
			// Exposes this item to the map page's script under the name "android"; the reload
			// makes the page run again with the newly added object.
			locationMap.addJavascriptInterface(item, "android");
			locationMap.reload();
			// Tapping the bubble opens the full map at the item's latitude and longitude.
			chat_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MapViewActivity.class);
					intent.putExtra("latitude", item.getLatitude());
					intent.putExtra("longitude", item.getLongitude());
					context.startActivity(intent);
				}
			});
		}
	}

	private void fillUserInfo(ChatMessage chatItem, final ImageView iconView,
			final TextView nameView) {
		// The default avatar is set when the download starts, is cancelled or fails, so a reused
		// view does not keep the previous user's icon while loading.
		ImageDownloader.download(chatItem.getUp_icon(), iconView, "s50-c",
				true, new ImageDownloader.CallBack() {

					@Override
					public void onDownloadStatusChange(ImageDownloader.Status status) {
						switch (status) {
						case start:
						case cancel:
						case faild:
							iconView.setImageResource(R.drawable.default_user_icon);
							break;

						default:
							break;
						}
					}

					@Override
					public void downloadProgress(float schedule) {

					}
				});
		// Each bind sets a new listener holding this message, so a tap acts on the current author.
		iconView.setOnClickListener(new IconClickListener(chatItem));
		nameView.setText(chatItem.getAuthor());
	}
	/**
	 * Popup for an avatar tap, offering two actions on the message's author.
	 */
	class IconClickListener implements View.OnClickListener {
		final ChatMessage chatItem;
		
		
		IconClickListener(ChatMessage chatItem){
			this.chatItem = chatItem;
		}

		@Override
		public void onClick(View v) {
			final CommentPowerMenu postMenu = new CommentPowerMenu(ChatView.this);
			final DalvonixApp app = (DalvonixApp) context.getApplicationContext();
            final ActionItem banned = new ActionItem();
            banned.setTitle(app.getString(R.string.banned));
            banned.setIcon(R.drawable.delete);
            banned.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Adds the author to the application's maskNames and closes the menu.
                    	app.maskNames.add(chatItem.getAuthor());
                    	postMenu.dismiss();
                    }
            });
            postMenu.addActionItem(banned);
			final ActionItem viewUser = new ActionItem();
			viewUser.setTitle(chatItem.getAuthor());
			viewUser.setIconPath(chatItem.getUp_icon());
			viewUser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the author's profile screen, passing the name under "user", then
					// closes the menu.
					Intent i = new Intent(context,UserOtherCenterActivity.class);
					i.putExtra("user", chatItem.getAuthor());
					context.startActivity(i);
					postMenu.dismiss();
				}
			});
			postMenu.addActionItem(viewUser);

			postMenu.show();
		}
	}
}
