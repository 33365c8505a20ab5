package com.dalvonix.reddit.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.view.BaseComment;
import com.dalvonix.reddit.forum.view.infohead.HybridHead;
import com.dalvonix.reddit.forum.view.infohead.PictureHead;
import com.dalvonix.reddit.forum.view.infohead.PicturesHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.State;

/** The story page (CommentsActivity) as a message or a push opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class StoryPageTest {

	static final String JOKE = "Why did the developer go broke? Because he used up all his cache.";

	/** Opens the story page as the app does for a message or a push, and waits for its comments. */
	public static Activity openStory(Activity main, String id) {
		((AbstractAWActivity) Host.tab(main, R.id.tab_boards)).viewStoryById(id);
		final Activity page = Host.next();
		final ListView list = (ListView) page.findViewById(R.id.mainlist);
		Host.await("the story page", new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.tipView).getVisibility() == View.GONE
						&& (list.getHeaderViewsCount() > 0 || list.getFooterViewsCount() > 0);
			}
		});
		return page;
	}

	/** The comment rows on the screen as "level:body". */
	static List<String> rows(Activity page) {
		return rows((ListView) page.findViewById(R.id.mainlist));
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof BaseComment) {
				BaseComment row = (BaseComment) list.getChildAt(i);
				int level = 0;
				for (int j = 0; j < row.getChildCount() - 1; j++) {
					level += row.getChildAt(j).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				List<String> t = Host.texts(row);
				out.add(level + ":" + t.get(t.size() - 1));
			}
		}
		return out;
	}

	@Test
	public void theHeadFollowsTheStoryTypeAndTheCommentsShowAsATree() {
		State st = Host.standIn().state;
		State.Story joke = st.stories().get(0);
		State.Comment thanks = st.comments(joke.id).get(1);
		st.comment("bob", thanks.name(), "You are welcome.");
		String url = "http://images.example/images/" + st.storeImage(stub.Images.png(40, 30, 0x00FF00));
		State.Story old = st.addStory("pics", "bob",
				"{\"type\":\"picture\",\"text\":\"An old photo\",\"thumbnail\":\"" + url + "\",\"original\":\"" + url + "\"}", 100);
		State.Story album = st.addStory("pics", "bob", "{\"type\":\"album\",\"text\":\"Two photos\",\"pictures\":["
				+ "{\"thumbnail\":\"" + url + "\",\"original\":\"" + url + "\"},{\"thumbnail\":\"" + url + "\",\"original\":\"" + url + "\"}]}", 100);
		Activity main = Host.launch();

		Activity page = openStory(main, joke.id);
		ListView list = (ListView) page.findViewById(R.id.mainlist);
		assertTrue(list.getChildAt(0) instanceof HybridHead);
		assertTrue(Host.texts(list.getChildAt(0)).contains(JOKE));
		assertEquals(Arrays.asList("0:Ha! Good one.", "1:Thanks, bob.", "2:You are welcome."), rows(page));

		page = openStory(main, old.id);
		final ListView oldList = (ListView) page.findViewById(R.id.mainlist);
		assertTrue(oldList.getChildAt(0) instanceof PictureHead);
		assertTrue(Host.texts(oldList).toString(), Host.texts(oldList).containsAll(Arrays.asList("bob", "An old photo", "No comments")));
		final ImageView picture = (ImageView) oldList.getChildAt(0).findViewById(R.id.imageView1);
		Host.await("the photo", new Callable<Boolean>() {
			public Boolean call() {
				return picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null;
			}
		});
		assertEquals(40, picture.getDrawable().getIntrinsicWidth());

		page = openStory(main, album.id);
		final View albumHead = ((ListView) page.findViewById(R.id.mainlist)).getChildAt(0);
		assertTrue(albumHead instanceof PicturesHead);
		Host.await("both photos", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) albumHead.findViewById(R.id.imageView1)).getDrawable() != null
						&& ((ImageView) albumHead.findViewById(R.id.imageView2)).getDrawable() != null;
			}
		});
	}

	@Test
	public void aPageThatFailedToLoadReloadsOnATap() {
		Activity main = Host.launch();
		String host = Host.app().getFastHost().replace("http://", "");
		Host.standIn().state.downHosts.add(host);
		final Activity page = openStory(main, Host.standIn().state.stories().get(0).id);
		ListView list = (ListView) page.findViewById(R.id.mainlist);
		assertEquals(Arrays.asList(page.getString(R.string.loading_fail_reload)), Host.texts(list));

		Host.standIn().state.downHosts.remove(host);
		page.findViewById(R.id.comment_tv_reload).performClick();
		Host.await("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return rows(page).size() == 2;
			}
		});
		assertTrue(list.getChildAt(0) instanceof HybridHead);
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void shareSendsTheStoryTextAndATapOnTheTextCopiesIt() {
		Activity main = Host.launch();
		State.Story joke = Host.standIn().state.stories().get(0);
		String text = JOKE;
		Activity page = openStory(main, joke.id);

		page.findViewById(R.id.nv_right).performClick();
		Intent share = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith(text));

		ListView list = (ListView) page.findViewById(R.id.mainlist);
		((HybridHead) list.getChildAt(0)).getContent_TextView().performLongClick();
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) page.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getText().toString());
		assertEquals(page.getString(R.string.copy_succ), ShadowToast.getTextOfLatestToast());
	}
}
