/*
 * Checks three push banners shown to a logged-in author over a board's story list: a reply to her
 * story, a vote on it and a new follower. Each event is made directly on the server State. Its
 * banner is then found by its string resource text and tapped. tapped() clicks it, runs pending
 * work and returns the next Intent the app started. That Intent must open CommentsActivity by
 * story id for a reply or a vote, or UserOtherCenterActivity for a follower.
 */
package com.dalvonix.reddit.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.CommentsActivity;
import com.dalvonix.reddit.forum.UserOtherCenterActivity;

import stub.State;

/** User banners by push (AWMessage): a reply to my story, a vote on it and a new follower, on the screen I am on. */
@RunWith(RobolectricTestRunner.class)
public class UserBannersTest {

	/**
	 * Returns null if the click started no activity, so the class-name checks after it fail at
	 * once.
	 */
	static Intent tapped(View banner) {
		banner.performClick();
		Host.idle();
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	@Test
	public void aReplyAVoteAndAFollowerShowTheirBannersAndOpenTheStoryOrTheUser() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		// Events are made only after the push side lists alice as attached, so her banners have a
		// listener.
		Host.await("attached as alice", new Callable<Boolean>() {
			public Boolean call() {
				return Host.standIn().push.attachedUsers().contains("alice");
			}
		});
		Activity stories = BoardCountsTest.openDiggjoke(main);
		State state = Host.standIn().state;
		State.Story story = NewCommentTest.alicesStory();

		state.comment("helper", story.name(), "Nice one!");
		View reply = NewCommentTest.awaitBanner(stories.getString(R.string.comment_who, "helper"));
		// A reply banner holds exactly two texts, in order: who replied, then the comment body.
		assertEquals(Arrays.asList(stories.getString(R.string.comment_who, "helper"), "Nice one!"), Host.texts(reply));
		Intent open = tapped(reply);
		assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(story.id, open.getStringExtra("id"));

		state.vote("helper", story.name(), 1);
		View vote = NewCommentTest.awaitBanner(stories.getString(R.string.vote_who, "helper"));
		open = tapped(vote);
		assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(story.id, open.getStringExtra("id"));

		// Following adds helper as a follower of alice; the banner names the follower, and tapping
		// it opens that user's center with the user extra.
		state.follow("helper", "alice", true);
		View follower = NewCommentTest.awaitBanner(stories.getString(R.string.follow_who, "helper"));
		open = tapped(follower);
		assertEquals(UserOtherCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("helper", open.getStringExtra("user"));
	}
}
