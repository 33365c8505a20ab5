/*
 * Adds story and moderation actions on top of the list activity. initActionItem labels the popup
 * menu entries, each listener class runs one action and dismisses its popup, and the story methods
 * start a background task only when canStartLogin returns false. MyUserPowerTask maps a
 * UserActionType to one reddit call, then on the UI thread shows a message chosen by
 * getUserPowerResult and calls the subclass's doPowerResult. Banning goes through its own task,
 * which shows a fixed success message and makes no doPowerResult callback.
 */
package com.dalvonix.reddit;

import android.os.AsyncTask;
import android.view.View;

import com.dalvonix.reddit.powermenu.ActionItem;
import com.dalvonix.reddit.powermenu.CustomPopupWindow;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.util.Utils;

public abstract class AbstractUserPowerActivity extends
        AbstractRedditListActivity {

    /**
     * Created once per activity; titles and icons stay unset until initActionItem runs.
     */
    public final ActionItem downAction = new ActionItem();
    public final ActionItem commentAction = new ActionItem();
    public final ActionItem upAction = new ActionItem();
    public final ActionItem delAction = new ActionItem();
    public final ActionItem moveAction = new ActionItem();
    public final ActionItem removeAction = new ActionItem();

    public final ActionItem infoAction = new ActionItem();
    public final ActionItem reportAction = new ActionItem();
    public final ActionItem approveAction = new ActionItem();
    public final ActionItem bannedUserAction = new ActionItem();
    public final ActionItem copyAction = new ActionItem();

    /**
     * infoAction is not configured here, and approveAction and bannedUserAction get a title but no
     * icon.
     */
    public void initActionItem() {
        downAction.setTitle(getString(R.string.vote_down));
        downAction.setIcon(R.drawable.actionbar_vote_down);
        commentAction.setTitle(getString(R.string.reply));
        commentAction.setIcon(R.drawable.actionbar_reply);
        upAction.setTitle(getString(R.string.vote_up));
        upAction.setIcon(R.drawable.actionbar_vote_up);
        removeAction.setTitle(getString(R.string.remove));
        removeAction.setIcon(R.drawable.actionbar_delete);
        // The remove, report, delete and move entries share the delete icon and the btn_follow
        // background.
        removeAction.setBackgroundRelsId(R.drawable.btn_follow);
        reportAction.setTitle(getString(R.string.report));
        reportAction.setIcon(R.drawable.actionbar_delete);
        reportAction.setBackgroundRelsId(R.drawable.btn_follow);
        delAction.setTitle(getString(R.string.del));
        delAction.setIcon(R.drawable.actionbar_delete);
        delAction.setBackgroundRelsId(R.drawable.btn_follow);
        moveAction.setTitle(getString(R.string.move));
        moveAction.setIcon(R.drawable.actionbar_delete);
        moveAction.setBackgroundRelsId(R.drawable.btn_follow);
        copyAction.setTitle(getString(R.string.copy));
        copyAction.setIcon(R.drawable.actionbar_clipboard);
        approveAction.setTitle(getString(R.string.approve));
        bannedUserAction.setTitle(getString(R.string.banned));
    }


    /**
     * Captures the popup and story name at creation; the popup is dismissed right after the report
     * task starts, without waiting for its result.
     */
    public class ReportListener implements View.OnClickListener {
        private CustomPopupWindow window;
        private String name;

        public ReportListener(CustomPopupWindow window, String name) {
            this.window = window;
            this.name = name;
        }
        public void onClick(View v) {
            reportStory(name);
            window.dismiss();
        }
    }

    public class DelListener implements View.OnClickListener {
        private CustomPopupWindow window;
        private String name;

        public DelListener(CustomPopupWindow window, String name) {
            this.window = window;
            this.name = name;
        }
        public void onClick(View v) {
            deleteStory(name);
            window.dismiss();
        }
    }

    public class RemoveListener implements View.OnClickListener {
        private CustomPopupWindow window;
        private String name;

        public RemoveListener(CustomPopupWindow window, String name) {
            this.window = window;
            this.name = name;
        }
        public void onClick(View v) {
            removeStory(name);
            window.dismiss();
        }
    }

    /**
     * Carries the subreddit id and name along with the user name, passed on in that order to
     * bannedUser.
     */
    public class BannedUserListener implements View.OnClickListener {
        private CustomPopupWindow window;
        private String name, subreddit_id,subreddit;

        public BannedUserListener(CustomPopupWindow window, String name, String subreddit_id,String subreddit) {
            this.window = window;
            this.name = name;
            this.subreddit_id = subreddit_id;
            this.subreddit=subreddit;
        }

        public void onClick(View v) {
            bannedUser(name, subreddit_id,subreddit);
            window.dismiss();
        }
    }

    public void deleteStory(String id) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.DEL, id);
    }

    /**
     * s1 is the story id and s2 travels as params[2]; only the MOVE branch reads a third param.
     */
    public void moveStory(String s1, String s2) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.MOVE, s1, s2);
    }

    public void removeStory(String id) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.REMOVE, id);
    }

    public void approveStory(String id) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.APPROVE, id);
    }

    public void reportStory(String id) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.REPORT, id);
    }

    /**
     * Params go to MyBannedUserTask as name, container, subreddit, matching the order
     * doInBackground reads them.
     */
    public void bannedUser(String name, String container, String subbredit) {
        if (!canStartLogin())
            new MyBannedUserTask().execute(name, container, subbredit);
    }

    public void saveStory(String id) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.SAVE, id);
    }

    public void unSaveStory(String id) {
        if (!canStartLogin())
            new MyUserPowerTask().execute(UserActionType.UNSAVE, id);
    }

    /**
     * Actions without their own message, SAVE and UNSAVE for example, fall through to the generic
     * succ string.
     */
    public int getUserPowerResult(UserActionType tag) {
        int id = R.string.succ;
        switch (tag) {
            case REPORT:
                id = R.string.report_succ;
                break;
            case DEL:
                id = R.string.del_succ;
                break;
            case REMOVE:
                id = R.string.remove_succ;
                break;
            case APPROVE:
                id = R.string.approve_succ;
                break;
            case MOVE:
                id = R.string.move_succ;
                break;
            default:
                id = R.string.succ;
        }
        return id;
    }

    public abstract void doPowerResult(UserActionType tag);

    class MyUserPowerTask extends AsyncTask<Object, Integer, String> {

        /**
         * Set in doInBackground on the worker thread and read in onPostExecute, which AsyncTask
         * runs after the background work completes.
         */
        UserActionType tag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadView(R.string.wating);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoadView();
            // A result that Utils.isNull flags counts as a network failure, and doPowerResult is
            // then skipped.
            if (Utils.isNull(result)) {
                tolMessage(R.string.net_error);
            } else {
                tolMessage(getUserPowerResult(tag));
                doPowerResult(tag);
            }

        }

        @Override
        protected String doInBackground(Object... params) {
            String res = null;
            tag = (UserActionType) params[0];
            String id = (String) params[1];
            // A type with no case here leaves res null, which onPostExecute reports as a network
            // error.
            switch (tag) {
                case REPORT:
                    res = app.reddit.reportStory(id);
                    break;
                case DEL:

                    res = app.reddit.deleteStory(id);
                    break;
                case REMOVE:
                    res = app.reddit.removeStory(id);
                    break;
                case APPROVE:
                    res = app.reddit.approveStory(id);
                    break;
                case SAVE:
                    res = app.reddit.favStory(id);
                    break;
                case MOVE:
                    String s2 = (String) params[2];
                    res = app.reddit.moveStory(id, s2);
                    break;
                case UNSAVE:
                    res = app.reddit.unFavStory(id);
                    break;
                default:
                    break;
            }

            return res;
        }

    }

    class MyBannedUserTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadView(R.string.wating);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a null result counts as failure here, whereas MyUserPowerTask tests with
            // Utils.isNull; the loading view is hidden after the message.
            if (result == null) {
                tolMessage(R.string.net_error);
            } else {
                tolMessage(R.string.succ);
            }
            hideLoadView();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            String name = params[0];
            String container = params[1];
            String subbredit = params[2];
            // The reddit call's response is returned unchanged; its only use is the null check in
            // onPostExecute.
            res = app.reddit.bannedUser(name, container, subbredit);
            return res;
        }

    }
}
