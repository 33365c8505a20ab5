/*
 * Drives the launcher's Boards tab under Robolectric and checks where each shortcut leads. A board
 * row, the combined list, friends' posts and help each open a stories activity, and the tests
 * assert its title, the listing path it requested and the stories it shows. The helpers wait until
 * the app's board list has loaded before reading the tab, because the tab's rows come from that
 * list. Activities started for a result are played back by hand: the test finishes the child, then
 * hands the child's recorded result code and intent to the activity that started it.
 */
package com.dalvonix.reddit.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.BoardsCustomizeActivity;
import com.dalvonix.reddit.forum.LoginActivity;
import com.dalvonix.reddit.forum.StoriesMainActivity;
import com.dalvonix.reddit.stories.StoryListTest;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The Boards tab's shortcuts and customizing which boards it shows. */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

	/**
	 * Returns the launcher's Boards tab only after the app's boards list holds at least one entry,
	 * so callers never read or click a tab that is still empty.
	 */
	private static Activity boardsTab(Activity main) {
		Host.await("the board rows", new Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		return Host.tab(main, R.id.tab_boards);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.nv_title)).getText().toString();
	}

	/**
	 * Visible texts of the Boards tab's main list, read after the same wait; the later asserts
	 * treat these texts as the board rows shown.
	 */
	private static List<String> boardRows(Activity main) {
		return Host.texts(boardsTab(main).findViewById(R.id.mainlist));
	}

	/** Back from an activity started for a result: it finishes and its result reaches the one that started it. */
	private static void back(Activity from, Intent started, Activity to) {
		// Finishing first lets the child record its final result, and idling runs the pending work
		// before the shadow's result code and intent are read.
		from.finish();
		Host.idle();
		ShadowActivity done = shadowOf(from);
		shadowOf(to).receiveResult(started, done.getResultCode(), done.getResultIntent());
		// A second idle lets the receiving activity finish handling the result before the caller
		// asserts on it.
		Host.idle();
	}

	@Test
	public void aBoardRowOpensThatBoardsStories() {
		Activity stories = StoryListTest.openBoard(Host.launch(), "Pictures");
		assertEquals(StoriesMainActivity.class, stories.getClass());
		assertEquals("Pictures", title(stories));
		assertEquals(Arrays.asList("Sunset over the bay"), StoryListTest.shown(stories));
	}

	@Test
	public void combinedListsTheShownBoardsTogether() {
		Activity main = Host.launch();
		boardsTab(main).findViewById(R.id.combined).performClick();
		Activity stories = StoryListTest.loaded(Host.next());
		assertEquals(main.getString(R.string.combined), title(stories));
		// The combined listing joins the shown boards' paths with '+' and asks for 24 stories, the
		// same limit the friends listing uses.
		assertEquals("/r/diggjoke+pics+talk+af_a_reddit_en/hot/.json?limit=24", StoryListTest.lastListing());
		assertEquals(6, StoryListTest.shown(stories).size());
		assertEquals("Why did the developer go broke? Because he used up all his cache.", StoryListTest.shown(stories).get(0));
	}

	@Test
	public void customizingFromTheCombinedListComesBackToIt() {
		Activity main = Host.launch();
		boardsTab(main).findViewById(R.id.combined).performClick();
		Activity stories = StoryListTest.loaded(Host.next());
		// On the combined list, nv_right starts the customize screen; the test confirms it is
		// BoardsCustomizeActivity before opening it.
		stories.findViewById(R.id.nv_right).performClick();
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(BoardsCustomizeActivity.class.getName(), started.getComponent().getClassName());
		Activity customize = Host.open(started);
		customize.findViewById(R.id.nv_left).performClick();
		back(customize, started, stories);
		// Coming back with nv_left must keep the combined list open with its 6 stories still
		// shown.
		assertFalse(stories.isFinishing());
		assertEquals(6, StoryListTest.shown(stories).size());
	}

	@Test
	public void friendsPostsAsksForLoginFirst() {
		Activity main = Host.launch();
		boardsTab(main).findViewById(R.id.posts_friends).performClick();
		// Without a login the shortcut only starts LoginActivity; the second click, after
		// Host.logIn, reaches the friends listing.
		assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		Host.logIn("bob", "bob-pass");
		boardsTab(main).findViewById(R.id.posts_friends).performClick();
		Activity stories = StoryListTest.loaded(Host.next());
		assertEquals(main.getString(R.string.posts_friends), title(stories));
		assertEquals("/r/friends/.json?limit=24", StoryListTest.lastListing());
		assertEquals(Arrays.asList("Why did the developer go broke? Because he used up all his cache.",
				"There are 10 kinds of people: those who read binary and those who don't.", "Welcome to Talk. Say hello!"),
				StoryListTest.shown(stories));
	}

	@Test
	public void helpOpensTheQuestionBoardWithoutDashboard() {
		Activity main = Host.launch();
		boardsTab(main).findViewById(R.id.help_faq).performClick();
		Activity stories = StoryListTest.loaded(Host.next());
		assertEquals(main.getString(R.string.help_user_str), title(stories));
		assertEquals(Arrays.asList("How do I post a picture? Open a board and tap the pencil."), StoryListTest.shown(stories));
		// Zero header views is how the test checks that the help list is shown without the
		// dashboard.
		assertEquals(0, StoryListTest.list(stories).getHeaderViewsCount());
	}

	@Test
	public void aHiddenBoardLeavesTheBoardsTabAndStaysHiddenAfterARestart() {
		Host.restart(); // a fresh process: the local DB of this app, not the one an earlier test opened
		Host.standIn().state.addBoard("chess", "Chess", "bob").boardType = "0"; // neither forced nor new: the user's choice
		Activity main = Host.launch();
		Activity boards = boardsTab(main);
		boards.findViewById(R.id.customBoards).performClick();
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		final Activity customize = Host.open(started);
		Host.await("the boards to customize", new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(customize.findViewById(R.id.mainlist)).contains("Chess");
			}
		});
		ListView list = (ListView) customize.findViewById(R.id.mainlist);
		// Only the rows currently laid out are searched; the wait above ensures the Chess row is
		// among them.
		for (int i = 0; i < list.getChildCount(); i++) {
			AWidgetIconTextFunctionView row = (AWidgetIconTextFunctionView) list.getChildAt(i);
			if (row.title.getText().toString().equals("Chess")) {
				// The row's action reads unfollow while the board is shown and flips to follow
				// once clicked, which hides the board.
				assertEquals(main.getString(R.string.btn_unfollow), row.action.getText().toString());
				row.action.performClick();
				assertEquals(main.getString(R.string.btn_follow), row.action.getText().toString());
			}
		}
		customize.findViewById(R.id.nv_left).performClick();
		back(customize, started, boards);
		// After returning, the hidden board is gone while the seeded boards remain.
		List<String> rows = boardRows(main);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Dig Jokes", "Pictures", "Talk")));
		assertFalse(rows.toString(), rows.contains("Chess"));

		// A second restart and launch reload the board list from scratch, so Chess staying absent
		// shows the hidden state was stored, not just held in memory.
		Host.restart();
		main = Host.launch();
		rows = boardRows(main);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Dig Jokes", "Pictures", "Talk")));
		assertFalse(rows.toString(), rows.contains("Chess"));
	}
}
