package com.dalvonix.reddit.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.lib.emoji.EmojiSpan;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.story.StoryActionsTest;
import com.dalvonix.reddit.story.StoryPageTest;
import com.dalvonix.util.PickPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stub.Images;
import stub.State;

/** Posting from a board's story list (PostActivity, ImageEditActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PostTest {

	/**
	 * Story texts passed with the board name to StoryActionsTest.openBoard for the Talk and
	 * Pictures boards.
	 */
	static final String WELCOME = "Welcome to Talk. Say hello!";
	static final String SUNSET = "Sunset over the bay";

	/** The post form of a board, opened from its story list's nv_right. */
	private static Activity openForm(Activity list) {
		list.findViewById(R.id.nv_right).performClick();
		return Host.next();
	}

	/** Writes the text, sends, and confirms in the app's dialog; waits for the form to close. */
	private static void post(final Activity form, String text) {
		((EditText) form.findViewById(R.id.edit_comment)).setText(text);
		form.findViewById(R.id.nv_right).performClick();
		// Sending shows a confirmation dialog; the negative button posts, and the form finishes
		// only after the post completes, which the wait below polls for before checking the
		// success toast.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "post it"
		Host.await("the post", new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(form.getString(R.string.post_success), ShadowToast.getTextOfLatestToast());
	}

	private static State.Story newest(String sr) {
		List<State.Story> all = Host.standIn().state.stories();
		State.Story s = all.get(all.size() - 1);
		assertEquals(sr, s.sr);
		return s;
	}

	/**
	 * Parses selftext afresh on each call; item calls it on every access, and returns the first
	 * item of the given type or null when none matches.
	 */
	private static JSONArray items(State.Story s) {
		return JSON.parseObject(s.selftext).getJSONArray("items");
	}

	private static JSONObject item(State.Story s, String type) {
		for (int i = 0; i < items(s).size(); i++) {
			if (type.equals(items(s).getJSONObject(i).getString("type"))) {
				return items(s).getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void aTextPostAppearsInTheBoardsNewList() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		final Activity list = StoryActionsTest.openBoard(main, "Talk", WELCOME);
		Activity form = openForm(list);

		post(form, "Hello from the app, everyone");
		State.Story s = newest("talk");
		assertEquals("alice", s.author);
		assertEquals("Hello from the app, everyone", item(s, "text").getString("text"));

		list.findViewById(R.id.btn_new).performClick();
		Host.await("the new list", new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(list.findViewById(R.id.mainlist)).contains("Hello from the app, everyone");
			}
		});
	}

	@Test
	public void aPostShorterThanTheBoardsMinimumIsRefused() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity form = openForm(StoryActionsTest.openBoard(main, "Talk", WELCOME));
		int before = Host.standIn().state.stories().size();

		((EditText) form.findViewById(R.id.edit_comment)).setText("Hi");
		form.findViewById(R.id.nv_right).performClick();
		// Lets the click's work run. Then the test expects the refusal toast, no confirmation
		// dialog, a form still open and an unchanged story count.
		Host.idle();
		assertEquals(form.getString(R.string.tol_min_post_length, 5), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(form.isFinishing());
		assertEquals(before, Host.standIn().state.stories().size());
	}

	/** Finishes the picture editor the form opened, the editor's result going back to the form. */
	private static Activity edit(Activity form, boolean clockwise) {
		// The form starts the editor for result with request code 4; the editor is opened from
		// that intent, OK sets its result, and the result goes back to the form as if the editor
		// had returned.
		ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(4, opened.requestCode);
		Activity editor = Host.open(opened.intent);
		if (clockwise) {
			editor.findViewById(R.id.btn_clockwise).performClick();
		}
		editor.findViewById(R.id.btn_ok).performClick();
		shadowOf(form).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return editor;
	}

	private static File picture(File file, int width, int height) throws Exception {
		// Creates parent folders first, so a path into a folder that does not exist yet can be
		// written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(Images.png(width, height, 0x336699));
		out.close();
		return file;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoFromTheAlbumIsRotatedUploadedAndShownInTheStory() throws Exception {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity form = openForm(StoryActionsTest.openBoard(main, "Pictures", SUNSET));

		form.findViewById(R.id.albums).performClick();
		// The album button starts ACTION_GET_CONTENT; the test answers OK with a file Uri for a
		// 60x30 PNG in the cache folder.
		ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File photo = picture(new File(form.getCacheDir(), "album/cat.png"), 60, 30);
		shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Turning clockwise swaps the sides, so the 60x30 photo is 30 wide in the editor and is
		// posted as 30x60.
		Activity editor = edit(form, true);
		assertEquals(30, ((ImageView) editor.findViewById(R.id.img_eidt)).getDrawable().getIntrinsicWidth());

		post(form, "A rotated cat");
		State.Story s = newest("pics");
		JSONObject pic = item(s, "picture");
		assertEquals(30, pic.getIntValue("width"));
		assertEquals(60, pic.getIntValue("height"));
		assertEquals("A rotated cat", item(s, "text").getString("text"));

		Activity page = StoryPageTest.openStory(main, s.id);
		// Finds the row holding the post's text, then the picture tagged picture_0_0 within that
		// text view's parent.
		final ImageView shown = (ImageView) ((View) StoryActionsTest.find(((ListView) page.findViewById(R.id.mainlist)).getChildAt(0), "A rotated cat")
				.getParent()).findViewWithTag("picture_0_0");
		Host.await("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null;
			}
		});
		// The loaded picture is 60 high, matching the rotated upload.
		assertEquals(60, shown.getDrawable().getIntrinsicHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoFromTheCameraIsUploaded() throws Exception {
		Host.mediaProvider();
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity form = openForm(StoryActionsTest.openBoard(main, "Pictures", SUNSET));

		form.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		picture(new File(PickPhoto.SD_CARD_TEMP_DIR), 50, 40); // what the camera writes
		// The camera result carries no data intent, so the form has to read the temp file; the
		// editor is closed without rotation, so the 50x40 size is posted unchanged.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		edit(form, false);

		post(form, "From the camera");
		JSONObject pic = item(newest("pics"), "picture");
		assertEquals(50, pic.getIntValue("width"));
		assertEquals(40, pic.getIntValue("height"));
	}

	@Test
	public void aPostCarriesTheLocationAndTheDeviceName() {
		// The last known network location is set before launch, so it is there when the form asks
		// for it.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.40);
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity form = openForm(StoryActionsTest.openBoard(main, "Talk", WELCOME));

		// Tapping the location button adds the location item to the next post.
		form.findViewById(R.id.location).performClick();
		post(form, "Greetings from the park");
		State.Story s = newest("talk");
		assertEquals(52.52, item(s, "location").getDoubleValue("latitude"), 1e-9);
		assertEquals(13.40, item(s, "location").getDoubleValue("longitude"), 1e-9);
		// The device item's text is "a_" followed by the build model, and the story page shows it
		// in the sent_with string.
		assertEquals("a_" + android.os.Build.MODEL, item(s, "device").getString("text"));
		// The expected type bits are the decimal string of 512 + 32 + 1, that is 545.
		assertEquals(String.valueOf(512 + 32 + 1), s.typeBits);

		Activity page = StoryPageTest.openStory(main, s.id);
		assertTrue(Host.texts(page.findViewById(R.id.mainlist)).contains(page.getString(R.string.sent_with, "a_" + android.os.Build.MODEL)));
	}

	@Test
	public void theEmojiKeyboardPutsASmileyIntoThePost() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity form = openForm(StoryActionsTest.openBoard(main, "Talk", WELCOME));
		EditText edit = (EditText) form.findViewById(R.id.edit_comment);

		form.findViewById(R.id.emoji).performClick();
		String smiley = StoryActionsTest.pickSmiley();
		StoryActionsTest.pickSmiley();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.emoji_category_6).performClick();
		// The edit box ends up holding only the first smiley, as one EmojiSpan.
		assertEquals(smiley, edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), EmojiSpan.class).length);
	}
}
