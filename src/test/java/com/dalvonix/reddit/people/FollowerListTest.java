package com.dalvonix.reddit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;

import stub.State;

/** Follower lists (FollowerListActivity) and the leaderboard (ShowTopFollowerActivity). */
@RunWith(RobolectricTestRunner.class)
public class FollowerListTest {

	/**
	 * Waits until the adapter holds at least atLeast items and at least one row is laid out,
	 * because the adapter can fill before the ListView draws any children.
	 */
	private static ListView rows(Activity list, final int atLeast) {
		final ListView rows = (ListView) list.findViewById(R.id.mainlist);
		Host.await(atLeast + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() >= atLeast && rows.getChildCount() > 0;
			}
		});
		return rows;
	}

	/**
	 * Logs in with the seed password pattern, user + "-pass", and returns the Me tab after
	 * switching to it.
	 */
	private static Activity meTab(String user) {
		Activity main = Host.launch();
		Host.logIn(user, user + "-pass");
		main.findViewById(R.id.tab_user).performClick();
		Host.idle();
		return Host.tab(main, R.id.tab_user);
	}

	@Test
	public void myFollowersListPagesAtItsEndAndARowOpensThatUser() {
		State state = Host.standIn().state;
		// Thirty added followers plus the one in the seed data give 31, more than one page of 24.
		for (int i = 0; i < 30; i++) {
			state.addUser("fan" + i, "fan-pass", null);
			state.follow("fan" + i, "alice", true);
		}
		meTab("alice").findViewById(R.id.followers).performClick();
		Activity list = Host.next();
		assertEquals("31 followers", ((TextView) list.findViewById(R.id.nv_title)).getText().toString());
		ListView rows = rows(list, 1);
		assertEquals(24, rows.getAdapter().getCount());
		// Scrolling to position 23, the last row of the first page, makes the list load the rest:
		// 24 + 7 = 31 items.
		rows.smoothScrollToPosition(23);
		rows(list, 31);
		assertEquals(31, rows.getAdapter().getCount());

		String name = Host.texts(rows.getChildAt(0)).get(0);
		// The position comes from getFirstVisiblePosition because after the scroll child 0 is no
		// longer adapter position 0.
		rows.performItemClick(rows.getChildAt(0), rows.getFirstVisiblePosition(), 0);
		ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(11, opened.requestCode);
		assertEquals("com.dalvonix.reddit.forum.UserOtherCenterActivity", opened.intent.getComponent().getClassName());
		assertEquals(name, opened.intent.getStringExtra("user"));
	}

	@Test
	public void unfollowingARowsUserFromMyFollowingListRemovesTheRow() {
		meTab("bob").findViewById(R.id.following).performClick();
		final Activity list = Host.next();
		final ListView rows = rows(list, 1);
		assertEquals("alice", Host.texts(rows.getChildAt(0)).get(0));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		final Activity alice = Host.open(opened.intent);
		Host.await("alice's profile", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) alice.findViewById(R.id.user_button)).getText().toString().equals("Unfollow");
			}
		});
		alice.findViewById(R.id.user_button).performClick();
		Host.await("unfollowed", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) alice.findViewById(R.id.user_button)).getText().toString().equals("Follow");
			}
		});
		// The unfollow is checked in State first; the row disappears only once the profile's
		// result is delivered back to the list.
		assertTrue(Host.standIn().state.following("bob").isEmpty());
		shadowOf(list).receiveResult(opened.intent, shadowOf(alice).getResultCode(), shadowOf(alice).getResultIntent());
		Host.idle();
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void theBoardsTabsLeaderboardListsTheMostFollowedAndARowOpensThatUser() {
		State state = Host.standIn().state;
		// bob now has two followers (helper and alice) and alice has one from the seed data, which
		// matches the order asserted below: bob first, alice second.
		state.follow("helper", "bob", true);
		state.follow("alice", "bob", true);
		Activity main = Host.launch();
		Host.logIn("helper", "helper-pass");
		Host.tab(main, R.id.tab_boards).findViewById(R.id.leaderboard).performClick();
		Activity board = Host.next();
		assertEquals("Leaderboard", ((TextView) board.findViewById(R.id.nv_title)).getText().toString());
		ListView rows = rows(board, 3);
		List<String> first = Host.texts(rows.getChildAt(0));
		assertEquals("bob", first.get(0));
		assertEquals("alice", Host.texts(rows.getChildAt(1)).get(0));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("alice", shadowOf(board).getNextStartedActivityForResult().intent.getStringExtra("user"));
	}
}
