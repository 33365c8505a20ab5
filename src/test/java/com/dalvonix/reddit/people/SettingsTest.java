/*
 * Exercises the Settings tab and the text-size screen: four preference toggles, skin choice, user
 * search, rate, version check, and the story and comment size seek bars. Each test changes a
 * setting through the UI and checks the app object, SharedPreferences or the started intents.
 * Where the value must persist, the test calls Host.restart and reads it again from the freshly
 * created DalvonixApp.
 */
package com.dalvonix.reddit.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Settings tab (SettingCenterActivity) and text size adjust (TextSizeAdjustActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The Settings tab of the launcher. On Android a tab's getParent() is the ActivityGroup that embeds it;
	 * Robolectric's shadow answers null unless told, so the host tells it, as the platform would.
	 */
	private static Activity settings(Activity main) {
		main.findViewById(R.id.tab_setting).performClick();
		Host.idle();
		Activity settings = Host.tab(main, R.id.tab_setting);
		shadowOf(settings).setParent(main);
		return settings;
	}

	/**
	 * Depth-first search for the first TextView, subclasses included, whose text equals text
	 * exactly; returns null when none is found, which the preview wait below relies on.
	 */
	private static TextView withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void theFourTogglesAreSavedInPrefsAndReadBackAtTheNextStart() {
		Activity settings = settings(Host.launch());
		int[] toggles = { R.id.btn_send_device_name, R.id.btn_load_pic, R.id.btn_load_icon, R.id.btn_format_time };
		// One click per toggle; the checks below expect every stored value to be false afterwards.
		for (int id : toggles) {
			settings.findViewById(id).performClick();
		}
		SharedPreferences prefs = Host.app().getSharedPreferences(DalvonixApp.DIGGJOKE_PREF, 0);
		for (String key : new String[] { "isSendDeviceName", "isAutoLoadPic", "isAutoLoadIcon", "isFormatTime" }) {
			// The default is true, so a missing key fails the assert; only a stored false passes.
			assertFalse(key, prefs.getBoolean(key, true));
		}
		// After a restart, the app's fields can only come from the stored preferences.
		Host.restart();
		DalvonixApp app = Host.app();
		assertFalse(app.isSendDeviceName);
		assertFalse(app.isAutoLoadPic);
		assertFalse(app.isAutoLoadIcon);
		assertFalse(app.isFormatTime);
	}

	@Test
	public void aSkinFromTheListIsAppliedToTheNavigationBarAndKeptForTheNextStart() {
		Activity main = Host.launch();
		Activity settings = settings(main);
		final ListView list = (ListView) settings.findViewById(R.id.mainlist);
		Host.await("the skins", new Callable<Boolean>() {
			public Boolean call() {
				// All four skins must be both in the adapter and laid out before a row is clicked.
				return list.getAdapter().getCount() == 4 && list.getChildCount() == 4;
			}
		});
		assertEquals("Night", Host.texts(list.getChildAt(2)).get(0));
		list.performItemClick(list.getChildAt(2), 2, 1);
		Host.idle();
		assertEquals("night", Host.app().currStyle.key);
		// The navigation bar's background color changes at once, without a restart.
		assertEquals(0xFF141414, ((ColorDrawable) main.findViewById(R.id.navigationBar).getBackground()).getColor());
		Host.restart();
		// The chosen skin key survives a restart.
		assertEquals("night", Host.app().currStyle.key);
	}

	@Test
	public void searchingAUserOpensTheirCenterAndANameNobodyHasShowsTheAppsText() {
		Activity main = Host.launch();
		Host.logIn("alice", "alice-pass");
		Activity settings = settings(main);
		String[] names = { "bob", "nobody_here" };
		for (String name : names) {
			// Each round opens the search dialog, types the name and submits with the negative
			// button, which starts that user's center.
			settings.findViewById(R.id.search_user_label).performClick();
			Host.idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.username_edit)).setText(name);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Host.idle();
			final Activity center = Host.next();
			assertEquals(name, center.getIntent().getStringExtra("user"));
			Host.await("the profile of " + name, new Callable<Boolean>() {
				public Boolean call() {
					// The wait ends when the center either finishes (an unknown user) or fills in
					// user_name, whichever happens first.
					return center.isFinishing() || ((TextView) center.findViewById(R.id.user_name)).getText().length() > 0;
				}
			});
			// Only the unknown name makes the center finish.
			assertEquals(name.equals("nobody_here"), center.isFinishing());
		}
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.user_not_exist)));
		// Opening bob's center as alice counts as one visit in bob's State record.
		assertEquals(1, Host.standIn().state.user("bob").visitors.size());
	}

	@Test
	public void rateOpensTheMarketAndCheckVersionStartsTheCheck() {
		Activity settings = settings(Host.launch());
		settings.findViewById(R.id.evaluation_label).performClick();
		Intent market = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalvonix.reddit", market.getDataString());
		settings.findViewById(R.id.check_version_label).performClick();
		// The version check starts a service, not an activity, and passes isByButton as true.
		Intent check = shadowOf(Host.app()).getNextStartedService();
		assertEquals("com.dalvonix.updateapk.service.GetApkVersionInfoService", check.getComponent().getClassName());
		assertTrue(check.getBooleanExtra("isByButton", false));
	}

	@Test
	public void textSizeAdjustsSeekBarsChangeThePreviewAndSaveTheSizes() {
		Activity settings = settings(Host.launch());
		settings.findViewById(R.id.tvTextSizeAdjust).performClick();
		Activity adjust = Host.next();
		View root = adjust.getWindow().getDecorView();
		TextView story = withText(root, "Joe is having trouble logging in and posting. He is working on it and should be back soon. He wanted me to let his followers know");
		// The story preview starts at size 15.
		assertEquals(15f, story.getTextSize(), 0.01f);
		((SeekBar) adjust.findViewById(R.id.sb_story_textsize)).setProgress(12);
		((SeekBar) adjust.findViewById(R.id.sb_comment_textsize)).setProgress(2);
		Host.idle();
		// The asserted values fit size = progress + 10: story progress 12 gives 22, and comment
		// progress 2 gives 12.
		assertEquals(22f, story.getTextSize(), 0.01f);
		assertEquals("Story text size: 22", ((TextView) adjust.findViewById(R.id.tv_story_label)).getText().toString());
		assertEquals("Comment text size: 12", ((TextView) adjust.findViewById(R.id.tv_comment_label)).getText().toString());
		final ViewGroup list = (ViewGroup) adjust.findViewById(R.id.mainlist);
		// The comment row may not be laid out yet, so the wait polls until withText finds it.
		Host.await("the preview scrolled to the comments", new Callable<Boolean>() {
			public Boolean call() {
				return withText(list, "It's the app. Load sometimes.") != null;
			}
		});
		assertEquals(12f, withText(list, "It's the app. Load sometimes.").getTextSize(), 0.01f);

		adjust.findViewById(R.id.imgb_textSize_save).performClick();
		// Saving finishes the adjust screen at once.
		assertTrue(adjust.isFinishing());
		Host.restart();
		// The stored values are the seek bar progress values (12 and 2), not the resulting sizes
		// (22 and 12).
		assertEquals(12, Host.app().storyTextSize);
		assertEquals(2, Host.app().commentTextSize);
	}
}
