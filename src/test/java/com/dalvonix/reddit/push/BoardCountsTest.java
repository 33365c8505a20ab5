/*
 * Tests the online and chat counts on the diggjoke story list's dashboard, which follow the
 * subscriber counts of the board and chat push channels. A second PushClient subscribes to each
 * channel in turn and then closes, and the counts are polled after each step. BoardChatTest uses
 * this file's helper for opening diggjoke.
 */
package com.dalvonix.reddit.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.StoriesMainActivity;

import stub.PushClient;

/** Board counts by push: the story list's dashboard shows the online and chat counts the push server sends. */
@RunWith(RobolectricTestRunner.class)
public class BoardCountsTest {

	/** Taps the Boards tab's first row (diggjoke) and opens the story list it starts. */
	static Activity openDiggjoke(Activity main) {
		// The Boards tab is filled only once the app's board list is non-empty, so the row tap
		// waits for it.
		Host.await("the board rows", new Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		ListView list = (ListView) Host.tab(main, R.id.tab_boards).findViewById(R.id.mainlist);
		// The first board is at the position just after the list's header rows; its view is built
		// from the adapter for the click.
		int pos = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Activity stories = Host.next();
		assertEquals("diggjoke", Host.app().currBoard.sr());
		return (StoriesMainActivity) stories;
	}

	static void awaitCounts(final Activity stories, final String online, final String chat) {
		Host.await("online " + online + " chat " + chat, new Callable<Boolean>() {
			public Boolean call() {
				// The counter area's texts must be exactly the online count followed by the chat
				// count.
				return Host.texts(stories.findViewById(R.id.numChatLayout)).equals(Arrays.asList(online, chat));
			}
		});
	}

	@Test
	public void theDashboardShowsTheCountsAndTheyChangeWhenAnotherClientJoins() throws Exception {
		Activity stories = openDiggjoke(Host.launch());
		// The app's own subscription to the board channel makes the online count 1 before the
		// other client joins.
		BoardChatTest.awaitSubscribed("app.reddit.subreddit.diggjoke", 1);
		PushClient other = PushClient.connect(Host.standIn().pushPort());
		other.attach("app.reddit");
		other.subscribe("app.reddit.subreddit.diggjoke");
		awaitCounts(stories, "2", "0");
		other.subscribe(BoardChatTest.CHAT);
		awaitCounts(stories, "2", "1");
		other.close();
		// Closing the other client drops both its subscriptions, so the counts fall back to 1 and
		// 0.
		awaitCounts(stories, "1", "0");
	}
}
