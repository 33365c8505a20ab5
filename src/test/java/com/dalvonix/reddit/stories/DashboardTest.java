/*
 * Tests the dashboard (DView) that heads a board's story list: the counter and dialog for rule
 * changes, the moderators dialog behind the notice, and the top-users dialog by week, month and
 * all time. seedDash creates a board with three stories of different ages and vote counts.
 * dashboard() reaches the DView two parents above R.id.notice and waits until the notice has text.
 * rows() reads the first text of each laid-out row of a dialog list. The board is opened through
 * StoryListTest.openBoard, and dialogs are read through ShadowAlertDialog.
 */
package com.dalvonix.reddit.stories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.UserOtherCenterActivity;
import com.dalvonix.reddit.forum.view.DView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.State;

/** The dashboard over a board's story list (DView): rules, moderators and top users. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** A board whose top users differ by week, month and all time. */
	private static void seedDash() {
		State s = Host.standIn().state;
		s.addBoard("dash", "Dash", "alice", "bob");
		// Ages are seconds before StoryListTest.NOW: 60 days, 10 days and one hour, so each story
		// falls into a different top-user period.
		State.Story old = StoryListTest.story("dash", "helper", "two months old", 60 * 24 * 3600);
		State.Story month = StoryListTest.story("dash", "bob", "ten days old", 10 * 24 * 3600);
		StoryListTest.story("dash", "alice", "an hour old", 3600);
		// Votes: the two-month story by helper gets 2, bob's ten-day story gets 1, and alice's
		// hour-old story gets none.
		s.vote("alice", old.name(), 1);
		s.vote("bob", old.name(), 1);
		s.vote("alice", month.name(), 1);
	}

	/** The dashboard heading the list, once the board's dashboard has come in. */
	private static DView dashboard(final Activity stories) {
		// There is no id for the DView itself: R.id.notice sits two levels below it, so this cast
		// depends on that nesting.
		final DView d = (DView) stories.findViewById(R.id.notice).getParent().getParent();
		Host.await("the dashboard", new Callable<Boolean>() {
			public Boolean call() {
				// An empty notice means the board's dashboard has not arrived yet.
				return d.notice.getText().length() > 0;
			}
		});
		return d;
	}

	private static List<String> rows(ListView list) {
		// Idling first lets the dialog's adapter lay out its rows; only children on screen are
		// read, and only the first text of each.
		Host.idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(Host.texts(list.getChildAt(i)).get(0));
		}
		return out;
	}

	@Test
	public void theRulesDialogClearsTheCounterOfRuleChanges() {
		Host.restart(); // a fresh process: the local DB of this app, not the one an earlier test opened
		seedDash();
		Activity main = Host.launch();
		final DView d = dashboard(StoryListTest.openBoard(main, "Dash"));
		assertEquals(View.VISIBLE, d.tip.getVisibility()); // rules not read yet
		// One rule change has not been read yet, so the tip shows 1; opening the rules dialog
		// hides it.
		assertEquals("1", d.tip.getText().toString());
		d.icon.performClick();
		AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rules_title), shadowOf(rules).getTitle().toString());
		assertEquals("Be kind. Stay on topic. No spam.", shadowOf(rules).getMessage().toString());
		assertEquals(View.GONE, d.tip.getVisibility());

		// The rules change on the server; deleting the cached dashboard file makes reopening the
		// board fetch it again.
		Host.standIn().state.setRules("dash", "Jokes only.");
		new File(Host.app().getCacheDir(), "diskcache/dash_dashboard").delete(); // the 30 minutes it is kept pass
		final DView again = dashboard(StoryListTest.openBoard(main, "Dash"));
		// The tip returns with 1 for the one unread rule change; the dialog then shows the new
		// rules.
		Host.await("the rules change counted", new Callable<Boolean>() {
			public Boolean call() {
				return again.tip.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", again.tip.getText().toString());
		again.icon.performClick();
		assertEquals("Jokes only.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theNoticeShowsTheModeratorsDialog() {
		seedDash();
		DView d = dashboard(StoryListTest.openBoard(Host.launch(), "Dash"));
		// The notice shows the moderators given to addBoard, separated by spaces; trim drops
		// surrounding whitespace.
		assertEquals("alice bob", d.notice.getText().toString().trim());
		d.notice.performClick();
		AlertDialog mods = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.reddit_manager), shadowOf(mods).getTitle().toString());
		assertEquals(Arrays.asList("alice", "bob"), rows(mods.getListView()));
	}

	@Test
	public void topUsersByWeekMonthAndAllOpenTheUsersCenter() {
		seedDash();
		Activity main = Host.launch();
		Host.logIn("bob", "bob-pass");
		Activity stories = StoryListTest.openBoard(main, "Dash");
		DView d = dashboard(stories);
		assertEquals("alice", d.topUserName.getText().toString());
		d.topUserRight.performClick();
		AlertDialog top = ShadowAlertDialog.getLatestAlertDialog();
		ListView users = (ListView) top.findViewById(R.id.lv_topuser);
		// Week: only alice's hour-old story is in range. Month adds bob's ten-day story, whose 1
		// vote puts him ahead of alice's 0. All time adds helper's two-vote story first, so the
		// order is 2, 1, 0.
		assertEquals(Arrays.asList("alice"), rows(users));
		top.findViewById(R.id.btn_topUser_month).performClick();
		assertEquals(Arrays.asList("bob", "alice"), rows(users));
		top.findViewById(R.id.btn_topUser_all).performClick();
		assertEquals(Arrays.asList("helper", "bob", "alice"), rows(users));
		// Clicking the first row, helper in the all-time list, opens that user's center.
		users.performItemClick(users.getChildAt(0), 0, 0);
		Intent user = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(UserOtherCenterActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("helper", user.getStringExtra("user"));
	}
}
