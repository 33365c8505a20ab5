/*
 * Lets the user browse every board and see which ones appear in the board list. The adapter is
 * bound to app.reddit.allBoards directly. BoardService is started with a Messenger on the handler,
 * and on SUCCESS each board's show flag is recomputed by the same three tests the board center
 * uses. Closing always returns RESULT_OK, so the caller reloads.
 */
package com.dalvonix.reddit.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;

import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.adapter.BoardsCustomAdapter;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.service.BoardService;
import com.dalvonix.util.AWStatus;

public class BoardsCustomizeActivity extends AbstractRedditListActivity {

	public BoardsCustomAdapter boardsAdapter;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			AWStatus status = (AWStatus) b.get("status");
			switch (status) {
			case START:
				showLoadView(R.string.loading);
				break;
			case SUCCESS:
				// Every board is kept and only flagged, unlike the board center, which copies the
				// shown boards into app.boards.
				for (Board board : app.reddit.allBoards) {
					board.setShow(board.forceShow() ||
						board.newBoard() ||
						DBOperate.getInstance().isShowBoard(board.url));
				}
				hideLoadView();
				break;
			case FAIL:
				hideLoadView();
				break;
			}
			boardsAdapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardcustomize);
		setBackgroundColor();
		initNavigationBar(true, -1);
		setAppTitle(R.string.customBoards);
		initMainList();
		boardsAdapter = new BoardsCustomAdapter(this, app.reddit.allBoards);
		mainList.setAdapter(boardsAdapter);
		loadMoreData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// There are no header views here, so the list position indexes allBoards directly.
		Board b = app.reddit.allBoards.get(position);
		app.changeBoard(b);
		viewStories(4, null);
	}

	public void finish() {
		// This is set on every exit, the back button included, so the opener's RESULT_OK branch
		// runs each time.
		setResult(Activity.RESULT_OK);
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nv_left:
			finish();
			break;
		}
	}

	@Override
	public void scrollWhere() {

	}

	@Override
	public void loadMoreData() {
		// Unlike the board center, nothing is cleared first; the handler updates the flags in
		// place.
		Intent i = new Intent(this, BoardService.class);
		i.putExtra("com.dalvonix.reddit.service.BadditService.EXTRA_MESSENGER", new Messenger(handler));
		startService(i);
	}

}
