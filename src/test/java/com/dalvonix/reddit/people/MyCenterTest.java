/*
 * Walks the Me tab. Before login it starts LoginActivity for request 1. After logging in and
 * delivering RESULT_OK, it shows the profile, the counts and the recent visitor. Its shortcuts
 * then start the follower lists and the user's story lists, with the extras asserted here.
 * clicked() pairs each click with the next intent recorded on the application, so earlier recorded
 * starts are cleared first.
 */
package com.dalvonix.reddit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The Me tab (UserMyCenterActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

	/**
	 * Clicks the view, idles so the start gets recorded, and returns the next intent the
	 * application shadow recorded, which is null if nothing is queued.
	 */
	private static Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.idle();
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	@Test
	public void meTabAsksForLoginThenShowsMyProfileAndVisitorsAndOpensMyLists() {
		Activity main = Host.launch();
		main.findViewById(R.id.tab_user).performClick();
		Host.idle();
		Activity me = Host.tab(main, R.id.tab_user);
		ShadowActivity.IntentForResult login = shadowOf(me).getNextStartedActivityForResult();
		assertEquals("com.dalvonix.reddit.forum.LoginActivity", login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
		// Clears the recorded login start so that clicked() below sees only the intents its own
		// clicks start.
		shadowOf(Host.app()).clearNextStartedActivities();

		// bob's visit to alice is recorded before she logs in, giving the "1 recent visitors" and
		// "bob" texts.
		Host.standIn().state.visit("bob", "alice");
		Host.logIn("alice", "alice-pass");
		shadowOf(me).receiveResult(login.intent, Activity.RESULT_OK, null);
		Host.idle();
		List<String> texts = Host.texts(me.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("alice", "Telling jokes since 1999", "Edit profile",
				"1 followers", "0 following", "1 recent visitors", "bob")));

		Intent followers = clicked(me, R.id.followers);
		assertEquals("com.dalvonix.reddit.forum.FollowerListActivity", followers.getComponent().getClassName());
		assertEquals("alice", followers.getStringExtra("user"));
		assertEquals("follower", followers.getStringExtra("tag"));
		assertEquals("following", clicked(me, R.id.following).getStringExtra("tag"));
		// Each of the four post shortcuts must open StoriesMainActivity with view_type 2, the
		// user, and the urlKind at the same index in kinds.
		int[] lists = { R.id.posts_sub, R.id.posts_liked, R.id.posts_involved, R.id.posts_fav };
		String[] kinds = { "submitted", "liked", "involved", "saved" };
		for (int i = 0; i < lists.length; i++) {
			Intent list = clicked(me, lists[i]);
			assertEquals("com.dalvonix.reddit.forum.StoriesMainActivity", list.getComponent().getClassName());
			assertEquals(2, list.getIntExtra("view_type", 0));
			assertEquals("alice", list.getStringExtra("user"));
			assertEquals(kinds[i], list.getStringExtra("urlKind"));
		}
		me.findViewById(R.id.user_button).performClick(); // back from Edit profile, saved: the visitors show once
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Clears the edit screen's start so that Host.next below opens the visitor's center.
		shadowOf(Host.app()).clearNextStartedActivities();
		assertEquals(1, ((ViewGroup) me.findViewById(R.id.visterlayout1)).getChildCount());
		((ViewGroup) me.findViewById(R.id.visterlayout1)).getChildAt(0).performClick();
		Activity visitor = Host.next();
		assertEquals("bob", visitor.getIntent().getStringExtra("user"));
		// The visitor's center shows the user button, as another user's center does.
		assertEquals(View.VISIBLE, visitor.findViewById(R.id.user_button).getVisibility());
	}
}
