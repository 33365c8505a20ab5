package com.dalvonix.reddit.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.StartTest;
import com.dalvonix.reddit.R;

import stub.PushStandIn;

/** The push connection: attached as anonymous after the start, as the user after login, anonymous after logout. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/** Waits until the app's one connection to the push stand-in is attached with a channel that starts so. */
	static void awaitAttached(final String prefix) {
		final PushStandIn push = Host.standIn().push;
		Host.await("attached as " + prefix, new Callable<Boolean>() {
			public Boolean call() {
				// Only a state with exactly one attached channel counts; none or several keep the
				// wait going.
				String ch = push.attachedChannels().size() == 1 ? push.attachedChannels().get(0) : null;
				return ch != null && ch.startsWith(prefix);
			}
		});
	}

	static String userChannel(String user) {
		return "ch_user.reddit.user." + Host.standIn().state.user(user).badditCookie + ".";
	}

	@Test
	public void attachedAnonymousThenAsTheUserAfterLoginThenAnonymousAfterLogout() {
		Activity main = Host.launch();
		awaitAttached("app.reddit");
		PushStandIn push = Host.standIn().push;
		assertEquals(Collections.singletonList("app.reddit"), push.attachedChannels());
		assertTrue(push.attachedUsers().isEmpty());

		Host.logIn("alice", "alice-pass");
		awaitAttached(userChannel("alice"));
		assertEquals(Collections.singleton("alice"), push.attachedUsers());

		// Logging out is done through the settings tab's button.
		main.findViewById(R.id.tab_setting).performClick();
		Host.idle();
		Host.tab(main, R.id.tab_setting).findViewById(R.id.btn_login_out).performClick();
		awaitAttached("app.reddit");
		assertEquals(Collections.singletonList("app.reddit"), push.attachedChannels());
		assertTrue(push.attachedUsers().isEmpty());
	}

	@Test
	public void aBrokenConnectionIsReconnectedAndAttachedAgainAsTheUserWithItsSubscriptions() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		awaitAttached(userChannel("alice"));
		StartTest.boardRows(main);
		ListView boards = (ListView) Host.tab(main, R.id.tab_boards).findViewById(R.id.mainlist);
		// Clicks the first board row with no view and id 0, which opens its story list and
		// subscribes to its channel.
		boards.performItemClick(null, boards.getHeaderViewsCount(), 0);
		Host.next();
		awaitSubscribed("app.reddit.subreddit.diggjoke");
		PushStandIn push = Host.standIn().push;
		// Dropping every connection leaves no attached channel, so the attach and subscription
		// seen afterwards come from the app reconnecting on its own.
		push.closeAll();
		assertTrue(push.attachedChannels().isEmpty());
		// Baddit.reConnect: the read fails, a tick write fails, then connect() again with version, auth and attach
		awaitAttached(userChannel("alice"));
		assertEquals(Collections.singleton("alice"), push.attachedUsers());
		awaitSubscribed("app.reddit.subreddit.diggjoke");
	}

	/**
	 * Polls until the channel has exactly one subscriber, the app's own connection.
	 */
	static void awaitSubscribed(final String channel) {
		Host.await(channel + " subscribed", new Callable<Boolean>() {
			public Boolean call() {
				return Host.standIn().push.subscribers(channel) == 1;
			}
		});
	}
}
