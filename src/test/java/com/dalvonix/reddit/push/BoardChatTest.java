package com.dalvonix.reddit.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.dalvonix.lib.emoji.EmojiSpan;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.chat.ChatRoomActivity;
import com.dalvonix.reddit.forum.LoginActivity;

import stub.PushClient;
import stub.PushStandIn;

/** The live board chat, opened from the story list's chat counter. */
@RunWith(RobolectricTestRunner.class)
public class BoardChatTest {
	/**
	 * Push channel of the diggjoke board's chat; BoardCountsTest also subscribes a client to it to
	 * move the chat count.
	 */
	static final String CHAT = "app.reddit.subredditchat.diggjoke";

	/** The Boards tab's first board (diggjoke) opened, then its dashboard's chat counter tapped. */
	static Activity openChat(Activity main) {
		// Waits for the dashboard's chat counter in the story list; tapping it must start the chat
		// room.
		Activity stories = BoardCountsTest.openDiggjoke(main);
		stories.findViewById(R.id.numChatLayout).performClick();
		Activity chat = Host.next();
		assertTrue(chat instanceof ChatRoomActivity);
		return chat;
	}

	/**
	 * Polls until the channel has exactly n subscribers, neither more nor fewer.
	 */
	static void awaitSubscribed(final String channel, final int n) {
		final PushStandIn push = Host.standIn().push;
		Host.await(n + " subscribers of " + channel, new Callable<Boolean>() {
			public Boolean call() {
				return push.subscribers(channel) == n;
			}
		});
	}

	/**
	 * With null text the box is left as it is, so whatever was typed or inserted, such as a
	 * smiley, is sent.
	 */
	static void send(Activity chat, CharSequence text) {
		if (text != null) {
			((EditText) chat.findViewById(R.id.edit_text)).setText(text);
		}
		chat.findViewById(R.id.send_button).performClick();
	}

	/**
	 * Waits until text is in the list, then returns all its texts; rows appear in list order,
	 * author and message each as a separate entry.
	 */
	static List<String> awaitShown(Activity chat, final String text) {
		final ListView list = (ListView) chat.findViewById(R.id.mainlist);
		Host.await(text + " in the chat", new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(list).contains(text);
			}
		});
		return Host.texts(list);
	}

	/**
	 * Builds the payload by joining strings, so author and text must not contain quotes or
	 * backslashes; create_utc is in milliseconds.
	 */
	static JSONObject chat(String author, String text) {
		return JSONObject.parseObject("{\"type\":\"chat\",\"data\":{\"author\":\"" + author + "\",\"subreddit\":\"diggjoke\","
				+ "\"create_utc\":" + System.currentTimeMillis() + ",\"items\":[{\"type\":\"text\",\"text\":\"" + text + "\"}]}}");
	}

	@Test
	public void asksForLoginThenShowsTheLogAndATextReachesTheSenderAndASecondClientAndASecondWithin10sIsRefused() throws Exception {
		Activity main = Host.launch();
		PushClient bob = PushClient.connect(Host.standIn().pushPort());
		bob.attach("app.reddit");
		bob.broadcast(CHAT, chat("bob", "first line"));
		bob.broadcast(CHAT, chat("carol", "second line"));
		Host.await("the chat log", new Callable<Boolean>() {
			public Boolean call() {
				return Host.standIn().push.chatMessages(CHAT).size() == 2;
			}
		});
		Activity chat = openChat(main);
		// Without a login, opening the room starts the login screen for result and leaves the
		// channel with no subscriber.
		ShadowActivity.IntentForResult login = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(0, Host.standIn().push.subscribers(CHAT));
		Host.logIn("alice", "alice-pass"); // what the login screen does, which then closes with OK
		shadowOf(chat).receiveResult(login.intent, Activity.RESULT_OK, null);
		awaitSubscribed(CHAT, 1);
		List<String> log = awaitShown(chat, "second line");
		// Both other users' lines show as author then text, oldest first.
		assertEquals(Arrays.asList("bob", "first line", "carol", "second line"), log);
		// Bob subscribes now so he receives the message alice sends next.
		bob.subscribe(CHAT);

		send(chat, "hello board");
		List<String> shown = awaitShown(chat, "hello board");
		// For alice's own message her name comes right after the text in the list.
		assertEquals("alice", shown.get(shown.indexOf("hello board") + 1));
		// Waits up to 5000 ms for a chat push on the channel.
		JSONObject got = bob.nextPush(CHAT, "chat", 5000);
		assertNotNull(got);
		JSONObject data = got.getJSONObject("message").getJSONObject("data");
		assertEquals("alice", data.getString("author"));
		assertEquals("hello board", data.getJSONArray("items").getJSONObject(0).getString("text"));

		send(chat, "too soon");
		assertEquals(chat.getString(R.string.post_to_quick, 10), ShadowToast.getTextOfLatestToast());
		assertEquals("too soon", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
		assertEquals(3, Host.standIn().push.chatMessages(CHAT).size());
		bob.close();
	}

	@Test
	public void theEmojiKeyboardPutsASmileyIntoTheMessage() throws Exception {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity chat = openChat(main);
		awaitSubscribed(CHAT, 1);
		// The function button opens the emoji keyboard as a popup; the first smiley's tag is the
		// code it inserts.
		chat.findViewById(R.id.chat_function_button).performClick();
		Host.idle();
		PopupWindow keyboard = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(keyboard.isShowing());
		View smiley = keyboard.getContentView().findViewById(R.id.emoji_0);
		String code = (String) smiley.getTag();
		smiley.performClick();
		EditText edit = (EditText) chat.findViewById(R.id.edit_text);
		assertEquals(code, edit.getText().toString());
		send(chat, null);
		Host.await("the smiley sent", new Callable<Boolean>() {
			public Boolean call() {
				return Host.standIn().push.chatMessages(CHAT).size() == 1;
			}
		});
		assertEquals(code, Host.standIn().push.chatMessages(CHAT).get(0).getJSONObject("data").getJSONArray("items")
				.getJSONObject(0).getString("text"));
		awaitShown(chat, code);
		ListView list = (ListView) chat.findViewById(R.id.mainlist);
		TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.text_content);
		// The received message is drawn with one EmojiSpan over its code.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, code.length(), EmojiSpan.class).length);
	}

	@Test
	public void aMutedAuthorsMessagesAreHidden() throws Exception {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity chat = openChat(main);
		awaitSubscribed(CHAT, 1);
		PushClient other = PushClient.connect(Host.standIn().pushPort());
		other.attach("app.reddit");
		other.broadcast(CHAT, chat("bob", "hi from bob"));
		awaitShown(chat, "hi from bob");
		ListView list = (ListView) chat.findViewById(R.id.mainlist);
		// Tapping the author icon of bob's row opens a popup menu whose first item is the banned
		// string.
		list.getChildAt(0).findViewById(R.id.other_icon).performClick();
		PopupWindow menu = shadowOf(Host.app()).getLatestPopupWindow();
		List<String> items = Host.texts(menu.getContentView());
		assertEquals(items.toString(), chat.getString(R.string.banned), items.get(0));
		clickText(menu.getContentView(), chat.getString(R.string.banned));
		assertFalse(menu.isShowing());
		other.broadcast(CHAT, chat("bob", "bob again"));
		other.broadcast(CHAT, chat("carol", "carol here"));
		// Waiting for carol's later message gives bob's second message time to arrive before the
		// test checks that it is hidden; bob's earlier message stays in the list.
		List<String> shown = awaitShown(chat, "carol here");
		assertFalse(shown.toString(), shown.contains("bob again"));
		assertTrue(shown.toString(), shown.contains("hi from bob"));
		other.close();
	}

	/** Clicks the clickable view that holds a text (a power menu's item). */
	static void clickText(View root, String text) {
		View v = find(root, text);
		while (v != null && !v.isClickable()) {
			v = (View) v.getParent();
		}
		assertNotNull(text, v);
		v.performClick();
		Host.idle();
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly; returns null when
	 * none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
