/*
 * Tests a board's story list: its listing tabs, paging with after at the list end, the empty and
 * unreachable-server cases, and the Me tab's own lists. openBoard clicks a board row and returns
 * the list once loaded() sees that its isLoading flag is false. shown() reads Story items from the
 * adapter, and lastListing() takes the newest listing request the server State recorded. story()
 * and pages() seed stories with ages counted back from NOW. DashboardTest and StoryPagerTest reuse
 * these helpers.
 */
package com.dalvonix.reddit.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.State;

/** The story list (StoriesMainActivity): its tabs, paging, an empty board, reload, the Me tab's lists. */
@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

	/**
	 * Seconds since the epoch, fixed when the class loads; a seeded story is created at NOW minus
	 * its age, so an age of 3600 means an hour old.
	 */
	static final long NOW = System.currentTimeMillis() / 1000;

	/** Clicks the row of the board titled title on the Boards tab; returns the story list it opens, loaded. */
	public static Activity openBoard(Activity main, String title) {
		Activity boards = Host.tab(main, R.id.tab_boards);
		// The Boards tab's rows come from the app's boards list, so the loop below needs that list
		// filled first.
		Host.await("the board rows", new Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		ListView list = (ListView) boards.findViewById(R.id.mainlist);
		// Walks the adapter by position, which can include rows that are not a Board. The clicked
		// view is the child at i minus the first visible position, so it is only found when the
		// row is laid out.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Board && title.equals(((Board) item).title)) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				// Host.next() yields the activity the click started; it is returned only after its
				// first load ends.
				return loaded(Host.next());
			}
		}
		throw new AssertionError("no board row " + title);
	}

	/** The list once its story task has ended. */
	public static Activity loaded(final Activity stories) {
		Host.await("the stories", new Callable<Boolean>() {
			public Boolean call() {
				// The cast limits this to activities extending AbstractRedditListActivity;
				// StoryPagerTest also passes the story pager here.
				return !((AbstractRedditListActivity) stories).isLoading;
			}
		});
		return stories;
	}

	public static ListView list(Activity stories) {
		return (ListView) stories.findViewById(R.id.mainlist);
	}

	/** The texts of the stories the list shows, in order. */
	public static List<String> shown(Activity stories) {
		ListView list = list(stories);
		List<String> out = new ArrayList<String>();
		// Goes over every adapter item, not just the visible ones, and skips headers and any other
		// item that is not a Story.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Story) {
				out.add(((Story) list.getItemAtPosition(i)).getText());
			}
		}
		return out;
	}

	/** The path and query of the last story listing the app asked for. */
	public static String lastListing() {
		List<String> requests = Host.standIn().state.requests();
		// Scans from the newest request back and takes the first .json request that is not a
		// comments request. It drops everything before the first '/', leaving the path and query,
		// e.g. /r/quiz/hot/.json?limit=24. Returns null if there is none.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).contains(".json") && !requests.get(i).contains("/comments/")) {
				return requests.get(i).substring(requests.get(i).indexOf('/'));
			}
		}
		return null;
	}

	public static State.Story story(String sr, String author, String text, long ageSeconds) {
		// Each story gets a text post body and a creation time ageSeconds before NOW.
		return Host.standIn().state.addStory(sr, author, State.textPost(text), NOW - ageSeconds);
	}

	/** A board of 30 stories, "Story 01" the newest: a page and a part. */
	public static List<State.Story> pages() {
		Host.standIn().state.addBoard("pages", "Pages", "alice");
		List<State.Story> made = new ArrayList<State.Story>();
		for (int i = 1; i <= 30; i++) {
			// Story i is i minutes old, so Story 01 is the newest. At 24 per listing, the first
			// page holds Story 01 to Story 24 and the second the remaining six.
			made.add(story("pages", "bob", String.format("Story %02d", i), i * 60));
		}
		return made;
	}

	/** A finger drag up the list (a few moves at least: a drag, not a tap) until its last row is in view; SCROLL_STATE_IDLE comes with the lift. */
	static void scrollToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// At least three moves are always sent so the gesture is a drag. Moves continue 30 px
		// apart until the last position is visible, capped at 500. Each move is followed by an
		// idle so the list scrolls before the next check.
		for (int i = 0; i < 500 && (i < 3 || list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			t += 50;
			y -= 30;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			Host.idle();
		}
		t += 500;
		// The lift comes 500 ms after the last move and ends the gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Host.idle();
	}

	private static void tab(Activity stories, int id) {
		// The tab buttons are found through the list, so they live in its header views; the new
		// listing is awaited after the click.
		list(stories).findViewById(id).performClick();
		loaded(stories);
	}

	private static void timeTab(Activity stories, int id, int item) {
		list(stories).findViewById(id).performClick();
		// A time tab first opens a dialog of periods; the item at the given index is clicked, then
		// the listing it asks for is awaited.
		Host.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		loaded(stories);
	}

	@Test
	public void eachTabListsTheBoardsStoriesInItsOrder() {
		Host.standIn().state.addBoard("quiz", "Quiz", "alice");
		State.Story voted = story("quiz", "alice", "voted", 3600);
		State.Story plain = story("quiz", "bob", "plain", 5 * 3600);
		State.Story talked = story("quiz", "alice", "talked", 2 * 24 * 3600);
		State.Story fresh = story("quiz", "helper", "fresh", 600);
		State s = Host.standIn().state;
		s.vote("bob", voted.name(), 1);
		// Each of the three users downvotes fresh and comments on talked, leaving fresh at -3 and
		// talked with three comments; talked then gets one up and one down vote.
		for (String u : new String[] { "alice", "bob", "helper" }) {
			s.vote(u, fresh.name(), -1);
			s.comment(u, talked.name(), "a word from " + u);
		}
		s.vote("bob", talked.name(), 1);
		s.vote("helper", talked.name(), -1);
		Activity stories = openBoard(Host.launch(), "Quiz");
		List<String> hot = Arrays.asList("voted", "plain", "fresh", "talked");
		assertEquals(hot, shown(stories));
		assertEquals("/r/quiz/hot/.json?limit=24", lastListing());
		tab(stories, R.id.btn_new);
		// New is newest first: fresh at 10 minutes, voted at 1 h, plain at 5 h, talked at 2 days.
		assertEquals(Arrays.asList("fresh", "voted", "plain", "talked"), shown(stories));
		assertEquals("/r/quiz/new/.json?limit=24", lastListing());
		tab(stories, R.id.btn_controversial);
		assertEquals(Arrays.asList("talked", "fresh", "voted", "plain"), shown(stories));
		assertEquals("/r/quiz/controversial/.json?limit=24", lastListing());
		tab(stories, R.id.btn_random);
		assertEquals(hot, shown(stories));
		// The random tab asks for the board path with no sort segment, and the result comes back
		// in the hot order.
		assertEquals("/r/quiz/.json?limit=24", lastListing());
		timeTab(stories, R.id.btn_top, 0); // day
		// A day leaves out talked, two days old; the rest follow their scores: voted 1, plain 0,
		// fresh -3.
		assertEquals(Arrays.asList("voted", "plain", "fresh"), shown(stories));
		assertEquals("/r/quiz/top/.json?limit=24&t=day", lastListing());
		timeTab(stories, R.id.btn_topcommented, 1); // week
		// Over a week talked, with its three comments, comes first.
		assertEquals(Arrays.asList("talked", "fresh", "voted", "plain"), shown(stories));
		assertEquals("/r/quiz/topcommented/.json?limit=24&t=week", lastListing());
	}

	@Test
	public void pagesFollowWithAfterAtTheListEndUntilTheLastPage() {
		List<State.Story> made = pages();
		List<String> all = new ArrayList<String>();
		for (State.Story s : made) {
			all.add(s.title);
		}
		Activity stories = openBoard(Host.launch(), "Pages");
		// The first page shows the first 24 titles, requested without after.
		assertEquals(all.subList(0, 24), shown(stories));
		assertEquals("/r/pages/hot/.json?limit=24", lastListing());
		scrollToEnd(list(stories));
		loaded(stories);
		assertEquals(all, shown(stories));
		// The second page is requested with after set to the name of the 24th story, the last one
		// shown.
		assertEquals("/r/pages/hot/.json?limit=24&after=" + made.get(23).name(), lastListing());
		// The request count is taken before the second drag; reaching the end again must not add a
		// request.
		int requests = Host.standIn().state.requests().size();
		scrollToEnd(list(stories)); // the last page named no next one
		loaded(stories);
		assertEquals(all, shown(stories));
		assertEquals(null, shadowOf(Host.app()).getNextStartedActivity()); // a drag, no row tapped
		assertEquals(requests, Host.standIn().state.requests().size());
	}

	@Test
	public void aBoardWithNoStoriesSaysSo() {
		Host.standIn().state.addBoard("quiet", "Quiet", "alice");
		Activity stories = openBoard(Host.launch(), "Quiet");
		TextView reload = (TextView) stories.findViewById(R.id.tv_reload);
		// An empty board still ends loading, and the reload text reads no_story with no stories
		// listed.
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(stories.getString(R.string.no_story), reload.getText().toString());
		assertTrue(shown(stories).isEmpty());
	}

	@Test
	public void anUnreachableServerOffersReloadWhichListsOnceItAnswers() throws Exception {
		Activity main = Host.launch();
		// The host part of the app's fast host URL is marked down on the server, so the first
		// listing fails; taking it off the list again lets reload succeed.
		String host = new java.net.URL(Host.app().getFastHost()).getHost();
		Host.standIn().state.downHosts.add(host);
		Activity stories = openBoard(main, "Talk");
		TextView reload = (TextView) stories.findViewById(R.id.tv_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(stories.getString(R.string.loading_fail_reload), reload.getText().toString());
		assertTrue(shown(stories).isEmpty());
		Host.standIn().state.downHosts.remove(host);
		reload.performClick();
		loaded(stories);
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(Arrays.asList("Welcome to Talk. Say hello!"), shown(stories));
	}

	@Test
	public void theMeTabOpensTheUsersOwnLists() {
		State s = Host.standIn().state;
		// The save is made on the server before launch, so the saved list has one story to show.
		s.save("bob", s.stories().get(4).name(), true); // Talk's welcome
		Activity main = Host.launch();
		Host.logIn("bob", "bob-pass");
		// The user tab is clicked and the looper idled before Host.tab is asked for the activity
		// behind it.
		main.findViewById(R.id.tab_user).performClick();
		Host.idle();
		Activity me = Host.tab(main, R.id.tab_user);
		String joke = "Why did the developer go broke? Because he used up all his cache.";
		// Each entry holds the button id, the title string expected in nv_title, the listing the
		// app must request and the stories expected in order. The saved list's path has no user
		// segment.
		Object[][] lists = { { R.id.posts_sub, R.string.posts_sub, "/user/bob/submitted/.json?limit=24",
				Arrays.asList("Sunset over the bay", "I told my computer a joke about UDP. I am not sure it got it.") },
				{ R.id.posts_liked, R.string.posts_liked, "/user/bob/liked/.json?limit=24", Arrays.asList(joke) },
				{ R.id.posts_involved, R.string.posts_involved, "/user/bob/involved/.json?limit=24", Arrays.asList(joke) },
				{ R.id.posts_fav, R.string.posts_fav, "/saved/.json?limit=24", Arrays.asList("Welcome to Talk. Say hello!") } };
		for (Object[] l : lists) {
			me.findViewById((Integer) l[0]).performClick();
			// Each button starts a new story list, checked once its load ends; the loop never goes
			// back, so each list opens over the last.
			Activity stories = loaded(Host.next());
			assertEquals(stories.getString((Integer) l[1]), ((TextView) stories.findViewById(R.id.nv_title)).getText().toString());
			assertEquals(l[2], lastListing());
			assertEquals(l[3], shown(stories));
		}
	}
}
