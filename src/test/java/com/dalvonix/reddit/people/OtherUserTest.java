package com.dalvonix.reddit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.State;

/** Another user's center (UserOtherCenterActivity), here opened from a row of my followers. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {

	/** Logged in as alice: her followers' list (bob, who follows her in the seed data). */
	private static ListView myFollowers() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		main.findViewById(R.id.tab_user).performClick();
		Host.idle();
		Host.tab(main, R.id.tab_user).findViewById(R.id.followers).performClick();
		final ListView rows = (ListView) Host.next().findViewById(R.id.mainlist);
		Host.await("alice's followers", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() > 0;
			}
		});
		return rows;
	}

	/**
	 * Clicks the row at this position and returns the center it starts, once that center's
	 * user_name field is filled in.
	 */
	private static Activity openRow(ListView rows, int position) {
		rows.performItemClick(rows.getChildAt(position), position, position);
		final Activity center = Host.next();
		Host.await("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) center.findViewById(R.id.user_name)).getText().length() > 0;
			}
		});
		return center;
	}

	/**
	 * Clicks the user button and waits for its label to become buttonText: "Unfollow" after a
	 * follow, "Follow" after an unfollow.
	 */
	private static void tapAndAwait(Activity center, final String buttonText) {
		final Button button = (Button) center.findViewById(R.id.user_button);
		button.performClick();
		Host.await(buttonText, new Callable<Boolean>() {
			public Boolean call() {
				return button.getText().toString().equals(buttonText);
			}
		});
	}

	@Test
	public void anotherUsersCenterShowsTheProfileFollowsAndUnfollowsAndOpensTheirLists() {
		Activity bob = openRow(myFollowers(), 0);
		assertEquals("bob", bob.getIntent().getStringExtra("user"));
		List<String> texts = Host.texts(bob.getWindow().getDecorView());
		// bob follows alice in the seed data, so before the tap he has 0 followers and 1
		// following.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("bob", "Follow", "Visits:1", "0 followers", "1 following")));
		State state = Host.standIn().state;

		tapAndAwait(bob, "Unfollow");
		// Following bob makes alice's following list exactly [bob].
		assertEquals(Arrays.asList("bob"), state.following("alice"));
		// Default false here, so the assert passes only if the "result" extra is present and true.
		assertTrue(shadowOf(bob).getResultIntent().getBooleanExtra("result", false));
		tapAndAwait(bob, "Follow");
		assertTrue(state.following("alice").isEmpty());
		// Default true here, so the assert passes only if the extra is present and false.
		assertFalse(shadowOf(bob).getResultIntent().getBooleanExtra("result", true));

		bob.findViewById(R.id.posts_sub).performClick();
		Intent submitted = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("com.dalvonix.reddit.forum.StoriesMainActivity", submitted.getComponent().getClassName());
		assertEquals("bob", submitted.getStringExtra("user"));
		assertEquals("submitted", submitted.getStringExtra("urlKind"));
		bob.findViewById(R.id.posts_involved).performClick();
		assertEquals("involved", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("urlKind"));
	}

	@Test
	public void followingTwiceCountsOnce() {
		ListView rows = myFollowers();
		Activity first = openRow(rows, 0);
		Activity second = openRow(rows, 0);
		tapAndAwait(first, "Unfollow");
		// Both centers still show "Follow" when tapped, so each tap sends a follow; State must
		// still list alice once among bob's followers.
		tapAndAwait(second, "Unfollow");
		State state = Host.standIn().state;
		assertEquals(Arrays.asList("alice"), state.followers("bob"));
		int follows = 0;
		// Counts bob's messages with subject "following"; a duplicate notice would make the count
		// 2.
		for (State.Message m : state.messages("bob")) {
			follows += m.subject.equals("following") ? 1 : 0;
		}
		assertEquals(1, follows);
	}
}
