package com.dalvonix.reddit.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;

import com.dalvonix.reddit.Host;
import com.dalvonix.reddit.R;
import com.dalvonix.updateapk.activity.UpdateApkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The update check at the start and from Settings, the APK download with its notification, the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/** The next activity the app started with this action or class name, or null. */
	private static Intent started(String actionOrClass) {
		Intent i;
		// getNextStartedActivity removes each intent it returns, so intents that do not match are
		// consumed here, and a later call only sees intents started after the match.
		while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			if (actionOrClass.equals(i.getAction())
					|| i.getComponent() != null && i.getComponent().getClassName().equals(actionOrClass)) {
				return i;
			}
		}
		return null;
	}

	private static void awaitToast(final String text) {
		Host.await("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the most recent toast is compared, so the wait ends once the latest toast
				// carries this text.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aNewerVersionAtTheStartIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
		// Version code 2, named "2.0", is ahead of the "1.0" the app reports in its ping, so the
		// start offers the update.
		Host.standIn().state.setVersion(2, "2.0");
		Host.launch();
		Activity dialogActivity = Host.open(started(UpdateApkActivity.class.getName()));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Version 2.0 is ready.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click queued, so the dialog activity's finish is visible to
		// isFinishing.
		Host.idle();
		assertTrue(dialogActivity.isFinishing());

		final NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification n = shadowOf(nm).getNotification(R.id.notification_update_apk);
		Host.await("the download's end in the notification", new Callable<Boolean>() {
			public Boolean call() {
				// contentView is a RemoteViews, so it is inflated into a throwaway FrameLayout on
				// each poll to read the notification's current texts.
				return Host.texts(n.contentView.apply(Host.app(), new FrameLayout(Host.app()))).contains("Download finished");
			}
		});
		assertEquals("[DiggJoke:2.0, Download finished]", Host.texts(n.contentView.apply(Host.app(), new FrameLayout(Host.app()))).toString());

		Host.await("the download task's end", new Callable<Boolean>() { // its onPostExecute follows the last progress
			public Boolean call() {
				return (Boolean) ReflectionHelpers.getStaticField(UpdateApkActivity.class, "isDownLoaded");
			}
		});
		// Tapping is simulated only after isDownLoaded is true; the failed-download test below
		// shows that without that flag no install intent is started.
		Host.open(shadowOf(n.contentIntent).getSavedIntent()); // the notification tapped
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Host.standIn().state.version().apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Once the notification has been tapped, it is expected to be gone.
		assertNull(shadowOf(nm).getNotification(R.id.notification_update_apk));
	}

	@Test
	public void aFailedDownloadIsNotMarkedDoneSoTheNotificationInstallsNothing() {
		Host.standIn().state.setVersion(2, "2.0");
		Host.launch();
		Host.open(started(UpdateApkActivity.class.getName()));
		// The upgrade host goes down after the dialog is open but before the positive click, so
		// the version check has already passed and only the download fails.
		Host.standIn().state.downHosts.add("android-en.upgrade-server.example");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await("the failed download's end", new Callable<Boolean>() {
			public Boolean call() {
				// isStartDownLoad falling back to false marks the end of the download attempt,
				// here without isDownLoaded being set.
				return !(Boolean) ReflectionHelpers.getStaticField(UpdateApkActivity.class, "isStartDownLoad");
			}
		});
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Host.open(shadowOf(shadowOf(nm).getNotification(R.id.notification_update_apk).contentIntent).getSavedIntent());
		assertNull(started(Intent.ACTION_VIEW));
	}

	@Test
	public void checkVersionInSettingsTellsTheLatestVersionOrANetworkError() {
		Activity main = Host.launch();
		assertNull(started(UpdateApkActivity.class.getName())); // the same version: nothing at the start
		main.findViewById(R.id.tab_setting).performClick();
		// Host.tab gives the activity shown in the settings tab, whose views are clicked below.
		Activity settings = Host.tab(main, R.id.tab_setting);
		settings.findViewById(R.id.check_version_label).performClick();
		awaitToast(main.getString(R.string.is_latest_version));

		// The same click with the upgrade host down must give the net_error toast and must not
		// start the update activity.
		Host.standIn().state.downHosts.add("android-en.upgrade-server.example");
		settings.findViewById(R.id.check_version_label).performClick();
		awaitToast(main.getString(R.string.net_error));
		assertNull(started(UpdateApkActivity.class.getName()));
	}
}
