/*
 * Opens the Pictures board and checks that its story's picture and the users' icons travel from
 * the server into their views and into the app's file cache. An image is recognised by its bitmap
 * width, 300 or 50, which matches the s300 or s50 size in the requested URL. fetches counts exact
 * GET entries in the server's request log, and cached looks for the file that Utils.url2Path names
 * under the cache directory. NATIVE graphics mode lets the bitmaps decode with their real sizes.
 */
package com.dalvonix.reddit.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.view.StoryItem;
import com.dalvonix.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** Pictures and icons from the stand-in into their views and the file cache; tap-to-load with progress. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
	static final String PICTURE = "http://images.example/images/s300-c/seed_pic_1.png";
	static final String BOBS_ICON = "http://images.example/images/s50-c/icon_2.png";
	static final String ALICES_ICON = "http://images.example/images/s100-c/icon_1.png";

	/** Opens the Pictures board from the Boards tab; its one story's row once shown. */
	private static StoryItem openPictures(Activity main) {
		main.findViewById(R.id.tab_boards).performClick();
		Host.await("the board rows", new Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		ListView boards = (ListView) Host.tab(main, R.id.tab_boards).findViewById(R.id.mainlist);
		// List positions include the header views; for example, one header with pics at index 1 of
		// boards gives position 2.
		int pos = boards.getHeaderViewsCount() + Host.app().boards.indexOf(boardNamed("pics"));
		boards.performItemClick(boards.getChildAt(pos), pos, pos);
		final ListView stories = (ListView) Host.next().findViewById(R.id.mainlist);
		final StoryItem[] row = new StoryItem[1];
		Host.await("the story row", new Callable<Boolean>() {
			public Boolean call() {
				// Every child is scanned and the last StoryItem is kept; any other child is
				// skipped.
				for (int i = 0; i < stories.getChildCount(); i++) {
					if (stories.getChildAt(i) instanceof StoryItem) {
						row[0] = (StoryItem) stories.getChildAt(i);
					}
				}
				return row[0] != null;
			}
		});
		return row[0];
	}

	private static com.dalvonix.reddit.bean.Board boardNamed(String sr) {
		for (com.dalvonix.reddit.bean.Board b : Host.app().boards) {
			if (b.url.equals("/r/" + sr + "/")) {
				return b;
			}
		}
		throw new AssertionError(sr);
	}

	/** The width of the bitmap the image view shows; 0 for none. */
	private static int bitmapWidth(View root, int id) {
		ImageView v = (ImageView) root.findViewById(id);
		// Anything other than a BitmapDrawable, or a BitmapDrawable with no bitmap, counts as no
		// image.
		boolean shown = v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
		return shown ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static void awaitBitmap(final View root, final int id, final int width) {
		Host.await("a picture in " + id, new Callable<Boolean>() {
			public Boolean call() {
				return bitmapWidth(root, id) == width;
			}
		});
	}

	private static int fetches(String url) {
		// The scheme is stripped because the log stores method, space, host and path, for example
		// "GET images.example/images/s50-c/icon_2.png"; only exact entries are counted.
		return java.util.Collections.frequency(Host.standIn().state.requests(), "GET " + url.substring("http://".length()));
	}

	private static boolean cached(String url) {
		return new File(Host.app().getCacheDir(), Utils.url2Path(url)).isFile();
	}

	@Test
	public void aStorysPictureAndUsersIconsLoadIntoTheirViewsAndTheCacheThenFromTheCache() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		// The second round repeats the same screens, so exactly one fetch per URL at the end shows
		// that round two loaded from the cache.
		for (int round = 1; round <= 2; round++) {
			StoryItem row = openPictures(main);
			awaitBitmap(row, R.id.aw_widget_picture, 300);
			awaitBitmap(row, R.id.icon, 50);
			main.findViewById(R.id.tab_user).performClick();
			awaitBitmap(Host.tab(main, R.id.tab_user).getWindow().getDecorView(), R.id.user_icon, 50);
		}
		for (String url : new String[] { PICTURE, BOBS_ICON, ALICES_ICON }) {
			assertTrue(url, cached(url));
			assertEquals(url, 1, fetches(url));
		}
	}

	@Test
	public void withAutoLoadPicturesOffAPictureWaitsForATapAndShowsItsProgress() {
		Activity main = Host.launch();
		main.findViewById(R.id.tab_setting).performClick();
		// This tap turns automatic picture loading off before any board is opened.
		Host.tab(main, R.id.tab_setting).findViewById(R.id.btn_load_pic).performClick();
		StoryItem row = openPictures(main);
		awaitBitmap(row, R.id.icon, 50);
		View tip = row.findViewById(R.id.aw_widget_tip), bar = row.findViewById(R.id.aw_widget_pictureLoadBar);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, bitmapWidth(row, R.id.aw_widget_picture));
		// No request has been made yet, because the picture is fetched only after the tip is
		// tapped.
		assertEquals(0, fetches(PICTURE));

		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		awaitBitmap(row, R.id.aw_widget_picture, 300);
		// progressNum is read reflectively; 100 shows that the download reported its full progress
		// before the bar was hidden.
		assertEquals(100, (int) (Integer) ReflectionHelpers.getField(bar, "progressNum"));
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(cached(PICTURE));
	}
}
