/*
 * Launches the app against the server state held by Host.standIn() and checks the first screen:
 * the four tab labels, the Boards tab's rows, the conf values the app applied and the open-count
 * ping. It also covers back with its exit dialog, and the app's own board shown when the server
 * lists none.
 */
package com.dalvonix.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** The start against the stand-ins, and the Boards tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The app's board list is checked first so that the list view's rows are read only once the
	 * app holds boards.
	 */
	public static List<String> boardRows(final Activity main) {
		Host.await("the board rows", new Callable<Boolean>() {
			public Boolean call() {
				return !Host.app().boards.isEmpty();
			}
		});
		ListView list = (ListView) Host.tab(main, R.id.tab_boards).findViewById(R.id.mainlist);
		return Host.texts(list);
	}

	@Test
	public void startShowsTabsAndTheStandInsBoardsWithItsConfApplied() {
		Activity main = Host.launch();
		List<String> texts = Host.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Boards", "Me", "Messages", "Settings")));
		List<String> rows = boardRows(main);
		assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Dig Jokes", "Pictures", "Talk")));
		DalvonixApp app = Host.app();
		// The first host and port are the ones the app applied from the conf at start; pushPort is
		// the port the server state reports.
		assertEquals("127.0.0.1", app.getHosts()[0]);
		assertEquals(Host.standIn().pushPort(), app.getPorts()[0]);
		assertEquals("http://images.example/images/upload", app.getImageUploadUrl());
		assertTrue(app.getFastHost(), app.getFastHost().endsWith(".example"));
		// Exactly one ping is recorded, so a single launch sends the open count only once.
		assertEquals(1, Host.standIn().state.pings().size());
	}

	@Test
	public void backAsksToExitAndOkFinishes() {
		Activity main = Host.launch();
		// The assertion below shows that finish() is intercepted here: the activity stays
		// unfinished and shows the exit dialog instead.
		main.finish(); // back: what Activity.onBackPressed does on the platform the app targets
		Host.idle();
		assertTrue(!main.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.flinishapp), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anEmptyBoardListShowsTheAppsOwnBoard() {
		// Every board is removed before the launch so that the app receives an empty list.
		for (String sr : Host.standIn().state.boardNames()) {
			Host.standIn().state.removeBoard(sr);
		}
		Activity main = Host.launch();
		List<String> rows = boardRows(main);
		assertTrue(rows.toString(), rows.contains(main.getString(R.string.app_name)));
		// The fallback board's url cannot come from the server, which now lists no boards.
		assertEquals("/r/diggjoke/", Host.app().boards.get(0).url);
	}
}
