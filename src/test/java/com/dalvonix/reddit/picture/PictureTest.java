package com.dalvonix.reddit.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.MapViewActivity;
import com.dalvonix.reddit.activity.ViewPictureActivity;
import com.dalvonix.reddit.bean.Hybrid;
import com.dalvonix.reddit.story.StoryActionsTest;
import com.dalvonix.reddit.story.StoryPageTest;
import com.dalvonix.widget.FlipView;
import com.dalvonix.zoomimage.ImageZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.Images;
import stub.State;

/** The picture viewer from a story's pictures, and the map of a story's location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PictureTest {

	private static String picture(State st, int width, int height, int rgb) {
		return "{\"url\":\"http://images.example/images/" + st.storeImage(Images.png(width, height, rgb)) + "\",\"width\":"
				+ width + ",\"height\":" + height + "}";
	}

	/**
	 * Builds a one-pointer event; every event of one gesture must share the same down time so the
	 * view treats them as a single gesture, while the event time is the current uptime.
	 */
	private static MotionEvent touch(long down, int action, float x, float y) {
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/**
	 * Builds a two-pointer event at y 300 with pointer ids 0 and 1; the obtain overload takes
	 * pointer count 2, then zero meta and button state, precision 1 on both axes, and zero device,
	 * edge flags, source and flags.
	 */
	private static MotionEvent pinch(long down, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = x0;
		c[1].x = x1;
		c[0].y = c[1].y = 300;
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The flip view's child at index 1 is the one every test treats as the picture on screen;
	 * awaitPicture and the zoom step both rely on that index.
	 */
	private static ImageView shown(Activity viewer) {
		return (ImageView) ((FlipView) viewer.findViewById(R.id.viewGroup)).getChildAt(1);
	}

	/**
	 * Polls until that child has a drawable whose intrinsic width equals width; since the three
	 * test pictures are 300, 200 and 120 wide, the width tells which one is loaded.
	 */
	private static void awaitPicture(final Activity viewer, final int width) {
		Host.await("the picture " + width + " wide", new Callable<Boolean>() {
			public Boolean call() {
				return shown(viewer).getDrawable() != null && shown(viewer).getDrawable().getIntrinsicWidth() == width;
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theViewerShowsSwipesZoomsAndSavesAStorysPictures() throws Exception {
		State st = Host.standIn().state;
		// Three pictures in one pictures item: 300x200 red, 200x300 green and 120x120 blue; the
		// story time is in seconds.
		st.addStory("pics", "bob", "{\"type\":\"hybrid\",\"text\":\"Three shots\",\"items\":[{\"type\":\"text\",\"text\":\"Three shots\"},"
				+ "{\"type\":\"pictures\",\"pic\":[" + picture(st, 300, 200, 0xFF0000) + "," + picture(st, 200, 300, 0x00FF00) + ","
				+ picture(st, 120, 120, 0x0000FF) + "]}]}", System.currentTimeMillis() / 1000);
		// Marks external storage as mounted, because the viewer saves the shown picture there at
		// the end of this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Host.launch();
		Activity list = StoryActionsTest.openBoard(main, "Pictures", "Three shots");
		StoryActionsTest.clickRow((ListView) list.findViewById(R.id.mainlist), "Three shots");
		Activity pager = Host.next();
		View page = ((ViewFlow) pager.findViewById(R.id.viewflow)).getSelectedView();

		// Tapping the first picture of the pictures item opens the viewer, which the following
		// wait confirms by expecting the 300-wide picture.
		page.findViewWithTag("pictures_1_0").performClick();
		final Activity viewer = Host.next();
		assertTrue(viewer instanceof ViewPictureActivity);
		awaitPicture(viewer, 300);

		FlipView flip = (FlipView) viewer.findViewById(R.id.viewGroup);
		// Swipes from x 280 to 40 in 20-pixel steps, which is 12 moves, so the flip view goes
		// forward to the second picture, 200 wide.
		long down = SystemClock.uptimeMillis();
		flip.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 280f, 300f));
		for (int x = 260; x >= 40; x -= 20) {
			flip.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x, 300f));
		}
		flip.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 40f, 300f));
		awaitPicture(viewer, 200);

		// The second picture's view is a zoom view, so the pinch below goes straight to it rather
		// than to the flip view.
		ImageZoomView zoom = (ImageZoomView) shown(viewer);
		down = SystemClock.uptimeMillis();
		zoom.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150f, 300f));
		// The second finger goes down with pointer index 1 shifted into the action bits, starting
		// 40 pixels apart at x 140 and 180.
		zoom.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140f, 180f));
		// Nine moves spread the fingers around x 160 from 100 to 500 pixels apart, so the zoom
		// view scales the picture up.
		for (int d = 50; d <= 250; d += 25) {
			zoom.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 160f - d, 160f + d));
		}
		assertEquals(ImageView.ScaleType.MATRIX, zoom.getScaleType());
		float[] m = new float[9];
		zoom.getImageMatrix().getValues(m);
		// The matrix's x scale times the 200-pixel picture width must exceed the view's width,
		// meaning the picture is now zoomed past fitting the screen.
		assertTrue(m[Matrix.MSCALE_X] * 200 > zoom.getWidth());

		viewer.findViewById(R.id.save).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast reads as the save-path label, a colon and the written file's path; the path is
		// cut after the first colon.
		assertTrue(saved, saved.startsWith(viewer.getString(R.string.pic_save_path) + ":"));
		File file = new File(saved.substring(saved.indexOf(':') + 1));
		// The saved file decodes 200 wide, so the picture shown at save time is written at its own
		// size.
		assertEquals(200, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void aTapOnAPictureOfAStoryOpensThatPicture() {
		State st = Host.standIn().state;
		// Two pictures, 30x20 and 20x30, each becomes its own picture item below.
		String first = picture(st, 30, 20, 0xFF0000), last = picture(st, 20, 30, 0x00FF00);
		String lastUrl = JSON.parseObject(last).getString("url"); // PostData's preview is the last picture
		// Each picture object loses its opening brace and gets a type field in front, so {"url":…}
		// becomes {"type":"picture","url":…}; the story time is 100.
		State.Story s = st.addStory("pics", "bob", "{\"type\":\"hybrid\",\"text\":\"Two shots\",\"preview_pic_url\":\"" + lastUrl
				+ "\",\"items\":[{\"type\":\"text\",\"text\":\"Two shots\"},{\"type\":\"picture\"," + first.substring(1)
				+ ",{\"type\":\"picture\"," + last.substring(1) + "]}", 100);
		Activity page = StoryPageTest.openStory(Host.launch(), s.id);

		((ListView) page.findViewById(R.id.mainlist)).getChildAt(0).findViewWithTag("picture_1_0").performClick();
		// Robolectric does not start the activity here; the test reads the intent the tap asked
		// for.
		Intent viewer = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ViewPictureActivity.class.getName(), viewer.getComponent().getClassName());
		// The thumbnail extra carries only the tapped first picture's url, not the preview's.
		assertEquals(Arrays.asList(JSON.parseObject(first).getString("url")), viewer.getStringArrayListExtra("thumbnail"));
	}

	@Test
	public void theMapOfAStorysLocationLoadsTheMapPageWithItsPlace() throws Exception {
		State.Story s = Host.standIn().state.addStory("talk", "alice", "{\"type\":\"hybrid\",\"text\":\"Here\",\"items\":["
				+ "{\"type\":\"text\",\"text\":\"Here\"},{\"type\":\"location\",\"latitude\":52.52,\"longitude\":13.4}]}", 100);
		Activity main = Host.launch();
		Activity page = StoryPageTest.openStory(main, s.id);
		View head = ((ListView) page.findViewById(R.id.mainlist)).getChildAt(0);
		// The story row's small map is the first WebView in the row; the tap goes to its parent
		// view, which starts the map activity.
		WebView small = firstWebView(head);

		((View) small.getParent()).performClick();
		Activity map = Host.next();
		assertTrue(map instanceof MapViewActivity);
		WebView web = firstWebView(map.getWindow().getDecorView());
		// The map activity loads the bundled HTML page and registers a Hybrid object under the
		// name android, which carries the story's coordinates.
		assertEquals("file:///android_asset/map/android-map.html", shadowOf(web).getLastLoadedUrl());
		Hybrid where = (Hybrid) shadowOf(web).getJavascriptInterface("android");
		assertEquals(52.52, where.getLatitude(), 1e-9);
		assertEquals(13.4, where.getLongitude(), 1e-9);
		InputStream html = map.getAssets().open("map/android-map.html");
		// The asset is read whole (the \A delimiter makes one token of the stream) to check that
		// the page itself calls android.getLatitude(), tying the page to the registered object.
		assertTrue(new Scanner(html).useDelimiter("\\A").next().contains("android.getLatitude()"));
	}

	/**
	 * Depth-first search in child order; returns the first WebView found, the view itself
	 * included, or null when the tree has none.
	 */
	private static WebView firstWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = firstWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
