package com.dalvonix.reddit.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.util.PickPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stub.Images;
import stub.State;

/** Editing my profile (UserInfoEditActivity, from the Me tab's button, result 8). */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	private static Activity meTab() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		main.findViewById(R.id.tab_user).performClick();
		Host.idle();
		return Host.tab(main, R.id.tab_user);
	}

	private static Activity edit(Activity me) {
		me.findViewById(R.id.user_button).performClick();
		return Host.next();
	}

	/**
	 * nv_right saves, and the edit screen finishing is the only completion signal waited on.
	 */
	private static void save(final Activity edit) {
		edit.findViewById(R.id.nv_right).performClick();
		Host.await("the profile saved", new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
	}

	/** Picks an icon source in the "choose one" dialog; returns the activity started for its result, if any. */
	private static ShadowActivity.IntentForResult source(Activity edit, int which) {
		// Opens the source dialog and clicks item which (0 album, 1 camera, 2 default icons in the
		// tests below). Returns the next activity started for a result from edit, or null when the
		// choice starts none.
		edit.findViewById(R.id.user_icon_upload).performClick();
		Host.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Host.idle();
		return shadowOf(edit).getNextStartedActivityForResult();
	}

	/**
	 * Writes a blank w by h PNG, creating the parent directories first so that a path in a
	 * directory not yet made still works.
	 */
	private static void picture(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Uses the last path segment of alice's icon URL as the image key in State and returns the
	 * stored image's size as {width, height}.
	 */
	private static int[] uploadedIcon() {
		String url = Host.standIn().state.user("alice").icon;
		return Images.size(Host.standIn().state.image(url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void statusAndSexAreSavedOnTheStandInAndShownInMyCenter() {
		Activity me = meTab();
		Activity edit = edit(me);
		assertEquals("Telling jokes since 1999", ((EditText) edit.findViewById(R.id.user_status)).getText().toString());
		assertEquals(R.id.sex_f, ((RadioGroup) edit.findViewById(R.id.sex_choice)).getCheckedRadioButtonId());
		((EditText) edit.findViewById(R.id.user_status)).setText("Back from holiday");
		((RadioGroup) edit.findViewById(R.id.sex_choice)).check(R.id.sex_m);
		save(edit);
		State.User alice = Host.standIn().state.user("alice");
		assertEquals("Back from holiday", alice.status);
		assertEquals("m", alice.sex);
		assertEquals("http://images.example/images/icon_1.png", alice.icon);

		// The Me tab started the edit screen with request code 8; handing it the edit's result
		// makes it show the new status.
		ShadowActivity.IntentForResult started = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(8, started.requestCode);
		shadowOf(me).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.idle();
		assertTrue(Host.texts(me.getWindow().getDecorView()).contains("Back from holiday"));
	}

	@Test
	public void anIconFromTheAlbumTheCameraOrTheDefaultIconsIsUploadedAndSaved() throws Exception {
		Activity me = meTab();

		Activity edit = edit(me);
		ShadowActivity.IntentForResult album = source(edit, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File photo = new File(Host.app().getCacheDir(), "album.png");
		picture(photo, 200, 100);
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		save(edit);
		// The asserted sizes fit a width of 72 with the aspect ratio kept: 200 by 100 gives 72 by
		// 36 here, and 144 by 144 gives 72 by 72 below.
		assertArrayEquals(new int[] { 72, 36 }, uploadedIcon());

		Host.mediaProvider();
		edit = edit(me);
		ShadowActivity.IntentForResult camera = source(edit, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data, so the picture is written to the file at
		// PickPhoto.SD_CARD_TEMP_DIR before the result is delivered.
		picture(new File(PickPhoto.SD_CARD_TEMP_DIR), 144, 144);
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		save(edit);
		assertArrayEquals(new int[] { 72, 72 }, uploadedIcon());

		final Activity third = edit(me);
		String before = Host.standIn().state.user("alice").icon;
		source(third, 2);
		final GridView grid = (GridView) third.findViewById(R.id.default_head_chooice);
		assertEquals(View.VISIBLE, grid.getVisibility());
		Host.await("the default icons", new Callable<Boolean>() {
			public Boolean call() {
				// Six default icons are expected, and the wait also needs the third icon's
				// drawable loaded, so the click picks a loaded image.
				return grid.getChildCount() == 6 && ((ImageView) grid.getChildAt(2).findViewById(R.id.icon)).getDrawable() != null;
			}
		});
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Picking a default icon hides the grid again.
		assertEquals(View.GONE, grid.getVisibility());
		save(third);
		assertNotEquals(before, Host.standIn().state.user("alice").icon);
		// A default icon is stored at 50 by 50, unlike the album and camera uploads, which are 72
		// wide.
		assertArrayEquals(new int[] { 50, 50 }, uploadedIcon());
	}
}
