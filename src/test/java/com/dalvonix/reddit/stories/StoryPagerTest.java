package com.dalvonix.reddit.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.StoryAsViewPagerActivity;
import com.dalvonix.reddit.forum.view.infohead.PictureHead;
import com.dalvonix.reddit.view.CommentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.taptwo.android.widget.ViewFlow;

import java.util.concurrent.Callable;

import stub.State;

/** The story pager (StoryAsViewPagerActivity) opened from a row of a story list. */
@RunWith(RobolectricTestRunner.class)
public class StoryPagerTest {

	/**
	 * The first two stories of the "Dig Jokes" board: row 0 opens CACHE, and swiping or opening
	 * row 1 gives UDP.
	 */
	static final String CACHE = "Why did the developer go broke? Because he used up all his cache.";
	static final String UDP = "I told my computer a joke about UDP. I am not sure it got it.";

	/** Clicks the list's row of story index (brought into view first); returns the pager it opens and the intent. */
	private static Object[] openRow(Activity stories, int index) {
		ListView list = StoryListTest.list(stories);
		// ListView positions count header views first, so with one header the data index 22 is
		// position 23.
		int position = list.getHeaderViewsCount() + index;
		// setSelection brings the row into view, and idling lets layout run so that its child view
		// exists.
		list.setSelection(position);
		Host.idle();
		// getChildAt takes an index among the visible children only, hence subtracting the first
		// visible position; the story index is passed as the row id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, index);
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		return new Object[] { Host.open(started), started };
	}

	private static ViewFlow flow(Activity pager) {
		return (ViewFlow) pager.findViewById(R.id.viewflow);
	}

	/** The story of the page in view, once its comments are in. */
	private static String page(Activity pager) {
		final CommentItem item = (CommentItem) flow(pager).getSelectedView();
		// A story without comments shows the no_comments text instead, so the wait ends on either
		// condition.
		final String none = pager.getString(R.string.no_comments);
		Host.await("the page's comments", new Callable<Boolean>() {
			public Boolean call() {
				return !item.comments.isEmpty() || Host.texts(item).contains(none);
			}
		});
		assertTrue(Host.texts(item).contains(item.getStory().getText()));
		return item.getStory().getText();
	}

	/** A finger swipe from right to left over the pager, then the frames of its settling. */
	private static void swipe(ViewFlow flow) {
		long t = SystemClock.uptimeMillis();
		int w = flow.getWidth();
		float y = flow.getHeight() / 2f;
		// The finger goes down 10 px from the right edge and makes ten moves 10 ms apart, each
		// (w-20)/10 further left. For w = 480 that is 470, 424, ... and 10, then it lifts at x =
		// 10 at 110 ms.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10f, y, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
		// Forty idle passes give the flow's scroller frames to settle on the new page before it is
		// read.
		for (int i = 0; i < 40; i++) {
			Host.idle();
		}
	}

	/** Back (nv_left): the pager finishes and its result reaches the list. */
	private static void back(Activity pager, Intent started, Activity stories) {
		pager.findViewById(R.id.nv_left).performClick();
		Host.idle();
		ShadowActivity done = shadowOf(pager);
		// The pager's result is handed to the list explicitly, as the answer to the intent that
		// started the pager, with the pager's own result code and data.
		shadowOf(stories).receiveResult(started, done.getResultCode(), done.getResultIntent());
		Host.idle();
	}

	@Test
	public void swipingShowsTheNextStory() {
		Activity stories = StoryListTest.openBoard(Host.launch(), "Dig Jokes");
		Activity pager = (Activity) openRow(stories, 0)[0];
		assertEquals(StoryAsViewPagerActivity.class, pager.getClass());
		assertEquals(CACHE, page(pager));
		swipe(flow(pager));
		assertEquals(UDP, page(pager));
		// The app-wide currStory follows the page in view, not the row that was clicked.
		assertEquals(UDP, Host.app().currStory.getText());
	}

	@Test
	public void aPictureStoryShowsItsPictureHead() {
		State st = Host.standIn().state;
		String url = "http://images.example/images/" + st.storeImage(stub.Images.png(40, 30, 0x00FF00));
		State.Story photo = st.addStory("diggjoke", "bob", "{\"type\":\"picture\",\"text\":\"A photo\",\"thumbnail\":\"" + url
				+ "\",\"original\":\"" + url + "\"}", System.currentTimeMillis() / 1000);
		st.comment("alice", photo.name(), "Nice light.");
		Activity pager = (Activity) openRow(StoryListTest.openBoard(Host.launch(), "Dig Jokes"), 0)[0];
		assertEquals("A photo", page(pager));
		// The CommentItem's first child is a list whose first row must be the picture header,
		// ahead of the comment.
		ListView comments = (ListView) ((CommentItem) flow(pager).getSelectedView()).getChildAt(0);
		assertTrue(comments.getChildAt(0) instanceof PictureHead);
	}

	@Test
	public void swipingPastTheLastLoadedStoryLoadsMore() {
		// Index 23 is the 24th story, the last one of the first listing; its name is expected as
		// the "after" cursor of the next listing.
		State.Story last = StoryListTest.pages().get(23);
		Activity stories = StoryListTest.openBoard(Host.launch(), "Pages");
		// Story texts count from 1, so row 22 shows "Story 23"; one swipe reaches "Story 24", the
		// last one the list had loaded, which triggers the next listing.
		final StoryAsViewPagerActivity pager = (StoryAsViewPagerActivity) openRow(stories, 22)[0];
		assertEquals("Story 23", page(pager));
		swipe(flow(pager)); // the last story the list had loaded
		assertEquals("Story 24", page(pager));
		StoryListTest.loaded(pager);
		assertEquals("/r/pages/hot/.json?limit=24&after=" + last.name(), StoryListTest.lastListing());
		// After the second listing the pager holds 30 stories, six more than the first listing's
		// 24.
		assertEquals(30, pager.listStories.size());
		swipe(flow(pager));
		assertEquals("Story 25", page(pager));
	}

	@Test
	public void shareSendsTheStorysText() {
		Activity stories = StoryListTest.openBoard(Host.launch(), "Dig Jokes");
		Activity pager = (Activity) openRow(stories, 1)[0];
		page(pager);
		pager.findViewById(R.id.nv_right).performClick();
		Intent share = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(UDP, share.getStringExtra(Intent.EXTRA_TEXT));
		// The subject is the share_title string formatted with the app's name.
		assertEquals(pager.getString(R.string.share_title, pager.getString(R.string.app_name)),
				share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backReturnsThePositionToTheList() {
		// pages() is called before the "Pages" board is opened, as in the test above; its return
		// value is not used here.
		StoryListTest.pages();
		Activity stories = StoryListTest.openBoard(Host.launch(), "Pages");
		// Row 10 is "Story 11"; one swipe moves the pager to "Story 12", data index 11. On return,
		// the list must scroll there and still hold the 24 stories it had, with none loaded.
		Object[] opened = openRow(stories, 10);
		Activity pager = (Activity) opened[0];
		page(pager);
		swipe(flow(pager));
		assertEquals("Story 12", page(pager));
		back(pager, (Intent) opened[1], stories);
		assertFalse(stories.isFinishing());
		ListView list = StoryListTest.list(stories);
		assertEquals(list.getHeaderViewsCount() + 11, list.getFirstVisiblePosition());
		assertEquals("Story 12", ((Story) list.getItemAtPosition(list.getFirstVisiblePosition())).getText());
		assertEquals(24, StoryListTest.shown(stories).size());
	}

	@Test
	public void aStoryOfTheLastDayIsMarkedNewOnReturnUntilSeenAgain() {
		Host.restart(); // a fresh process: the local DB of this app, not the one an earlier test opened
		Activity stories = StoryListTest.openBoard(Host.launch(), "Dig Jokes");
		ListView list = StoryListTest.list(stories);
		int[] rows = { 0, 2, 0 }; // an hour old, two days old, the first again
		// The hour-old story is marked new after its first viewing only, the two-day-old one
		// never, and reopening the first clears its mark.
		boolean[] marked = { true, false, false };
		for (int i = 0; i < rows.length; i++) {
			Object[] opened = openRow(stories, rows[i]);
			page((Activity) opened[0]);
			back((Activity) opened[0], (Intent) opened[1], stories);
			// The story is read from the list after back(), so isNew shows its state on return
			// from the pager.
			Story story = (Story) list.getItemAtPosition(list.getHeaderViewsCount() + rows[i]);
			assertEquals(story.getText(), marked[i], story.isNew());
		}
	}
}
