package com.dalvonix.reddit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonix.baddit.ConnectStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StandIn;

/**
 * The host's part, as Android does it, for the start and the tests: the stand-in servers reached
 * through the JVM's proxy setting, the services the app started run in the order it started them,
 * activities started from the app's own intents, and a restart of the app's process.
 */
public final class Host {

	private static StandIn standIn;
	private static DalvonixApp standInApp;

	/** The stand-in servers of this test: fresh ones, with their seed data, for each new app. */
	public static StandIn standIn() {
		if (standInApp != app()) {
			// the earlier test's servers stay up: that app's push threads live on in this JVM (a process
			// would be gone), and with their server up they idle instead of failing into its crash handler
			standIn = StandIn.start();
			standInApp = app();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(standIn.httpPort()));
		}
		return standIn;
	}

	public static DalvonixApp app() {
		return (DalvonixApp) RuntimeEnvironment.getApplication();
	}

	/** Runs each service the app has started, in order, to its end (an IntentService's work included). */
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = serviceClass(intent);
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
			} else {
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			}
			idle();
		}
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread's due work, then one frame's worth (layout and drawing come with frames). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Lets the app's threads, tasks and services work until the condition holds. */
	public static void await(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				runServices();
				idle();
				if (condition.call()) {
					idle();
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the app's push connection is made, so that its connecting thread does not outlive the test. */
	public static void awaitConnected() {
		await("the push connection", new Callable<Boolean>() {
			public Boolean call() {
				return app().getBaddit().connect_status == ConnectStatus.CONNECT_SUCC;
			}
		});
	}

	/** The start: the app's started services, then the launcher activity. */
	public static Activity launch() {
		// ActivityGroup's tabs start through ActivityThread, which on SDK 35 asks the package manager
		// whether an intent is an SDK-sandbox one, a call Robolectric does not serve: this host has no
		// SDK sandbox, so that feature flag is off.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		standIn();
		runServices();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity main = open(launcher);
		runServices();
		return main;
	}

	/** Logs in the way the app's login screen does it: LoginService with the name and password. */
	public static void logIn(String user, String password) {
		Intent i = new Intent(app(), com.dalvonix.reddit.service.LoginService.class);
		i.putExtra("username", user);
		i.putExtra("password", password);
		app().startService(i);
		await("logged in as " + user, new Callable<Boolean>() {
			public Boolean call() {
				return app().reddit.isLoggedin();
			}
		});
	}

	/** The activity of a tab of ForumMainActivity (its views are not found from the tab host's window). */
	public static Activity tab(Activity main, int tabId) {
		return ((android.app.ActivityGroup) main).getLocalActivityManager().getActivity(String.valueOf(tabId));
	}

	/** Starts the activity an intent names, as Android would. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app started, started. */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			fail("no activity was started");
		}
		return open(intent);
	}

	/** A new process: the app's static state is gone, DalvonixApp.onCreate runs again. */
	public static void restart() {
		for (String[] f : new String[][] { { "com.dalvonix.reddit.forum.db.DBOperate", "instance" },
				{ "com.dalvonix.reddit.message.AWMessage", "instance" }, { "com.dalvonix.lib.emoji.Emoji", "instance" } }) {
			try {
				ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		app().onCreate();
	}

	/** The texts the view shows, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/<name>.png. */
	public static File snapshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * The host's media provider, as far as starting the camera needs it: for an app of this target SDK
	 * Android hands the camera's output file to MediaStore.scanFile, and Robolectric has no media
	 * provider; an empty answer keeps the file Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Installs the host's media provider (see MediaProvider). */
	public static void mediaProvider() {
		Robolectric.buildContentProvider(MediaProvider.class).create(android.provider.MediaStore.AUTHORITY);
	}
}
