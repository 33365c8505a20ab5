/*
 * Shows a scrollable list of stories for one board, for a user's own listing, for a combined feed
 * or for a photo wall. The launching intent's "view_type" extra picks the mode in initView. Sort
 * buttons and the Top and Top commented dialogs all go through downLoadList, which resets paging
 * and calls loadMoreData to start a LoadStoryTask with the board, sort kind, time window, paging
 * cursor and user. In board modes, MyDashboardTask fills a header and stores its result in the
 * shared app.dashboard and app.isManager, which the manager, score, rules and long-press actions
 * later read. While the activity lives it is subscribed to the board's push channel, and
 * handlePush updates the online counts shown in the header.
 */
package com.dalvonix.reddit.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.BadditSDK;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractStoriesActivity;
import com.dalvonix.reddit.AbstractUserPowerActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.adapter.StoriesAdapter;
import com.dalvonix.reddit.adapter.UserPhotoWallAdapter;
import com.dalvonix.reddit.api.Reddit;
import com.dalvonix.reddit.api.bean.Dashboard;
import com.dalvonix.reddit.api.bean.TopUser;
import com.dalvonix.reddit.api.task.DashboardTask;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.chat.ChatRoomActivity;
import com.dalvonix.reddit.forum.adapter.BoardsAdapter;
import com.dalvonix.reddit.forum.adapter.RedditManagerAdapter;
import com.dalvonix.reddit.forum.adapter.TopUserAdapter;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.forum.view.ChildMenuView;
import com.dalvonix.reddit.forum.view.DView;
import com.dalvonix.reddit.powermenu.StoryPowerMenu;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.AWidgetPictureDownload;
import com.dalvonix.widget.BorderTextView;

import java.util.ArrayList;

/**
 * The activity registers itself as click, item-click, long-click and push listener, so one onClick
 * switch serves the dashboard header, both sort menus, the reload text and the navigation bar.
 */
public class StoriesMainActivity extends AbstractStoriesActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, BadditSDK.PushListener {
	/**
	 * Values for view_type. They decide which headers initView adds and which sort menus
	 * downLoadList and scrollWhere update.
	 */
	public static final int MAIN_STORY = 1;
	public static final int USER_STORY = 2;
	public static final int COMBINED_STORY = 3;
	public static final int ALL_PHOTO_STORY = 4;

	/**
	 * At most one story load is kept: loadMoreData cancels this task before starting a new one,
	 * and downLoadList and finish cancel it too.
	 */
	private LoadStoryTask loadStoryTask = null;
	private BoardsAdapter adapter;
	private TopUserAdapter topUserAdapter = null;
	private ArrayList<TopUser> topUserList = null;

	private DView dashboardView;
	private ChildMenuView listMenuItem;
	private ChildMenuView viewMenu;
	/**
	 * Time window for the top and top-commented sorts. It is null for the other sorts and is
	 * passed unchanged to every LoadStoryTask page.
	 */
	private StoryTime time;
	/**
	 * Listing kind sent to LoadStoryTask. For USER_STORY it comes from the "urlKind" extra;
	 * otherwise downLoadList copies its type argument into it.
	 */
	String hotType;
	/**
	 * Set only in USER_STORY mode from the "user" extra, and null otherwise; it is passed to each
	 * load and to the story viewer.
	 */
	String user;

	String type;

	/**
	 * Kept between moveStoryToBoard and the CHOICE_BOARD dialog listener, which runs later and
	 * moves the story with this name.
	 */
	String storyName;

	private MyDashboardTask myDashboardTask = null;

	// RedditBar manage
	private RedditManagerAdapter redditManagerAdapter = null;

	private int view_type = 0;// MAIN_STORY, USER_STORY, COMBINED_STORY or ALL_PHOTO_STORY
	/**
	 * Channel name returned by app.subBoard for a non-hybrid board. handlePush only accepts events
	 * on this channel, so for hybrid boards it stays null and no event matches.
	 */
	private String action = null;

	/**
	 * Dialog ids for onCreateDialog. loadDashBoard removes DIALOG_MANAGER and DIALOG_SCORE so that
	 * they are rebuilt from fresh dashboard data the next time they are shown.
	 */
	private static final int DIALOG_MANAGER = 2;
	private static final int DIALOG_SCORE = 3;
	private static final int DIALOG_TOP = 4;
	private static final int CHOICE_BOARD = 5;
	private static final int DIALOG_COMMENTED = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stories);
		if (app.isAutoLoadPic()) {
			AWidgetPictureDownload.loadPicPosition.clear();
		}
		AWidgetPictureDownload.loadPicPosition.clear();
		// initView reads the intent and starts the first load, so the layout has to be in place
		// first.
		initView();
		this.receivePush();
		// Only non-hybrid boards subscribe to pushes and register this activity as a push
		// listener; onDestroy undoes both.
		if (!this.app.currBoard.isHybrid()) {
			this.action = this.app.subBoard(this.app.currBoard.sr());
			AWLog.d("sr:" + this.app.currBoard.sr());
			this.app.getBaddit().addPushListener(this);
		}
	}

	private void loadDashBoard() {
		// Adapter over app.boards that the CHOICE_BOARD move dialog uses; a dialog tap's index
		// points into the same list.
		adapter = new BoardsAdapter(this, app.boards);
		removeDialog(DIALOG_MANAGER);
		removeDialog(DIALOG_SCORE);
		// Manager rights stay off until MyDashboardTask returns, so meanwhile long-press menus
		// offer no remove or ban actions.
		app.isManager = false;
		dashboardView.showIcon(app.currBoard.icon_75);
		myDashboardTask = new MyDashboardTask(app.fastHost);
		// Runs in the background with the board's sr and app.weNeed();
		// MyDashboardTask.onPostExecute fills the header.
		myDashboardTask.execute(app.currBoard.sr(), app.weNeed());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice:
			// app.dashboard is shared app state, and isCurrSr checks that it belongs to this
			// board, so these header actions do nothing until this board's dashboard has loaded.
			if (app.dashboard.isCurrSr(app.currBoard.sr())) {
				redditManagerAdapter = new RedditManagerAdapter(this,
						app.dashboard.srModss);
				showDialog(DIALOG_MANAGER);
			}
			break;
		case R.id.topUserRight:
			if (app.dashboard.isCurrSr(app.currBoard.sr())) {
				showDialog(DIALOG_SCORE);
			}
			break;
		case R.id.btn_hot:
			trackEvent("ClickButton", getString(R.string.hot));
			downLoadList(v.getId(), String.valueOf(StoryOrder.hot), null);
			break;
		case R.id.btn_new:
			trackEvent("ClickButton", getString(R.string.new_));
			downLoadList(v.getId(), String.valueOf(StoryOrder._new), null);
			break;
		case R.id.btn_top:
			showDialog(DIALOG_TOP);
			break;
		case R.id.btn_controversial:
			trackEvent("ClickButton", getString(R.string.controversial));
			downLoadList(v.getId(),
					String.valueOf(StoryOrder.controversial), null);
			break;
		case R.id.btn_random:
			trackEvent("ClickButton", getString(R.string.random));
			// Random passes an empty type string, so hotType becomes "" for this load.
			downLoadList(v.getId(), "", null);
			break;
		case R.id.btn_topcommented:
			showDialog(DIALOG_COMMENTED);
			break;
		case R.id.icon:
			if (app.dashboard.isCurrSr(app.currBoard.sr())) {
				// Records in the local database that the rules were seen, then clears the tip
				// badge with showTip(0).
				DBOperate.getInstance().updateDashBoard(app.dashboard.sr_name);
				showDialog(R.string.rules_title, app.dashboard.sr_desc);
				dashboardView.showTip(0);
			}
			break;
		case R.id.numChatLayout:
			startActivity(new Intent(this, ChatRoomActivity.class));
			break;
		case R.id.nv_left:
			finish();
			break;
		case R.id.nv_right:
			trackEvent("ClickButton", "post");
			if (view_type == USER_STORY) {
			} else if (view_type == COMBINED_STORY) {
				startBoardCustomize();
			} else if (view_type == MAIN_STORY || view_type == ALL_PHOTO_STORY) {
				if (isReadonlyToWebView(v)) {
					break;
				}
				Intent i = new Intent(StoriesMainActivity.this,
						PostActivity.class);
				// The post screen gets the current board's URL as "curr_category".
				i.putExtra("curr_category", app.currBoard.getUrl());
				startActivity(i);
			}
			break;
		case R.id.tv_reload:
			loadMoreData();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	void showDialog(int id, String msg) {
		// Smiley codes in the rules text are turned into image spans at size 18 before the text is
		// set as the dialog message.
		CharSequence c = com.dalvonix.lib.emoji.Emoji.getInstance(this)
				.addSmileySpans(msg, 18.0f);
		final Dialog d = new AlertDialog.Builder(this).setTitle(id)
				.setMessage(c).create();
		d.show();
	}

	@Override
	public void finish() {
		// Stops both background tasks before closing, since their completion handlers update this
		// activity's views and shared app state.
		Utils.cancelTask(loadStoryTask);
		Utils.cancelTask(myDashboardTask);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			// "position" is the index in listStories of the last story shown by the viewer.
			int position = bundle.getInt("position");
			Log.d("viewflow", "nowPosition:" + position);

			// For request code 6 the local list is replaced by the stories left in
			// app.transshipmentList, the shared list is reset to empty, and the list scrolls past
			// the header rows. For example, with two headers and position 5 it selects row 7. The
			// returned "after" cursor lets the next loadMoreData continue from where the viewer
			// stopped.
			if (requestCode == 6) {
				listStories.clear();
				listStories.addAll(app.transshipmentList);
				app.transshipmentList = new ArrayList<Story>();
				mainList.setSelection(mainList.getHeaderViewsCount() + position);
				after = bundle.getString("after");
			}
			if (listStories != null)
				DBOperate.getInstance().isNewStory(listStories.get(position));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TOP:
			// Not cancelable, so only picking an item closes the dialog.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.top)
					.setCancelable(false)
					.setItems(R.array.top_items_desc, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String[] items = getResources().getStringArray(
									R.array.top_items);
							// Each entry of R.array.top_items must match a StoryTime constant
							// name, or valueOf throws. If top_items_desc has one more row than
							// top_items, picking that last row loads nothing.
							if (which != items.length) {
								trackEvent("ClickButton", getString(R.string.top));
								downLoadList(R.id.btn_top,
										String.valueOf(StoryOrder.top),
										StoryTime.valueOf(items[which]));
							}
						}
					}).create();
			break;
		case DIALOG_COMMENTED:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.topcommented).setCancelable(false)
					.setItems(R.array.top_items_desc, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String[] items = getResources().getStringArray(
									R.array.top_items);
							// Unlike the Top dialog, the event is tracked under the "top" label
							// before the index check.
							trackEvent("ClickButton", getString(R.string.top));
							if (which != items.length) {
								downLoadList(
										R.id.btn_topcommented,
										String.valueOf(StoryOrder.topcommented),
										StoryTime.valueOf(items[which]));
							}
						}
					}).create();
			break;
		case DIALOG_MANAGER:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.reddit_manager)
					.setAdapter(redditManagerAdapter, null).create();
			break;
		case DIALOG_SCORE:
			// The score dialog opens on the weekly ranking, matching the first button in ids,
			// which is drawn white below.
			topUserList = app.dashboard.top10User_Week;
			topUserAdapter = new TopUserAdapter(this, topUserList);
			View topUserView = View.inflate(this, R.layout.layout_topuser, null);
			final LinearLayout li_top = (LinearLayout) topUserView;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setView(topUserView).setTitle(R.string.top_user);
			final ListView lv_topUser = (ListView) topUserView
					.findViewById(R.id.lv_topuser);
			lv_topUser.setAdapter(topUserAdapter);
			// This first listener reads the weekly list. bindTopData replaces it so that taps
			// index the list actually shown.
			lv_topUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					viewUser(app.dashboard.top10User_Week.get(position).name);
				}
			});
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_topUser_week:
						bindTopData(lv_topUser,
								app.dashboard.top10User_Week, v, li_top);
						break;
					case R.id.btn_topUser_month:
						bindTopData(lv_topUser,
								app.dashboard.top10User_Month, v, li_top);
						break;
					case R.id.btn_topUser_all:
						bindTopData(lv_topUser, app.dashboard.top10User, v,
								li_top);
						break;
					default:
						break;
					}
				}
			};
			// All three period buttons get the theme's navigation bar tint; index 0 (week) starts
			// white as the selected one and the others grey.
			for (int i = 0; i < ids.length; i++) {
				Button btn = (Button) li_top.findViewById(ids[i]);
				btn.setOnClickListener(clickListener);
				btn.setBackgroundColor(app.currStyle.navigationBarTintColor);
				if (i == 0) {
					btn.setTextColor(Color.WHITE);
				} else {
					btn.setTextColor(Color.GRAY);
				}
			}
			dialog = builder.create();
			break;
		case CHOICE_BOARD:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tab_boards)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Picking the board the story is already on does nothing; any other
							// board starts moveStory with the remembered storyName.
							final String toSr = app.boards.get(which).sr();
							if (!toSr.equals(app.currBoard.sr())) {
								moveStory(toSr, storyName);
							}
						}
					}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Order matters: index 0 is the week button, marked selected when the score dialog is first
	 * built.
	 */
	int[] ids = new int[] { R.id.btn_topUser_week, R.id.btn_topUser_month,
			R.id.btn_topUser_all };

	/**
	 * Switches the score dialog to another period. It highlights the tapped button, swaps the
	 * adapter's data, rebinds row taps to the same list so row n opens user n of that period, and
	 * then refreshes the list.
	 */
	private void bindTopData(final ListView lv_topUser,
			final ArrayList<TopUser> data, View view, View parentView) {
		btnTopState(view, parentView);
		topUserAdapter.setTopUsers(data);
		lv_topUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewUser(data.get(position).name);
			}
		});
		topUserAdapter.notifyDataSetChanged();
	}

	/**
	 * Greys all three period buttons found in parentView, then makes the tapped one white, so
	 * exactly one looks selected.
	 */
	private void btnTopState(View view, View parentView) {
		for (int i = 0; i < ids.length; i++) {
			Button btn = (Button) parentView.findViewById(ids[i]);
			btn.setTextColor(Color.GRAY);
		}
		((Button) view).setTextColor(Color.WHITE);
	}

	/**
	 * Starts a new listing from its first page. listMenuItem exists only in board modes that
	 * aren't question boards, hence the guard. viewMenu mirrors the checked button and stays shown
	 * in combined mode, while in main and photo modes it is hidden until scrollWhere reveals it.
	 */
	void downLoadList(int id, String type, StoryTime time) {
		if (view_type != USER_STORY && view_type != COMBINED_STORY
				&& !isQuestionBoard()) {
			listMenuItem.buttonCheck(id);
		}
		if (view_type == COMBINED_STORY) {
			viewMenu.buttonCheck(id);
			viewMenu.setVisibility(View.VISIBLE);
		} else if (view_type == MAIN_STORY || view_type == ALL_PHOTO_STORY) {
			viewMenu.buttonCheck(id);
			viewMenu.setVisibility(View.GONE);
		}
		// The old task is cancelled and both story lists and the cursor are cleared before the new
		// load, so pages of the old sort aren't mixed into the new one.
		Utils.cancelTask(loadStoryTask);
		listStories.clear();
		wallStories.clear();
		after = "";
		// The type parameter shadows the field: this.type gets the value that
		// Reddit.getTypeByBtnId derives from the button id, while hotType and the tracked path use
		// the argument.
		this.type = Reddit.getTypeByBtnId(id);
		hotType = type;
		this.time = time;
		// With type "hot" this tracks the board URL followed by "hot/hot".
		this.trackPageView(app.currBoard.url + type + "/" + type);
		loadMoreData();
	}

	/**
	 * Maps a user listing kind to its title string. Any other value leaves the title set in
	 * initView.
	 */
	void setTitle(String hotType) {
		if ("friends".equals(hotType)) {
			setAppTitle(R.string.posts_friends);
		} else if ("involved".equals(hotType)) {
			setAppTitle(R.string.posts_involved);
		} else if ("liked".equals(hotType)) {
			setAppTitle(R.string.posts_liked);
		} else if ("saved".equals(hotType)) {
			setAppTitle(R.string.posts_fav);
		} else if ("submitted".equals(hotType)) {
			setAppTitle(R.string.posts_sub);
		}
	}

	/**
	 * Reads view_type from the intent extras, which must be present. The user listing loads at
	 * once; board and combined modes add their menus and headers and then load the hot sort.
	 * Header views are added before addListAdapter sets the adapter, because older Android
	 * versions reject addHeaderView after setAdapter.
	 */
	void initView() {
		setBackgroundColor();
		initMainList();
		this.mainList.setOnItemLongClickListener(this);
		tv_reload = (TextView) findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(this);
		initActionItem();
		// 2 matches the list icon in addNaviButton and 1 the wall icon.
		displayType = 2;
		Bundle bundle = getIntent().getExtras();
		view_type = bundle.getInt("view_type");
		if (view_type == USER_STORY) {
			user = bundle.getString("user");
			// The help account's listing gets an edit icon in the navigation bar; other users get
			// none (-1).
			if (getString(R.string.help_user).equals(user.trim())) {
				setAppTitle(R.string.help_user_str);
				initNavigationBar(true, R.drawable.ic_menu_edit);
			} else {
				setAppTitle(R.string.posts_friends);
				initNavigationBar(true, -1);
			}
			hotType = bundle.getString("urlKind");
			setTitle(hotType);
			addListAdapter();
			loadMoreData();
		} else if (view_type == MAIN_STORY) {
			setAppTitle(app.currBoard.title);
			initNavigationBar(true, R.drawable.ic_menu_edit);
			addViewMenu();
			// Question boards get neither the dashboard header nor the header sort menu, which is
			// why downLoadList and scrollWhere skip listMenuItem for them.
			if (!isQuestionBoard()) {
				addDashBoardView();
				addListViewMenu();
			}
			addListAdapter();
			downLoadList(R.id.btn_hot, String.valueOf(StoryOrder.hot), null);
		} else if (view_type == COMBINED_STORY) {
			setAppTitle(getString(R.string.combined));
			initNavigationBar(true, R.drawable.ic_menu_edit);
			addViewMenu();
			viewMenu.setVisibility(View.VISIBLE);
			// Combined mode has no header menu, so the list sits directly below the navigation bar
			// with a 4-pixel margin, and the bottom menu stays visible.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.navigationBar);
			lp.topMargin = 4;
			this.mainList.setLayoutParams(lp);
			this.mainList.setOnItemLongClickListener(this);
			addListAdapter();
			downLoadList(R.id.btn_hot, String.valueOf(StoryOrder.hot), null);
		} else if (view_type == ALL_PHOTO_STORY) {
			setAppTitle(app.currBoard.title);
			initNavigationBar(true, R.drawable.ic_menu_edit);
			addDashBoardView();
			addViewMenu();
			addListViewMenu();
			addListAdapter();
			downLoadList(R.id.btn_hot, String.valueOf(StoryOrder.hot), null);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unReceivePush();
		// Reverses onCreate: unsubscribes from the board's channel and drops this push listener.
		this.app.unSubBoard(this.app.currBoard.sr());
		this.app.getBaddit().removePushListener(this);
	}

	public void addNaviButton() {// 添加显示方式
		addNavigationAction(R.drawable.ic_menu_list, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is reset only when the mode actually changes, since setAdapter also
				// resets the list's scroll position.
				if (displayType != 2) {
					displayType = 2;
					mainList.setAdapter(getAdapter());
				}
			}
		});
		addNavigationAction(R.drawable.ic_menu_wall, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (displayType != 1) {
					displayType = 1;
					mainList.setAdapter(getAdapter());
				}
			}
		});
	}

	public void addListAdapter() {
		// Both adapters wrap listStories and wallStories, the lists downLoadList clears;
		// getAdapter then picks the one to show.
		listAdapter = new StoriesAdapter(this, listStories,
				app.reddit.getUsername());
		wallAdapter = new UserPhotoWallAdapter(this, wallStories);
		this.mainList.setAdapter(getAdapter());
	}

	public void addDashBoardView() {
		dashboardView = new DView(this);
		dashboardView.topUserRight.setOnClickListener(this);
		dashboardView.icon.setOnClickListener(this);
		dashboardView.notice.setOnClickListener(this);
		dashboardView.numChatLayout.setOnClickListener(this);
		this.mainList
				.addHeaderView(dashboardView, null, false);
		loadDashBoard();
	}

	public void addListViewMenu() {
		listMenuItem = new ChildMenuView(this);
		listMenuItem.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
						.getDimension(R.dimen.menu_height)));// (int)xxx转化成整型
		this.mainList.addHeaderView(listMenuItem, null, false);
		for (BorderTextView btv : listMenuItem.typeViews) {
			btv.setOnClickListener(this);
		}
	}

	/**
	 * A second sort menu pinned to the bottom of rl_menuview. It shares this activity's click
	 * handler and starts hidden.
	 */
	public void addViewMenu() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_menuview);
		viewMenu = new ChildMenuView(this);
		viewMenu.setId(R.id.viewmenu);
		viewMenu.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
						.getDimension(R.dimen.menu_height));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.addView(viewMenu, lp);
		for (BorderTextView btv : viewMenu.typeViews) {
			btv.setOnClickListener(this);
		}
	}

	@Override
	public void scrollWhere() {
		if (view_type != USER_STORY && view_type != COMBINED_STORY
				&& !isQuestionBoard()) {
			int num = mainList.getHeaderViewsCount() + 1;
			if (this.totalItemCount >= num) {
				if (firstVisibleItem == 0) {
					if (viewMenu.getVisibility() == View.VISIBLE) {
						viewMenu.setVisibility(View.GONE);
					}
				} else {
					if (viewMenu.getVisibility() != View.VISIBLE) {
						viewMenu.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void loadMoreData() {
		Utils.cancelTask(loadStoryTask);
		loadStoryTask = new LoadStoryTask();
		// Arguments are board sr, listing kind, time window, cursor and user; an empty after
		// requests the first page.
		loadStoryTask.execute(app.currBoard.sr(), hotType, time, after, user);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position includes header rows; for example, with the dashboard and sort headers,
		// position 2 is story 0. The viewer gets the whole listing state so it can keep paging.
		int index = position - mainList.getHeaderViewsCount();
		Story data = listStories.get(index);
		viewStoryAsViewPager(data, index, hotType, time, after, user, listStories);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The menu depends on the story and the user: the author gets delete and move, a board
		// manager gets remove, ban and move, and anyone else gets report. isBoardManager runs
		// before app.isManager is read.
		final StoryPowerMenu mAlertAction = new StoryPowerMenu(view);
		int index = position - mainList.getHeaderViewsCount();
		final Story rd = listStories.get(index);
		isBoardManager(app.currBoard.sr());
		if (app.isSelf(rd.author)) {
			delAction
					.setOnClickListener(new AbstractUserPowerActivity.DelListener(mAlertAction,
							rd.getName()));
			mAlertAction.addActionItem(delAction);
			moveAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveStoryToBoard(rd.getName());
					mAlertAction.dismiss();
				}
			});
			mAlertAction.addActionItem(moveAction);
		} else if (app.isManager) {
			removeAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeStory(rd.getName());
					mAlertAction.dismiss();
				}
			});
			mAlertAction.addActionItem(removeAction);
			bannedUserAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bannedUser(rd.author, rd.subreddit_id, rd.getSubreddit());
					mAlertAction.dismiss();
				}
			});
			mAlertAction.addActionItem(bannedUserAction);
			moveAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveStoryToBoard(rd.getName());
					mAlertAction.dismiss();
				}
			});
			mAlertAction.addActionItem(moveAction);
		} else {
			reportAction.setOnClickListener(new AbstractUserPowerActivity.ReportListener(mAlertAction, rd
					.getName()));
			mAlertAction.addActionItem(reportAction);
		}
		mAlertAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mAlertAction.showAnchor();
			}
		});
		mAlertAction.show();
		return false;
	}

	@Override
	public void doPowerResult(UserActionType result) {
	}

	private void moveStoryToBoard(String name) {
		// The name is stored because the CHOICE_BOARD dialog listener reads it later. The dialog
		// is only shown once a board list exists.
		this.storyName = name;
		if (app.boards != null && !app.boards.isEmpty()) {
			showDialog(CHOICE_BOARD);
		}
	}

	@Override
	public boolean handlePush(JSONObject event) {
		String channel = event.getString("channel");
		if (Utils.isNotNull(this.action) && Utils.isNotNull(channel)
				&& this.action.equals(channel)) {
			JSONObject message = event.getJSONObject("message");
			String type = message.getString("type");
			if ("board_info".equals(type)) {
				final JSONObject data = message.getJSONObject("data");
				final int chatroom_cnt = data.getIntValue("chatroom_cnt");
				final int users_cnt = data.getIntValue("users_cnt");
				AWLog.i("chatroom_cnt:" + chatroom_cnt);
				if (dashboardView != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dashboardView.showOnLineUserCnt(
									users_cnt, chatroom_cnt);
						}
					});
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Delivers the dashboard on the main thread. A null result leaves app.dashboard and
	 * app.isManager as they were, with isManager still false from loadDashBoard. The tip badge
	 * count comes from DBOperate.showRule for the board's name, which the icon click later clears.
	 */
	class MyDashboardTask extends DashboardTask {
		public MyDashboardTask(String fastHost) {
			super(fastHost);
		}

		@Override
		protected void onPostExecute(Dashboard result) {
			super.onPostExecute(result);
			if (result != null) {
				app.dashboard = result;
				app.isManager = app.dashboard.isManager(app.reddit.getUsername());
				dashboardView.showDashboard(result);
				dashboardView.showTip(DBOperate.getInstance().showRule(
						result.sr_name));
			}
		}
	}
}
