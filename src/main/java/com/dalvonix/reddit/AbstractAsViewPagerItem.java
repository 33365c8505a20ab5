/*
 * Base view for a pager item that offers voting and story moderation actions. It holds a set of
 * ActionItem entries for a popup menu. Each public action method starts a background task only
 * when the hosting activity's canStartLogin() returns false. MyUserPowerTask sends a
 * UserActionType to the matching app.reddit call, shows a toast and then hands the tag to the
 * subclass's doPowerResult; banning uses its own MyBannedUserTask. The listener classes connect
 * these actions to popup buttons.
 */
package com.dalvonix.reddit;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvonix.reddit.powermenu.ActionItem;
import com.dalvonix.reddit.powermenu.CustomPopupWindow;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.util.Utils;

public abstract class AbstractAsViewPagerItem extends LinearLayout {

	/**
	 * Hosting activity, cast from the constructor's context; it supplies strings, the login check,
	 * the loading view and toasts.
	 */
	AbstractStoriesActivity activity;

	/**
	 * Application object whose reddit client makes every network call in this class.
	 */
	DalvonixApp app;

	/* action bar */
	public final ActionItem downAction = new ActionItem();
	/**
	 * The action entries are created once per view and only get titles and icons in
	 * initActionItem, so that method must run before they are shown.
	 */
	public final ActionItem commentAction = new ActionItem();
	public final ActionItem upAction = new ActionItem();

	/**
	 * initActionItem gives del, move, remove and report the btn_follow background; infoAction gets
	 * nothing there.
	 */
	public final ActionItem delAction = new ActionItem();
	public final ActionItem moveAction = new ActionItem();
	public final ActionItem removeAction = new ActionItem();
	public final ActionItem infoAction = new ActionItem();
	public final ActionItem reportAction = new ActionItem();

	/**
	 * approve and banned get only titles, with no icon; copy gets a title and a clipboard icon but
	 * no background.
	 */
	public final ActionItem approveAction = new ActionItem();
	public final ActionItem bannedUserAction = new ActionItem();
	public final ActionItem copyAction = new ActionItem();

	/**
	 * The context must be an AbstractStoriesActivity whose application is a DalvonixApp, or these
	 * casts throw ClassCastException.
	 */
	public AbstractAsViewPagerItem(Context context) {
		super(context);
		activity = (AbstractStoriesActivity) context;
		app = ((DalvonixApp) context.getApplicationContext());
	}
	
	/**
	 * Titles come from the activity's resources, so this relies on the activity set in the
	 * constructor.
	 */
	public void initActionItem() {
		downAction.setTitle(activity.getString(R.string.vote_down));
		downAction.setIcon(R.drawable.actionbar_vote_down);
		commentAction.setTitle(activity.getString(R.string.reply));
		commentAction.setIcon(R.drawable.actionbar_reply);
		upAction.setTitle(activity.getString(R.string.vote_up));
		upAction.setIcon(R.drawable.actionbar_vote_up);

		removeAction.setTitle(activity.getString(R.string.remove));
		removeAction.setIcon(R.drawable.actionbar_delete);
		removeAction.setBackgroundRelsId(R.drawable.btn_follow);

		reportAction.setTitle(activity.getString(R.string.report));
		reportAction.setIcon(R.drawable.actionbar_delete);
		reportAction.setBackgroundRelsId(R.drawable.btn_follow);

		delAction.setTitle(activity.getString(R.string.del));
		delAction.setIcon(R.drawable.actionbar_delete);
		delAction.setBackgroundRelsId(R.drawable.btn_follow);

		moveAction.setTitle(activity.getString(R.string.move));
		moveAction.setIcon(R.drawable.actionbar_delete);
		moveAction.setBackgroundRelsId(R.drawable.btn_follow);

		//copyAction
		copyAction.setTitle(activity.getString(R.string.copy));
		copyAction.setIcon(R.drawable.actionbar_clipboard);

		approveAction.setTitle(activity.getString(R.string.approve));
		bannedUserAction.setTitle(activity.getString(R.string.banned));
	}

	/**
	 * Each action method has the same shape: when canStartLogin() returns true nothing is sent;
	 * otherwise a new task runs with the action tag first, followed by the arguments in the order
	 * doInBackground reads them.
	 */
	public void deleteStory(String name) {
		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.DEL, name);
		}
	}

	/**
	 * MOVE passes two arguments, the target first and then the name, matching paramas[1] and
	 * paramas[2] in doInBackground.
	 */
	public void moveStory(String to_sr, String name) {
		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.MOVE, to_sr, name);
		}
	}

	public void removeStory(String name) {
		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.REMOVE, name);
		}
	}
	public void approveStory(String name) {

		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.APPROVE, name);
		}
	}
	public void reportStory(String name) {

		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.REPORT, name);
		}
	}
	/**
	 * Banning uses MyBannedUserTask and passes name, subreddit_id and subreddit in that order.
	 */
	public void bannedUser(String name, String subreddit_id, String subbreddit) {

		if (!activity.canStartLogin()) {
			new MyBannedUserTask().execute(name, subreddit_id, subbreddit);
		}
	}

	/**
	 * SAVE and UNSAVE map to favStory and unFavStory; their success toast is the generic succ
	 * string, because getUserPowerResult has no case for them.
	 */
	public void saveStory(String link) {
		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.SAVE, link);
		}
	}

	public void unSaveStory(String link) {
		if (!activity.canStartLogin()) {
			new MyUserPowerTask().execute(UserActionType.UNSAVE, link);
		}
	}


	/**
	 * Runs one user action off the UI thread. doInBackground reads the tag from the first
	 * parameter and the call arguments after it, then returns the server reply for onPostExecute
	 * to report.
	 */
	class MyUserPowerTask extends AsyncTask<Object, Integer, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the first before the
		 * second, so the tag is set before it is read.
		 */
		UserActionType tag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			activity.showLoadView(R.string.wating);

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			activity.hideLoadView();
			// When Utils.isNull flags the result, the network-error toast is shown and
			// doPowerResult is skipped; otherwise the tag selects the success message and the
			// subclass updates its view.
			if (Utils.isNull(result)) {
				activity.tolMessage(R.string.net_error);
			} else {
				activity.tolMessage(getUserPowerResult(tag));
				doPowerResult(tag);
			}
		}

		@Override
		protected String doInBackground(Object... paramas) {

			// The first argument must be a UserActionType, or this cast fails.
			tag = (UserActionType) paramas[0];

			String result = null;
			switch (tag) {
			case MOVE:
				String to_sr = (String) paramas[1];
				String link = (String) paramas[2];
				result = app.reddit.moveStory(to_sr, link);
				break;

			case DEL:
				result = app.reddit.deleteStory((String) paramas[1]);
				break;

			case REPORT:
				result = app.reddit.reportStory((String) paramas[1]);
				break;

			case REMOVE:
				result = app.reddit.removeStory((String) paramas[1]);
				break;

			case APPROVE:
				result = app.reddit.approveStory((String) paramas[1]);
				break;

			case SAVE:
				result = app.reddit.favStory((String) paramas[1]);
				break;

			case UNSAVE:
				result = app.reddit.unFavStory((String) paramas[1]);
				break;

			// Any other tag leaves result null, which onPostExecute reports as a network error.
			default:
				break;
			}
			return result;

		}

	}

	/**
	 * Called on the UI thread after a successful action, so the subclass can update its view for
	 * that tag.
	 */
	public abstract void doPowerResult(UserActionType tag);

	/**
	 * Maps an action tag to its success string; a tag with no case here, for example SAVE, falls
	 * back to R.string.succ.
	 */
	public int getUserPowerResult(UserActionType tag) {
		int re = R.string.succ;
		switch (tag) {

		case MOVE:
			re = R.string.move_succ;
			break;
		case REPORT:
			re = R.string.report_succ;
			break;

		case DEL:
			re = R.string.del_succ;
			break;

		case REMOVE:
			re = R.string.remove_succ;
			break;
			
		case APPROVE:
			re = R.string.approve_succ;
			break;
			
		default:
			break;
		}
		return re;
	}

	/**
	 * Bans a user in the background; the three string arguments must arrive as name, subreddit_id
	 * and subreddit.
	 */
	class MyBannedUserTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoadView(R.string.wating);
		}

		@Override
		protected String doInBackground(String... v) {
			String name = v[0];
			String subreddit_id = v[1];
			String subreddit = v[2];
			return app.reddit.bannedUser(name, subreddit_id, subreddit);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Unlike MyUserPowerTask, this checks only for null and uses the generic succ message
			// on success.
			if (result == null) {
				activity.tolMessage(R.string.net_error);
			} else {
				activity.tolMessage(R.string.succ);
			}
			activity.hideLoadView();
		}
	}




	// ----------------------------handler
	public class DelListener implements OnClickListener {
		/**
		 * Each listener stores the popup it was built for and the target name; onClick runs the
		 * action and then dismisses that popup.
		 */
		private CustomPopupWindow window;
		private String name;

		public DelListener(CustomPopupWindow window, String name) {
			super();
			this.window = window;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			deleteStory(name);
			window.dismiss();
		}

	}

	public class ReportListener implements OnClickListener {
		private CustomPopupWindow window;
		private String name;

		public ReportListener(CustomPopupWindow window, String name) {
			super();
			this.window = window;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			reportStory(name);
			window.dismiss();
		}

	}

	public class RemoveListener implements OnClickListener {
		private CustomPopupWindow window;
		private String name;

		public RemoveListener(CustomPopupWindow window, String name) {
			super();
			this.window = window;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			removeStory(name);
			window.dismiss();
		}
	}

	/**
	 * Carries the extra subreddit values that bannedUser passes on to MyBannedUserTask.
	 */
	public class BannedUserListener implements OnClickListener {
		private CustomPopupWindow window;
		private String name;
		private String subreddit_id;
		private String subreddit;

		public BannedUserListener(CustomPopupWindow window, String name,
				String subreddit_id, String subreddit) {
			super();
			this.window = window;
			this.name = name;
			this.subreddit_id = subreddit_id;
			this.subreddit = subreddit;
		}

		@Override
		public void onClick(View v) {
			bannedUser(name, subreddit_id, subreddit);
			window.dismiss();
		}
	}
}
