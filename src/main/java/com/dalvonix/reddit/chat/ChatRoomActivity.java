/*
 * Runs the live chat screen for the current board. onCreate builds the list and input bar, then
 * calls start at once unless canStartLoginForResult(1) returns true, in which case start waits for
 * onActivityResult with request code 1. start registers this activity as push, request and
 * response listener, subscribes to the board's chat and asks for its history. History replies and
 * pushed messages both go through handleChat, which builds a ChatMessage on the UI thread and
 * appends it to chatItems for chatAdapter. Outgoing text is wrapped by makeTextItem and
 * makeMessage and rate-limited by postInterval using lastPostTime.
 */
package com.dalvonix.reddit.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.BadditSDK;
import com.dalvonix.baddit.util.BLog;
import com.dalvonix.bean.Pic;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.chat.bean.ChatMessage;
import com.dalvonix.reddit.powermenu.ActionItem;
import com.dalvonix.reddit.powermenu.CommentPowerMenu;
import com.dalvonix.util.ImageUtil;
import com.dalvonix.util.PickPhoto;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class ChatRoomActivity extends AbstractRedditListActivity implements
		BadditSDK.PushListener, BadditSDK.RequestListener, BadditSDK.ResponseListener {
	/**
	 * Rows for chatAdapter, including time separator entries; the shown code changes it only on
	 * the UI thread, since handleChat posts through runOnUiThread.
	 */
	private final ArrayList<ChatMessage> chatItems = new ArrayList<ChatMessage>();
	private ChatListAdapter chatAdapter;
	private EditText editText;
	/**
	 * Board key taken from app.currBoard in start; it stays null if start has not run, and
	 * onDestroy still passes it to unSubBoardChat.
	 */
	String sr = null;
	/**
	 * Time of the last send in milliseconds; 0 means nothing has been sent yet, which postInterval
	 * treats as allowed.
	 */
	private long lastPostTime;
	/**
	 * Arrival time of the last shown message, 0 until the first one, used to decide when to insert
	 * a time separator.
	 */
	private long lastRecevieChatTime = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_room);
		initView();
		if (!canStartLoginForResult(1)) {
			start();
		}
	}

	private void start() {
		app.getBaddit().addPushListener(this);
		app.getBaddit().addRequestListener(this);
		app.getBaddit().addResponseListener(this);
		sr = app.currBoard.sr();
		app.subBoardChat(sr);
		app.requestChatHistory(sr);
	}

	void handleChat(final JSONObject jsonMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChatMessage cm = new ChatMessage();
				cm.parseJson(jsonMessage);

				// Messages from authors in app.maskNames are dropped without touching
				// lastRecevieChatTime or the list.
				if (!app.maskNames.contains(cm.getAuthor())) {

					// 距上一条消息超过30秒时插入时间条目
					if (lastRecevieChatTime != 0
							&& System.currentTimeMillis()
									- lastRecevieChatTime > 30 * 1000) {
						// The gap is measured by arrival time on this device, not by the message's
						// create_utc, so a history batch arriving at once gets no separators
						// between entries; a message arriving 45 s after the previous one gets a
						// chatType -1 row before it.
						ChatMessage cmtime = new ChatMessage();
						cmtime.setChatType(-1);
						chatItems.add(cmtime);
					}
					lastRecevieChatTime = System.currentTimeMillis();
					// Own messages get chatType 1 and close the sending spinner that onClick
					// shows; others get chatType 0.
					if (app.isSelf(cm.getAuthor())) {
						hideLoadView();
						cm.setChatType(1);
					} else {
						cm.setChatType(0);
						showLoadViewAutoHide(R.string.loading);
					}
					chatItems.add(cm);
					chatAdapter.notifyDataSetChanged();
					mainList.setSelection(mainList.getAdapter().getCount() - 1);

				}

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_left:
			finish();
			break;
		case R.id.send_button:
			if (canStartLogin()) {
				return;
			}
			// At most one post per 10000 ms; the 10 in the toast is the same limit in seconds and
			// must change with it. The emoji button below uses the same check.
			if (!postInterval(10000L)) {
				tolMessage(getString(R.string.post_to_quick,
						Integer.valueOf(10)));
				return;
			}
			Editable editable = editText.getText();
			String text = editable.toString();
			if (Utils.isNull(text)) {
				tolMessage(R.string.post_is_null);
				return;
			}
			// The input is cleared and lastPostTime is set only after the message is handed to
			// app.boardChat; hideLoadView runs when this user's own message comes back through
			// handleChat.
			JSONObject message = makeMessage(makeTextItem(text));
			app.boardChat(sr, message);
			editText.setText(null);
			showLoadView(R.string.sending);
			lastPostTime = System.currentTimeMillis();
			break;
		case R.id.chat_function_button:
			if (canStartLogin()) {
				return;
			}
			if (!postInterval(10000L)) {
				tolMessage(getString(R.string.post_to_quick,
						Integer.valueOf(10)));
				return;
			}
			// 切换到emoji输入
			Emoji.getInstance(this).showKeyBoard(editText);
			break;
		default:
			break;
		}
	}

	boolean postInterval(long flyLimit) {
		// Allows a post when nothing has been sent yet or when more than flyLimit ms have passed;
		// with the 10000 ms limit, a send 4000 ms after the last one is refused.
		if (lastPostTime == 0
				|| System.currentTimeMillis() - lastPostTime > flyLimit) {
			return true;
		}
		return false;
	}

	@Override
	public void loadMoreData() {

	}

	@Override
	public void scrollWhere() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.maskNames.clear();
		unReceivePush();
		app.unSubBoardChat(sr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK closes the screen if the user is still not logged in;
		// only RESULT_OK results reach the request-code branches.
		if (resultCode != Activity.RESULT_OK) {
			if (!app.reddit.isLoggedin()) {
				finish();
			}
		} else if (requestCode == 3) {
			Uri selectedImageUri = data.getData();
			String path = selectedImageUri.getPath();
			if (!Utils.isNotNull(path) || !path.startsWith("/mnt")) {
				path = ImageUtil.getPathFromURI(this, selectedImageUri);
			}
		} else if (requestCode == 2) {
			String filename = PickPhoto.SD_CARD_TEMP_DIR;
		} else if (requestCode == 1) {
			// Request code 1 is the login requested by canStartLoginForResult in onCreate, so
			// start runs here only after it returns RESULT_OK.
			start();
		}

	}

	private void initView() {
		setBackgroundColor();
		editText = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.send_button).setOnClickListener(this);
		findViewById(R.id.chat_function_button).setOnClickListener(this);
		initMainList();
		initNavigationBar(true, -1);
		setAppTitle(app.currBoard.title);
		// chatItems is handed to the adapter here; handleChat appends to chatItems and then calls
		// notifyDataSetChanged.
		chatAdapter = new ChatListAdapter(this, chatItems);
		mainList.setAdapter(chatAdapter);

	}

	private void startPostLocation() {
		showLoadView(R.string.sending);

		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Uses the network provider's cached last fix without asking for a new one, so when no fix
		// is cached the address_is_null toast is shown instead of sending.
		Location location = locationManager.getLastKnownLocation("network");
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			JSONObject message = makeMessage(makeLocationItem(latitude,
					longitude));
			app.boardChat(sr, message);
			lastPostTime = System.currentTimeMillis();
			editText.setText(null);
		} else {
			tolMessage(R.string.address_is_null);
		}
	}

	private void postMenu() {
		final CommentPowerMenu postMenu = new CommentPowerMenu(
				(LinearLayout) findViewById(R.id.edit_layout));
		// emoji
		ActionItem emoji = new ActionItem();
		emoji.setTitle(getString(R.string.emoji));
		emoji.setIcon(R.drawable.emoji);
		emoji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Emoji.getInstance(ChatRoomActivity.this).showKeyBoard(editText);
				postMenu.dismiss();
			}
		});
		postMenu.addActionItem(emoji);

		// photo
		ActionItem upImage = new ActionItem();
		upImage.setTitle(getString(R.string.photo));
		upImage.setIcon(R.drawable.ic_menu_gallery);
		upImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PickPhoto.launcherPicPhoto(ChatRoomActivity.this, 3);
				postMenu.dismiss();
			}
		});
		postMenu.addActionItem(upImage);

		// camera
		ActionItem camera = new ActionItem();
		camera.setTitle(getString(R.string.camera));
		camera.setIcon(R.drawable.ic_menu_camera);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PickPhoto.launcherTakePhoto(ChatRoomActivity.this, 2);
				postMenu.dismiss();
			}
		});
		postMenu.addActionItem(camera);

		// location
		ActionItem upLocation = new ActionItem();
		upLocation.setTitle(getString(R.string.location));
		upLocation.setIcon(R.drawable.ic_menu_location);
		upLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPostLocation();
				postMenu.dismiss();
			}
		});
		postMenu.addActionItem(upLocation);

		postMenu.show();

	}

	private JSONObject makeTextItem(String text) {
		JSONObject jsonItem = new JSONObject();
		jsonItem.put("type", "text");
		jsonItem.put("text", text);
		jsonItem.put("font", "");
		jsonItem.put("size", 12);
		jsonItem.put("align", "center");
		jsonItem.put("color", null);
		return jsonItem;
	}

	@SuppressWarnings("unused")
	private JSONObject makePicItem(Pic pic) {
		JSONObject jsonItem = new JSONObject();
		jsonItem.put("type", "picture");
		jsonItem.put("text", null);
		jsonItem.put("width", pic.getWidth());
		jsonItem.put("height", pic.getHeight());
		jsonItem.put("url", pic.url);
		return jsonItem;

	}

	private JSONObject makeLocationItem(double latitude, double longitude) {
		JSONObject jsonItem = new JSONObject();
		jsonItem.put("type", "location");
		jsonItem.put("longitude", longitude);
		jsonItem.put("latitude", latitude);
		return jsonItem;

	}

	/**
	 * Builds the envelope with type chat and data holding author, subreddit, up_icon, create_utc
	 * and the items array, the same shape handlePush reads from incoming chat. create_utc is the
	 * device clock in milliseconds.
	 */
	private JSONObject makeMessage(JSONObject... items) {
		JSONObject result = new JSONObject();
		result.put("type", "chat");
		JSONObject jsonData = new JSONObject();
		jsonData.put("author", app.reddit.getRedditUser().getUsername());
		jsonData.put("subreddit", sr);
		jsonData.put("up_icon", app.reddit.getRedditUser().getIcon());
		jsonData.put("create_utc", System.currentTimeMillis());
		JSONArray jsonItems = new JSONArray();
		for (JSONObject item : items) {
			jsonItems.add(item);
		}
		jsonData.put("items", jsonItems);
		result.put("data", jsonData);
		return result;
	}

	@Override
	public boolean handleResponse(JSONObject event) {
		String id = event.getString("id");
		JSONObject data = event.getJSONObject("data");

		// Only responses whose data holds chat_log are consumed. Each log entry's inner data is
		// tagged with the response id as its channel, as handlePush tags pushed messages, and is
		// replayed through handleChat in list order.
		if (data.containsKey("chat_log")) {
			JSONArray chat_logs = data.getJSONArray("chat_log");
			for (int i = 0; i < chat_logs.size(); i++) {
				JSONObject jdata = chat_logs.getJSONObject(i)
						.getJSONObject("data");
				jdata.put("channel", id);
				handleChat(jdata);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean handleRequest(JSONObject request) {
		return false;
	}

	@Override
	public boolean handlePush(JSONObject event) {
		BLog.i("handlePush");
		String channel = event.getString("channel");
		// Events on channel - are ignored and reported as not handled.
		if ("-".equals(channel)) {
			return false;
		}
		JSONObject message = event.getJSONObject("message");
		// Only messages of type chat are handled; their data is tagged with the channel before
		// handleChat parses it.
		String type = message.getString("type");
		if ("chat".equals(type)) {
			JSONObject data = message.getJSONObject("data");
			data.put("channel", channel);
			handleChat(data);
			return true;
		}
		return false;
	}
}
