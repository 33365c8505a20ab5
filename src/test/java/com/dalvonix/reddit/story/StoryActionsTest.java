/*
 * Tests what a user does on a story: voting on it and on a comment, rating, saving, reporting,
 * replying, being sent to log in, deleting, moderating and the emoji keyboard, both in
 * CommentsActivity and on a pager page. find() searches the view tree for a visible view whose
 * texts contain a string, and clickMenu() clicks such a view in the latest popup window. row() and
 * clickRow() find and click a laid-out list row by text, and head() is the list's first child, the
 * story header. Results are checked on the server State, and where the UI changes, both the stored
 * change and the shown one are awaited. The class runs on an h1400dp screen, a tall one, so more
 * rows are laid out for these helpers.
 */
package com.dalvonix.reddit.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.lib.emoji.EmojiSpan;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.LoginActivity;
import com.dalvonix.reddit.forum.view.infohead.HybridHead;
import com.dalvonix.reddit.view.CommentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.ViewFlow;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.State;

/** What a user does on the story page (CommentsActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class StoryActionsTest {

	/** The view among root's descendants whose texts include text. */
	public static View find(View root, String text) {
		// Children are searched before root, so the deepest match in tree order wins. A parent is
		// returned only when no child matches, and only when it is visible; children of a hidden
		// view are still searched.
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return root.getVisibility() == View.VISIBLE && Host.texts(root).contains(text) ? root : null;
	}

	/** Clicks the item of the popup menu that is showing. */
	static void clickMenu(String title) {
		View menu = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		View item = find(menu, title);
		// The match is often a text inside the item; the walk goes up to the first ancestor with a
		// click listener and clicks that.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
	}

	/** Clicks the row of the story page's list that shows text. */
	static void clickRow(Activity page, String text) {
		clickRow((ListView) page.findViewById(R.id.mainlist), text);
	}

	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + Host.texts(list));
	}

	public static void clickRow(ListView list, String text) {
		View row = row(list, text);
		// The position passed is the row's adapter position, the first visible position plus its
		// child index; the id is 0.
		list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
	}

	/** Opens a board from the Boards tab and waits for its stories. */
	public static Activity openBoard(Activity main, String title, final String story) {
		// Unlike StoryListTest.openBoard, which waits on isLoading, this waits until the list
		// shows the given story text.
		ListView boards = (ListView) Host.tab(main, R.id.tab_boards).findViewById(R.id.mainlist);
		Host.await("the boards", new Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		clickRow(boards, title);
		final Activity list = Host.next();
		Host.await("the stories", new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(list.findViewById(R.id.mainlist)).contains(story);
			}
		});
		return list;
	}

	static View head(Activity page) {
		// The first laid-out child is the story header only while the list shows its top.
		return ((ListView) page.findViewById(R.id.mainlist)).getChildAt(0);
	}

	private static void voteAndSee(final Activity page, int button, final State.Story story, final int stored, final String shown) {
		// Awaits both the vote stored for helper, the user these vote tests log in as, and the
		// score text the header shows.
		head(page).findViewById(button).performClick();
		Host.await("vote " + stored, new Callable<Boolean>() {
			public Boolean call() {
				return Host.standIn().state.voteOf("helper", story.name()) == stored
						&& ((TextView) head(page).findViewById(R.id.score)).getText().toString().equals(shown);
			}
		});
	}

	@Test
	public void votesOnTheStoryFollowTheRulesAndACommentTakesAVote() {
		final State st = Host.standIn().state;
		final State.Story joke = st.stories().get(0); // one vote up, by bob
		Activity main = Host.launch();
		Host.logIn("helper", "helper-pass");
		final Activity page = StoryPageTest.openStory(main, joke.id);
		assertEquals("1", ((TextView) head(page).findViewById(R.id.score)).getText().toString());

		// From score 1: up stores 1 and shows 2; up again stores 0 and shows 1; down stores -1 and
		// shows 0; up from down stores 1 and shows 2.
		voteAndSee(page, R.id.up_button, joke, 1, "2");
		voteAndSee(page, R.id.up_button, joke, 0, "1"); // up again cancels
		voteAndSee(page, R.id.down_button, joke, -1, "0");
		voteAndSee(page, R.id.up_button, joke, 1, "2");

		final State.Comment thanks = st.comments(joke.id).get(1);
		// Clicking a comment row opens its popup menu; vote_up votes on that comment, which shows
		// once some row reads 1 points.
		clickRow(page, thanks.body);
		clickMenu(page.getString(R.string.vote_up));
		Host.await("the comment vote", new Callable<Boolean>() {
			public Boolean call() {
				return st.voteOf("helper", thanks.name()) == 1 && find(page.findViewById(R.id.mainlist), "1 points") != null;
			}
		});
	}

	@Test
	public void aRateBoardsStoryTakesARating() {
		State st = Host.standIn().state;
		// A picture post becomes a rate story by adding extra_type rate to its JSON.
		JSONObject text = JSON.parseObject(State.picturePost("Rate my cat", "http://images.example/images/seed_pic_1.png", 300, 200));
		text.put("extra_type", "rate");
		final State.Story cat = st.addStory("pics", "bob", text.toJSONString(), System.currentTimeMillis() / 1000);
		// One earlier rating makes the header show rate_number for 1 before alice rates.
		st.rate("helper", cat.name(), 3);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		final Activity page = StoryPageTest.openStory(main, cat.id);
		final HybridHead head = (HybridHead) head(page);
		assertEquals(View.VISIBLE, head.rateArea.getVisibility());
		assertEquals(page.getString(R.string.rate_number, 1), head.rateNumber.getText().toString());

		// The rating buttons are found by their text; the click on 7 is awaited until the store
		// holds it and the score area shows.
		find(head.rateArea, "7").performClick();
		Host.await("the rating", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(7).equals(Host.standIn().state.story(cat.id).rates.get("alice"))
						&& head.scoreArea.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(page.getString(R.string.rate_myrate, 7), head.myRate.getText().toString());
	}

	@Test
	public void saveThenUnsave() {
		final State.Story udp = Host.standIn().state.stories().get(1);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity page = StoryPageTest.openStory(main, udp.id);
		final View star = head(page).findViewById(R.id.btn_favorite);

		// The same star toggles: the first click saves and the second unsaves, each awaited on the
		// story's savedBy and on the app's current story.
		star.performClick();
		Host.await("saved", new Callable<Boolean>() {
			public Boolean call() {
				return udp.savedBy.contains("alice") && Host.app().currStory.isSaved();
			}
		});
		star.performClick();
		Host.await("unsaved", new Callable<Boolean>() {
			public Boolean call() {
				return !udp.savedBy.contains("alice") && !Host.app().currStory.isSaved();
			}
		});
	}

	@Test
	public void reportAsksFirst() {
		final State.Story udp = Host.standIn().state.stories().get(1);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity page = StoryPageTest.openStory(main, udp.id);

		head(page).findViewById(R.id.btn_report).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog shows is_report, and nothing is reported until its positive button is
		// clicked.
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains(page.getString(R.string.is_report)));
		assertTrue(udp.reportedBy.isEmpty());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await("reported", new Callable<Boolean>() {
			public Boolean call() {
				return udp.reportedBy.contains("alice");
			}
		});
	}

	/**
	 * Fills the comment box and posts; the reply goes to whatever target the page set beforehand,
	 * the story after btn_comment or a comment after the reply menu.
	 */
	private static void writeAndPost(Activity page, String text) {
		((EditText) page.findViewById(R.id.post_edit)).setText(text);
		page.findViewById(R.id.btn_post).performClick();
	}

	@Test
	public void repliesLandUnderTheStoryAndUnderTheComment() {
		final State st = Host.standIn().state;
		final State.Story joke = st.stories().get(0);
		final State.Comment good = st.comments(joke.id).get(0);
		Activity main = Host.launch();
		Host.logIn("helper", "helper-pass");
		final Activity page = StoryPageTest.openStory(main, joke.id);

		head(page).findViewById(R.id.btn_comment).performClick();
		Host.idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.commentarea).getVisibility());
		writeAndPost(page, "Nice one");
		Host.await("the reply to the story", new Callable<Boolean>() {
			public Boolean call() {
				// StoryPageTest.rows lists comments as depth:text without the header; the story
				// has two comments, so three means the reply is shown.
				return StoryPageTest.rows(page).size() == 3;
			}
		});
		clickRow(page, good.body);
		clickMenu(page.getString(R.string.reply));
		// Replying to a comment sets the commentto line to relpy with that comment's author.
		assertEquals(page.getString(R.string.relpy, "bob"), ((TextView) page.findViewById(R.id.commentto)).getText().toString());
		writeAndPost(page, "Agreed, bob");
		Host.await("the replies", new Callable<Boolean>() {
			public Boolean call() {
				return st.comments(joke.id).size() == 4 && StoryPageTest.rows(page).size() == 4;
			}
		});

		// State appends new comments, so index 2 is the story reply and index 3 the comment reply;
		// replying to bob's comment puts a comment_reply message first in his messages.
		assertEquals(joke.name(), st.comments(joke.id).get(2).parent);
		assertEquals(good.name(), st.comments(joke.id).get(3).parent);
		assertEquals("comment_reply", st.messages("bob").get(0).subject);
		// Top-level comments come newest first, and each is followed by its depth-1 replies,
		// newest first too.
		assertEquals(Arrays.asList("0:Nice one", "0:Ha! Good one.", "1:Agreed, bob", "1:Thanks, bob."), StoryPageTest.rows(page));
	}

	@Test
	public void actingWhenNotLoggedInAsksToLogIn() {
		State.Story joke = Host.standIn().state.stories().get(0);
		Activity main = Host.launch();
		Activity page = StoryPageTest.openStory(main, joke.id);

		// Logged out, both the up button and the comment button start LoginActivity; the story
		// keeps its single vote and the comment area stays hidden.
		head(page).findViewById(R.id.up_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		head(page).findViewById(R.id.btn_comment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		Host.idle();
		assertEquals(1, joke.votes.size());
		assertFalse(page.findViewById(R.id.commentarea).getVisibility() == View.VISIBLE);
	}

	static final String UDP = "I told my computer a joke about UDP. I am not sure it got it.";

	@Test
	public void theAuthorDeletesTheirStoryFromTheList() {
		final State.Story joke = Host.standIn().state.stories().get(0);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity list = openBoard(main, "Dig Jokes", StoryPageTest.JOKE);

		// A long click on a story row opens a popup menu; for the story's author it offers only
		// del and move.
		row((ListView) list.findViewById(R.id.mainlist), StoryPageTest.JOKE).performLongClick();
		assertEquals(Arrays.asList(list.getString(R.string.del), list.getString(R.string.move)),
				Host.texts(shadowOf(Host.app()).getLatestPopupWindow().getContentView()));
		clickMenu(list.getString(R.string.del));
		Host.await("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return joke.deleted;
			}
		});
	}

	@Test
	public void aModeratorRemovesBansAndMoves() {
		final State.Story udp = Host.standIn().state.stories().get(1);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity list = openBoard(main, "Dig Jokes", UDP);
		ListView stories = (ListView) list.findViewById(R.id.mainlist);

		row(stories, UDP).performLongClick();
		// The moderator sees remove, banned and move on another user's story.
		assertEquals(Arrays.asList(list.getString(R.string.remove), list.getString(R.string.banned), list.getString(R.string.move)),
				Host.texts(shadowOf(Host.app()).getLatestPopupWindow().getContentView()));
		clickMenu(list.getString(R.string.remove));
		Host.await("removed", new Callable<Boolean>() {
			public Boolean call() {
				return udp.removed;
			}
		});
		row(stories, UDP).performLongClick();
		// banned bans the story's author from the diggjoke board.
		clickMenu(list.getString(R.string.banned));
		Host.await("banned", new Callable<Boolean>() {
			public Boolean call() {
				return Host.standIn().state.board("diggjoke").banned.contains("bob");
			}
		});
		row(stories, UDP).performLongClick();
		// move opens a dialog listing boards; picking Talk moves the story to sr talk.
		clickMenu(list.getString(R.string.move));
		Host.idle();
		AlertDialog boards = ShadowAlertDialog.getLatestAlertDialog();
		clickRow(boards.getListView(), "Talk");
		Host.await("moved", new Callable<Boolean>() {
			public Boolean call() {
				return "talk".equals(udp.sr);
			}
		});
	}

	@Test
	public void aPagerPageVotesAndRepliesToAComment() {
		final State st = Host.standIn().state;
		final State.Story joke = st.stories().get(0);
		final State.Comment good = st.comments(joke.id).get(0);
		Activity main = Host.launch();
		Host.logIn("helper", "helper-pass");
		Activity list = openBoard(main, "Dig Jokes", StoryPageTest.JOKE);
		clickRow((ListView) list.findViewById(R.id.mainlist), StoryPageTest.JOKE);
		final Activity pager = Host.next();
		final CommentItem page = (CommentItem) ((ViewFlow) pager.findViewById(R.id.viewflow)).getSelectedView();
		// On a pager page the comment list is the CommentItem's first child; its row 0 is the
		// story header, which rows() does not count.
		final ListView comments = (ListView) page.getChildAt(0);
		Host.await("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return StoryPageTest.rows(comments).size() == 2;
			}
		});

		comments.getChildAt(0).findViewById(R.id.up_button).performClick();
		Host.await("the vote", new Callable<Boolean>() {
			public Boolean call() {
				return st.voteOf("helper", joke.name()) == 1
						&& ((TextView) comments.getChildAt(0).findViewById(R.id.score)).getText().toString().equals("2");
			}
		});
		clickRow(comments, good.body);
		clickMenu(pager.getString(R.string.reply));
		writeAndPost(pager, "Agreed, bob");
		Host.await("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return StoryPageTest.rows(comments).size() == 3;
			}
		});
		assertEquals(good.name(), st.comments(joke.id).get(2).parent);
		// Only the reply to the comment was added, so it sits at depth 1 under Ha! Good one.
		assertEquals(Arrays.asList("0:Ha! Good one.", "1:Agreed, bob", "1:Thanks, bob."), StoryPageTest.rows(comments));
	}

	@Test
	public void theCommentMenuDeletesOwnCommentsAndAModeratorRemovesAnother() throws Exception {
		final State st = Host.standIn().state;
		final State.Story joke = st.stories().get(0);
		final State.Comment good = st.comments(joke.id).get(0), thanks = st.comments(joke.id).get(1);
		// A third comment by alice, so she owns two of the three: thanks and again.
		final State.Comment again = st.comment("alice", joke.name(), "Me again");
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass"); // a moderator of diggjoke
		Activity list = openBoard(main, "Dig Jokes", StoryPageTest.JOKE);
		clickRow((ListView) list.findViewById(R.id.mainlist), StoryPageTest.JOKE);
		Activity pager = Host.next();
		final ListView comments = (ListView) ((CommentItem) ((ViewFlow) pager.findViewById(R.id.viewflow)).getSelectedView()).getChildAt(0);
		Host.await("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return StoryPageTest.rows(comments).size() == 3;
			}
		});
		// Own comments are deleted through del; bob's comment, good, is removed through the
		// moderator's remove.
		for (State.Comment mine : Arrays.asList(thanks, again)) {
			clickRow(comments, mine.body);
			clickMenu(pager.getString(R.string.del));
		}
		clickRow(comments, good.body);
		clickMenu(pager.getString(R.string.remove));
		Host.await("deleted and removed", new Callable<Boolean>() {
			public Boolean call() {
				return thanks.deleted && again.deleted && good.removed;
			}
		});
		Thread.sleep(5000); // the app keeps a story's comments for 5 s
		// A freshly opened story page shows all three as [deleted], the removed one too, at their
		// depths.
		assertEquals(Arrays.asList("0:[deleted]", "0:[deleted]", "1:[deleted]"), StoryPageTest.rows(StoryPageTest.openStory(main, joke.id)));
	}

	/** Picks the first smiley of the emoji keyboard that is showing. */
	public static String pickSmiley() {
		Host.idle();
		// The emoji keyboard shows in the latest popup window; the first ViewPager page holds
		// emoji_0, whose tag is the text the click inserts.
		ViewGroup page = (ViewGroup) ((ViewGroup) shadowOf(Host.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.viewPager)).getChildAt(0);
		View smiley = page.findViewById(R.id.emoji_0);
		smiley.performClick();
		return (String) smiley.getTag();
	}

	@Test
	public void theEmojiKeyboardPutsASmileyIntoAReply() {
		final State st = Host.standIn().state;
		final State.Story joke = st.stories().get(0);
		Activity main = Host.launch();
		Host.logIn("helper", "helper-pass");
		final Activity page = StoryPageTest.openStory(main, joke.id);
		head(page).findViewById(R.id.btn_comment).performClick();
		EditText edit = (EditText) page.findViewById(R.id.post_edit);
		edit.setText("Ha ");
		edit.setSelection(edit.length()); // the cursor after what was typed

		page.findViewById(R.id.emoji).performClick();
		String smiley = pickSmiley();
		assertEquals("Ha " + smiley, edit.getText().toString());
		// The inserted smiley carries one EmojiSpan in the edit box.
		assertEquals(1, edit.getText().getSpans(0, edit.length(), EmojiSpan.class).length);

		page.findViewById(R.id.btn_post).performClick();
		Host.await("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return StoryPageTest.rows(page).size() == 3;
			}
		});
		// The stored body is plain text; the list's child 1, the newest comment just under the
		// header, shows it with one EmojiSpan again.
		assertEquals("Ha " + smiley, st.comments(joke.id).get(2).body);
		TextView shown = (TextView) ((ViewGroup) ((ListView) page.findViewById(R.id.mainlist)).getChildAt(1)).findViewById(R.id.title);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), EmojiSpan.class).length);
	}
}
