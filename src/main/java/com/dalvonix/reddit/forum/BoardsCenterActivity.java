/*
 * Shows the board list with a fixed header of shortcuts and a footer of links. Loading clears
 * app.boards and starts BoardService with a Messenger around the handler. The service reports
 * START, SUCCESS or FAIL in a Bundle under "status", and on success the handler fills app.boards
 * from app.reddit.allBoards. The adapter is built over app.boards itself, so every change to that
 * list must be followed by notifyDataSetChanged, which the handler does after each message.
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
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.adapter.BoardsAdapter;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.service.BoardService;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.AWStatus;
import com.dalvonix.util.Utils;

/**
 * 社区列表 activity
 */
public class BoardsCenterActivity extends AbstractRedditListActivity {
	
	BoardsAdapter boardsAdapter;
	/**
	 * Created with the activity on the main thread, so the service's replies reach app.boards and
	 * the views on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			AWStatus status = (AWStatus) b.get("status");
			switch (status) {
			case START:
				showLoadView(R.string.loading);
				break;
			case SUCCESS:
				AWLog.i("success");
				// A board is kept when it is force-shown, new, or marked shown in the local
				// database. The continue after each add stops a board that passes several tests
				// from being added twice.
				for (Board board : app.reddit.allBoards) {
					if (board.forceShow()) {
						app.boards.add(board);
						continue;
					}
					if (board.newBoard()) {
						app.boards.add(board);
						continue;
					}
					if (DBOperate.getInstance().isShowBoard(board.url)) {
						app.boards.add(board);
						continue;
					}
				}
				hideLoadView();
				break;
			// On failure a single fallback board, set up by initFormProp, is listed so the list is
			// not left empty.
			case FAIL:
				hideLoadView();
				Board board = new Board();
				initFormProp(board);
				app.boards.add(board);
				break;
			}
			// Runs for every status, START included, so the adapter always matches app.boards.
			boardsAdapter.notifyDataSetChanged();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardcenter);
		setBackgroundColor();
		initMainList();
		View head = View.inflate(this, R.layout.boardhead, null);
		head.findViewById(R.id.posts_friends).setOnClickListener(this);
		head.findViewById(R.id.combined).setOnClickListener(this);
		head.findViewById(R.id.leaderboard).setOnClickListener(this);
		// The header shifts list positions by one view, and onItemClick corrects for that; false
		// keeps the header and footer from being selectable.
		mainList.addHeaderView(head, null, false);
		View foot = View.inflate(this, R.layout.boardbottom, null);
		foot.findViewById(R.id.customBoards).setOnClickListener(this);
		foot.findViewById(R.id.help_faq).setOnClickListener(this);
		mainList.addFooterView(foot, null, false);
		
		boardsAdapter = new BoardsAdapter(this, app.boards);
		
		mainList.setAdapter(boardsAdapter);
		
		loadMoreData();
		// Paired with unReceivePush in onDestroy.
		receivePush();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unReceivePush();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reloads the list. BoardsCustomizeActivity returns that from every finish,
		// so leaving the customize screen always refreshes the boards.
		if(resultCode == Activity.RESULT_OK){
			loadMoreData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// ListView positions count the header view: with one header, position 1 maps to app.boards
		// index 0.
		int selectIndex = position - mainList.getHeaderViewsCount();
		Board b = app.boards.get(selectIndex);
		app.changeBoard(b);
		trackEvent("EnterBoard", b.url);
		viewStories(1, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.posts_friends:
			viewStoriesByType(app.reddit.getUsername(), "friends");
			break;
		case R.id.combined:
			Board board = new Board();
			initFormProp(board);
			// The combined view builds a board whose url joins /r/, the string from
			// makeBoardsAllStr and a trailing slash. When Utils.isNotNull rejects that string, the
			// boards count as still loading and only a message is shown.
			String bs = app.makeBoardsAllStr();
			if (Utils.isNotNull(bs)) {
				board.url = "/r/" + bs + "/";
				app.changeBoard(board);
				trackEvent("EnterBoard", board.url);
				viewStories(3, null);
			} else {
				tolMessage(R.string.boards_isloading);
			}
			break;
		case R.id.leaderboard:
			Intent i2 = new Intent(this, ShowTopFollowerActivity.class);
			startActivity(i2);
			break;
		case R.id.customBoards:
			startBoardCustomize();
			break;
		case R.id.help_faq:
			Board boa = new Board();
			initQuestionBoard(boa);
			app.changeBoard(boa);
			viewStories(1, null);
			break;
		
		}
	}

	@Override
	public void scrollWhere() {
	}

	@Override
	public void loadMoreData() {
		// Clearing first stops the list from showing stale boards while the service runs; the
		// handler refills it. Replies come back through the Messenger to handler.
		app.boards.clear();
		boardsAdapter.notifyDataSetChanged();
		Intent i = new Intent(this, BoardService.class);
		i.putExtra("com.dalvonix.reddit.service.BadditService.EXTRA_MESSENGER",new Messenger(handler));
		startService(i);
	}
}
