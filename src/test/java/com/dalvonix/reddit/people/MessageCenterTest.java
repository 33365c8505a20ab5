package com.dalvonix.reddit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stub.State;

/** The Messages tab (MessageCenterActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	/**
	 * Returns the first story in State by this author, or null when there is none; the caller
	 * assumes one exists.
	 */
	private static State.Story storyOf(String author) {
		for (State.Story s : Host.standIn().state.stories()) {
			if (s.author.equals(author)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Returns the read flag of the message with this name in alice's State inbox; an unknown name
	 * fails the test, with that name as the message.
	 */
	private static boolean unread(String name) {
		for (State.Message m : Host.standIn().state.messages("alice")) {
			if (m.name().equals(name)) {
				return m.unread;
			}
		}
		throw new AssertionError(name);
	}

	/** Shows a list (inbox or unread) and waits for its rows; returns the list. */
	private static ListView show(Activity messages, int menuId, final int rows) {
		final ListView list = (ListView) messages.findViewById(R.id.mainlist);
		messages.findViewById(menuId).performClick();
		Host.await(rows + " messages", new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must match exactly, so a list still holding the other view's rows,
				// or not yet drawn, keeps the wait going.
				return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
			}
		});
		return list;
	}

	/**
	 * Returns the adapter position of the first message with this subject, or throws
	 * AssertionError with the subject if there is none.
	 */
	private static int position(ListView list, String subject) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((RedditMessage) list.getAdapter().getItem(i)).getSubject().equals(subject)) {
				return i;
			}
		}
		throw new AssertionError(subject);
	}

	@Test
	public void inboxAndUnreadListTheMessagesAndAReplyOpensItsStoryMarkedReadAndAFollowingOpensTheFollower() {
		State state = Host.standIn().state;
		final State.Story story = storyOf("alice");
		state.comment("bob", story.name(), "Nice one, alice");
		state.follow("helper", "alice", true);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		main.findViewById(R.id.tab_message).performClick();
		Host.idle();
		Activity messages = Host.tab(main, R.id.tab_message);

		// Four messages are expected: the two seeded ones plus the reply and the follow notice
		// added above (the mark-all test sees 2 without this seeding).
		ListView list = show(messages, R.id.message_all, 4);
		List<String> texts = Host.texts(list);
		assertTrue(texts.toString(), texts.contains("Nice one, alice"));
		assertTrue(texts.toString(), texts.contains("helper  Someone follows you"));
		int reply = position(list, "post_reply");
		final String replyName = ((RedditMessage) list.getAdapter().getItem(reply)).getName();
		// The reply's inbox position is reused in the unread list, which relies on both lists
		// holding the same four messages in the same order.
		list = show(messages, R.id.message_unread, 4);

		list.performItemClick(list.getChildAt(reply), reply, reply);
		Intent story2 = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("com.dalvonix.reddit.forum.CommentsActivity", story2.getComponent().getClassName());
		// The comments screen opens on the story the reply was made on.
		assertEquals(story.id, story2.getStringExtra("id"));
		Host.await("the reply marked read", new Callable<Boolean>() {
			public Boolean call() {
				return !unread(replyName);
			}
		});
		// The adapter item is flagged read too, not only the State record.
		assertFalse(((RedditMessage) list.getAdapter().getItem(reply)).is_new());

		final int follow = position(list, "following");
		list.performItemClick(list.getChildAt(follow), follow, follow);
		assertEquals("helper", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("user"));
		final ListView shown = list;
		Host.await("the following message marked read", new Callable<Boolean>() {
			public Boolean call() {
				return !((RedditMessage) shown.getAdapter().getItem(follow)).is_new();
			}
		});
	}

	@Test
	public void theUnreadListEmptiesAfterMarkAll() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		main.findViewById(R.id.tab_message).performClick();
		Host.idle();
		final Activity messages = Host.tab(main, R.id.tab_message);
		show(messages, R.id.message_all, 2);
		show(messages, R.id.message_unread, 2);
		messages.findViewById(R.id.message_mark_all).performClick();
		Host.await("all marked read", new Callable<Boolean>() {
			public Boolean call() {
				// The mark_succ toast is the signal that the mark-all request has finished.
				return ShadowToast.showedToast(messages.getString(R.string.mark_succ));
			}
		});
		for (State.Message m : Host.standIn().state.messages("alice")) {
			assertFalse(m.unread);
		}
		messages.findViewById(R.id.message_unread).performClick();
		Host.await("the unread list loaded", new Callable<Boolean>() {
			public Boolean call() {
				// With nothing unread, the no_message toast shows that the unread request came
				// back empty.
				return ShadowToast.showedToast(messages.getString(R.string.no_message));
			}
		});
		assertEquals(0, ((ListView) messages.findViewById(R.id.mainlist)).getAdapter().getCount());
	}
}
