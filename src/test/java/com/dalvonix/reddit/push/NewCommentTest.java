/*
 * Checks that a comment another user posts on the story open in CommentsActivity first appears as
 * a push banner, not in the list, and that tapping the banner adds it. alicesStory looks up the
 * seeded story on the server State. awaitBanner waits for the latest popup window to show a given
 * text and returns the banner child holding it. The test opens the story by id and waits for its
 * seeded comment and its push subscription before posting the new comment.
 */
package com.dalvonix.reddit.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.CommentsActivity;

import stub.State;

/** New comments by push: a comment another user posts on the story open in CommentsActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewCommentTest {

	/** The seed story of alice on diggjoke that bob already commented on. */
	static State.Story alicesStory() {
		// Matches on author and title prefix instead of a list index, so the seed order of
		// State.stories() does not matter; no match fails the test.
		for (State.Story s : Host.standIn().state.stories()) {
			if (s.author.equals("alice") && s.title.startsWith("Why did the developer")) {
				return s;
			}
		}
		throw new AssertionError("no seed story");
	}

	/** The banner window (AWMessage) once it shows an item with this text; its views. */
	static View awaitBanner(final String text) {
		Host.await("the banner " + text, new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow w = shadowOf(Host.app()).getLatestPopupWindow();
				return w != null && w.isShowing() && Host.texts(w.getContentView()).contains(text);
			}
		});
		// The banner item is the direct child of R.id.track whose texts include the text, so when
		// several items are stacked only the matching one is returned.
		ViewGroup track = (ViewGroup) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.track);
		for (int i = 0; i < track.getChildCount(); i++) {
			if (Host.texts(track.getChildAt(i)).contains(text)) {
				return track.getChildAt(i);
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void anotherUsersCommentShowsTheBannerAndTappingItAddsTheComment() {
		Host.launch();
		State.Story story = alicesStory();
		// the story page as the app opens it by id (AbstractAWActivity.viewStoryById)
		Activity comments = Host.open(new Intent(Host.app(), CommentsActivity.class).putExtra("id", story.id));
		final ListView list = (ListView) comments.findViewById(R.id.mainlist);
		Host.await("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(list).contains("Ha! Good one.");
			}
		});
		// The new comment is posted only once the topic app.reddit.post.<id> reports one
		// subscription, so the page is subscribed before the push is sent.
		BoardChatTest.awaitSubscribed("app.reddit.post." + story.id, 1);

		Host.standIn().state.comment("bob", story.name(), "Another one, please.");
		// The banner text is comment_new_num for a count of 1; until it is tapped, the new comment
		// must stay out of the list.
		View banner = awaitBanner(comments.getString(R.string.comment_new_num, 1));
		assertFalse(Host.texts(list).contains("Another one, please."));
		banner.performClick();
		Host.idle();
		List<String> texts = Host.texts(list);
		assertTrue(texts.toString(), texts.contains("Another one, please."));
		// Tapping the banner also closes its popup window.
		assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
	}
}
