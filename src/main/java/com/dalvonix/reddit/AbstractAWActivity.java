/*
 * Serves as the shared base for this app's screens: it reads the application object on creation,
 * starts the update-check service at most once per app run, and offers helpers for tip banners,
 * progress dialogs, navigation bars, analytics and opening other screens. Data for the next screen
 * often travels through fields on the application object (currStory, transshipmentList) rather
 * than through Intent extras. Subclasses should call setBackgroundColor so that root is set before
 * onStart and push messages anchor AWMessage popups to it. Push broadcasts arrive only between a
 * receivePush call and the matching unReceivePush call.
 */
package com.dalvonix.reddit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonix.baddit.util.BLog;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.BoardsCustomizeActivity;
import com.dalvonix.reddit.forum.CommentsActivity;
import com.dalvonix.reddit.forum.ImageEditActivity;
import com.dalvonix.reddit.forum.LoginActivity;
import com.dalvonix.reddit.forum.StoriesMainActivity;
import com.dalvonix.reddit.forum.StoryAsViewPagerActivity;
import com.dalvonix.reddit.forum.UserOtherCenterActivity;
import com.dalvonix.reddit.message.AWMessage;
import com.dalvonix.reddit.message.PostReplayMessage;
import com.dalvonix.reddit.message.VoteMessage;
import com.dalvonix.reddit.powermenu.AlertView;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.updateapk.service.GetApkVersionInfoService;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.Utils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

/**
 * 抽象的Activity
 *
 */
public abstract class AbstractAWActivity extends Activity implements OnClickListener {
    /**
     * Application object cast from getApplication() in onCreate; most helpers read shared state
     * from it, so none of them may run before onCreate.
     */
    public DalvonixApp app;

    // ----------------------View------------------------
    public View root;
    /**
     * Left and right navigation views, looked up only in initNavigationBar.
     */
    ImageView nv_left;
    ImageButton nv_right;

    /**
     * Holds only the most recently created progress dialog, so hideDialogLoadView can dismiss only
     * that one.
     */
    ProgressDialog progressDialog;

    public GoogleAnalyticsTracker tracker = null;

    /**
     * Created when the activity is constructed, so its delayed runnables run on the thread that
     * built the activity.
     */
    Handler handler = new Handler();

    AlertView alertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The cast assumes the manifest declares DalvonixApp as the application class.
        app = (DalvonixApp) this.getApplication();

        // 检查更新服务
        if (!app.isStartGetVersionInfoService && app.isSendCheckUpdate()) {
            startGetVersionInfoService(false, app.isSendCheckUpdate());
        }

        tracker = GoogleAnalyticsTracker.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Queued AWMessage popups are shown one second after start, anchored to root; root is
        // assigned only in setBackgroundColor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AWMessage.I().show(root);
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a popup from staying attached to a screen that is no longer in
        // front.
        AWMessage.I().dismiss();
    }

    // ------------------------------Push
    // message--------------------------------------------------

    private boolean isReceivePush;
    /**
     * 推送，只为那个Activity
     */
    // push
    private String pushReceiveFilterLinkName = null;

    /**
     * Registers pushReceiver for the "com.reddit.push" action with the priority the app hands out;
     * unlike the one-argument overload, it leaves any earlier filter link name as it was.
     */
    public void receivePush() {
        IntentFilter i = new IntentFilter();
        i.setPriority(app.pushPriority());
        i.addAction("com.reddit.push");
        registerReceiver(pushReceiver, i);
        isReceivePush = true;
    }

    public void unReceivePush() {
        // The flag makes extra calls harmless: the receiver is unregistered and the priority
        // handed back only while it is registered.
        if (isReceivePush) {
            app.unPushPriority();
            unregisterReceiver(pushReceiver);
            isReceivePush = false;
        }
    }

    /**
     * Same as receivePush(), but push events for this story name are consumed silently so the
     * screen already showing that story gets no popup for it.
     */
    public void receivePush(String linkName) {
        pushReceiveFilterLinkName = linkName;
        IntentFilter i = new IntentFilter();
        i.setPriority(app.pushPriority());
        i.addAction("com.reddit.push");
        registerReceiver(pushReceiver, i);
        isReceivePush = true;
    }

    /**
     * Turns each push broadcast into an AWMessage popup by its "type" extra; every path ends in
     * abortBroadcast, so lower-priority receivers never get a push this activity handled.
     */
    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String type = bundle.getString("type");
            AWLog.i("type:" + type);
            if ("postreply".equals(type)) {
                final String link_name = bundle.getString("link_name");
                AWLog.i("pushReceiveFilterLinkName" + pushReceiveFilterLinkName + ">>>>>>>>>>link_name:"
                        + link_name);
                // A reply to the story this screen is filtering is consumed without a popup.
                if (Utils.isNotNull(pushReceiveFilterLinkName) && pushReceiveFilterLinkName.equals(link_name)) {
                    BLog.i("abortBroadcast");
                    abortBroadcast();
                } else {
                    String data = bundle.getString("data");
                    // With a limit of 2, only the first colon splits: "user1:good point: agreed"
                    // gives who "user1" and desc "good point: agreed".
                    String[] datas = data.split(":", 2);
                    final String who = datas[0];
                    String desc = datas[1];

                    String towho = getString(R.string.comment_who, who);
                    PostReplayMessage message = new PostReplayMessage(context);
                    message.setTitle(towho);
                    message.setDesc(desc);
                    message.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the popup opens the story by its name and removes this popup
                            // from the queue.
                            viewStoryById(link_name);
                            AWMessage.I().removeMessage(message);
                        }
                    });
                    AWMessage.I().addMessage(message);
                    AWMessage.I().show(root);
                }
            } else if ("new_link_vote".equals(type)) {
                final String link_name = bundle.getString("link_name");
                // Votes on the filtered story are dropped the same way as replies, returning early
                // after aborting.
                if (Utils.isNotNull(pushReceiveFilterLinkName) && pushReceiveFilterLinkName.equals(link_name)) {
                    abortBroadcast();
                    return;
                }
                final String voter = bundle.getString("voter");
                VoteMessage message = new VoteMessage(context);
                message.setTitle(getString(R.string.vote_who, voter));
                message.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewStoryById(link_name);
                        AWMessage.I().removeMessage(message);
                    }
                });
                AWMessage.I().addMessage(message);
                AWMessage.I().show(root);

            } else if ("new_follower".equals(type)) {
                final String follower_name = bundle.getString("follower_name");

                // Follow notices reuse the VoteMessage layout, but a tap opens the follower's user
                // screen.
                VoteMessage message = new VoteMessage(context);
                message.setTitle(getString(R.string.follow_who, follower_name));
                message.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewUser(follower_name);
                        AWMessage.I().removeMessage(message);
                    }
                });
                AWMessage.I().addMessage(message);
                AWMessage.I().show(root);
            }

            abortBroadcast();
        }

    };

    // ---------------------------------------------------------------------------

    /**
     * 显示自动隐藏的Tip View
     * 给2秒延迟，2秒后自动隐藏
     */
    public void showLoadViewAutoHide(String text) {
        // The tip is hidden 2000 ms later even if another show call happened in between, because
        // each call posts its own timer.
        showLoadView(text, null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadView();
            }
        }, 2000);
    }

    public void showLoadViewAutoHide(String text, OnClickListener l) {
        showLoadView(text, l);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadView();
            }
        }, 2000);
    }

    public void showLoadViewAutoHide(int id) {
        showLoadView(id);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadView();
            }
        }, 2000);
    }

    /**
     * 显示Tip View
     */
    public void showLoadView(String text, OnClickListener listener) {
        ((TextView) findViewById(R.id.loadtext)).setText(text);
        // Replacing the listener on each call means a null listener clears any earlier tap action.
        View tipView = findViewById(R.id.tipView);
        tipView.setOnClickListener(listener);
        // The slide-in animation plays only when the tip is not already showing, so repeated calls
        // just swap the text.
        if (tipView.getVisibility() != View.VISIBLE) {
            tipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
            tipView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 隐藏Tip View
     */
    public void hideLoadView() {
        View tipView = findViewById(R.id.tipView);
        // Mirrors showLoadView: the slide-out plays only on the first hide, so late auto-hide
        // timers cause no repeated animation.
        if (tipView.getVisibility() != View.GONE) {
            tipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
            tipView.setVisibility(View.GONE);
        }

    }

    public void showLoadView(int id) {
        showLoadView(getString(id), null);
    }

    public void showLoadView(int id, OnClickListener listener) {
        showLoadView(getString(id), listener);
    }

    public void showDialogLoadView(int messageid) {
        // Each call builds a new dialog and overwrites the field, so an earlier dialog that is
        // still showing is no longer reachable through hideDialogLoadView.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(messageid));
        progressDialog.show();
    }

    public void showDialogLoadView(int messageid, final AsyncTask<?, ?, ?> asy) {
        // Back press dismisses the dialog through super and then hands the task to
        // Utils.cancelTask, so the user can abandon the work.
        progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                Utils.cancelTask(asy);
            }
        };
        progressDialog.setMessage(getString(messageid));
        progressDialog.show();
    }

    public void showDialogLoadView(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideDialogLoadView() {
        // Safe to call when no dialog was ever shown or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // ----------------------------------公共检测-------------------------------------------

    /**
     * 是否能跳转到login页面
     */
    public boolean canStartLogin() {
        // Returns true only when it has just launched the login screen; callers go on with their
        // action only on false.
        if (app.reddit.isLoggedin())
            return false;
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        return true;
    }

    /**
     * 是否是只读，只读时弹出提示
     */
    public boolean isReadonlyToWebView(View v) {
        // When the account is read-only, shows an AlertView whose first button just closes it and
        // whose second opens the about-my-state page in a browser, then returns true so the caller
        // stops.
        if (app.reddit.isReadonly()) {
            alertView = new AlertView(v, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertView.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBrowser(getString(R.string.aboutmeurl));
                    alertView.dismiss();
                }
            }, getString(R.string.isreadonly), getString(R.string.ok), getString(R.string.aboutmystate));

            alertView.show();

            return true;
        }
        return false;
    }

    protected void startBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_uri_browsers = Uri.parse(url);
        intent.setData(content_uri_browsers);
        // Asks for the stock browser first; if no activity matches that component, clearing it
        // falls back to any app that handles ACTION_VIEW for the URL.
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setComponent(null);
        }
        startActivity(intent);
    }

    // ----------------------------------进入activity-------------------------------------------

    /**
     * 显示init行为和根据urlKind的用户对应列表
     *
     * @param user
     * @param action
     */
    public void viewStoriesByType(String user, String action) {
        // Requires login; the user and urlKind extras are sent with view_type 2.
        if (!this.canStartLogin()) {
            Bundle b = new Bundle();
            b.putString("user", user);
            b.putString("urlKind", action);
            viewStories(2, b);

        }
    }

    /**
     * 显示Story列表
     *
     * @param view_type
     * @param b
     */
    public void viewStories(int view_type, Bundle b) {
        Intent i = new Intent(this, StoriesMainActivity.class);
        i.putExtra("view_type", view_type);
        // A null bundle just sends view_type alone.
        if (b != null)
            i.putExtras(b);
        startActivity(i);
    }

    public void viewStory(Story data) {
        viewStory(data, 0);
    }

    /**
     * 在活动中打开帖子
     */
    public void viewStory(Story data, int position) {
        // The story goes to CommentsActivity through app.currStory, not the Intent; only the
        // position travels as an extra, and the result comes back with request code 5.
        tracker.trackPageView("/comments/" + data.getName());
        app.currStory = data;
        Intent i = new Intent(this, CommentsActivity.class);
        i.putExtra("position", position);
        startActivityForResult(i, 5);
    }

    public void viewStoryAsViewPager(Story data, int position, String hotType, StoryTime time, String after, String user,
                                     ArrayList<Story> liststories) {
        Intent i = new Intent(this, StoryAsViewPagerActivity.class);
        // The current story and the list are passed through the application object; liststories is
        // appended to transshipmentList, which this method does not clear first.
        app.currStory = data;
        i.putExtra("position", position);
        i.putExtra("hottype", hotType);
        i.putExtra("time", time);
        i.putExtra("after", after);
        i.putExtra("user", user);
        app.transshipmentList.addAll(liststories);
        startActivityForResult(i, 6);
    }

    /**
     * 推送状态跳转
     *
     * @param link_name
     */
    public void viewStoryById(String link_name) {
        Intent i = new Intent(this, CommentsActivity.class);
        i.putExtra("id", link_name);
        // Clearing currStory leaves CommentsActivity with only the "id" extra, so it cannot reuse
        // an unrelated story opened earlier.
        app.currStory = null;
        startActivity(i);
    }

    public void viewUser(String user) {
        // Viewing another user requires login; without it the login screen opens instead.
        if (!this.canStartLogin()) {
            Intent i = new Intent(this, UserOtherCenterActivity.class);
            i.putExtra("user", user);
            startActivity(i);
        }
    }

    public void viewUser(String user, int requestcode) {
        if (!this.canStartLogin()) {
            Intent i = new Intent(this, UserOtherCenterActivity.class);
            i.putExtra("user", user);
            startActivityForResult(i, requestcode);
        }
    }

    public void viewImageEdit(String path, int code) {
        Intent i = new Intent(this, ImageEditActivity.class);
        i.putExtra("path", path);
        startActivityForResult(i, code);
    }

    /**
     * Same as the two-argument form, plus a "degree" extra for the editor.
     */
    public void viewImageEdit(String path, int code, int degree) {
        Intent i = new Intent(this, ImageEditActivity.class);
        i.putExtra("path", path);
        i.putExtra("degree", degree);
        startActivityForResult(i, code);
    }

    public void startBoardCustomize() {
        Intent i = new Intent(this, BoardsCustomizeActivity.class);
        startActivityForResult(i, 9);
    }

    // ----------------------------------跳转到login页面-------------------------------------------

    public boolean canStartLoginForResult(int code) {
        // Same rule as canStartLogin, but the login screen reports back with the caller's request
        // code.
        if (app.reddit.isLoggedin())
            return false;
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, code);
        return true;
    }

    // ----------------------------------Style-------------------------------------------

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor() {
        // This is the only place root is set, and onStart and the push receiver use it as the
        // popup anchor.
        root = findViewById(R.id.view);
        root.setBackgroundColor(app.currStyle.viewBackgroundColor);

    }

    /**
     * Appends an image button to the nv_actions bar, 60 px wide and filling the bar's height, with
     * a 1 px gap on its left.
     */
    public void addNavigationAction(int resID, OnClickListener l) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.nv_actions);
        ImageButton action = new ImageButton(this);
        action.setBackgroundColor(app.currStyle.navigationBarTintColor);
        action.setOnClickListener(l);
        action.setImageResource(resID);
        // The content description is the resource entry name minus its first eight characters:
        // "ic_menu_refresh" becomes "refresh"; names must be at least that long.
        action.setContentDescription(getResources().getResourceEntryName(resID).substring("ic_menu_".length()));
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(60,
                LinearLayout.LayoutParams.FILL_PARENT);

        lp.leftMargin = 1;

        ll.addView(action, lp);
    }

    /**
     * Text counterpart of addNavigationAction: width follows the label, at least 50 px, centered
     * with 5 px side padding.
     */
    public void addNavigationTextAction(int resID, OnClickListener l) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.nv_actions);
        TextView action = new TextView(this);
        action.setBackgroundColor(app.currStyle.navigationBarTintColor);
        action.setOnClickListener(l);
        action.setText(resID);
        action.setMinWidth(50);
        action.setGravity(Gravity.CENTER);
        action.setPadding(5, 0, 5, 0);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

        lp.leftMargin = 1;

        ll.addView(action, lp);
    }

    /**
     * Pass home=false to remove the home area, and rightResid=-1 to hide the right button; both
     * active buttons send their clicks to this activity's onClick.
     */
    public void initNavigationBar(boolean home, int rightResid) {
        nv_left = (ImageView) findViewById(R.id.nv_left);

        if (home) {
            findViewById(R.id.nv_home).setBackgroundColor(app.currStyle.navigationBarTintColor);
            nv_left.setOnClickListener(this);
        } else {
            findViewById(R.id.nv_home).setVisibility(View.GONE);
        }

        findViewById(R.id.nv_title).setBackgroundColor(app.currStyle.navigationBarTintColor);

        nv_right = (ImageButton) findViewById(R.id.nv_right);
        nv_right.setBackgroundColor(app.currStyle.navigationBarTintColor);
        if (rightResid != -1) {
            nv_right.setImageResource(rightResid);
            nv_right.setContentDescription(getResources().getResourceEntryName(rightResid).substring("ic_menu_".length()));
            nv_right.setOnClickListener(this);
        } else {
            nv_right.setVisibility(View.GONE);
        }
    }

    public void setAppTitle(String title) {
        TextView app_title = (TextView) findViewById(R.id.nv_title);
        // Emoji codes in the title become image spans sized to the current text size.
        app_title.setText(Emoji.getInstance(this).addSmileySpans(title, (int) app_title.getTextSize()));
    }

    public void setAppTitle(int resId) {
        TextView app_title = (TextView) findViewById(R.id.nv_title);
        app_title.setText(resId);
    }

    // ----------------------------------通用静态-------------------------------------------

    public void tolMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void tolMessage(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    // ----------------------------------GoolgeAnalytics-------------------------------------------

    public void trackEvent(String type, String action) {
        // The label joins the client tag and app version with an underscore, and the event value
        // is always 0.
        tracker.trackEvent(type, action, app.getClientTag() + "_" + app.version, 0);
    }

    public void trackPageView(String view) {
        tracker.trackPageView(view);
    }

    // ----------------------------------建议提问-------------------------------------------

    public Board initFormProp(Board board) {
        // Fills a board from app resources for the suggestion form; pic_count_min 1 and board_type
        // "3" are set in code, not read from resources.
        board.title = getString(R.string.app_name);
        board.url = getString(R.string.app_url);
        board.post_pic = app.getBoolean(R.string.post_pic);
        board.min_post_length = app.getInt(R.string.min_post_length);
        board.setPic_type(getString(R.string.pic_type));
        board.pic_size = getString(R.string.pic_size);
        board.post_extra_type = getString(R.string.post_extra_type);
        board.pic_count_min = 1;
        board.board_type = "3";

        return board;
    }

    public Board initQuestionBoard(Board board) {
        board.title = getString(R.string.help_user_str);
        // Only the language code "cn" selects the Chinese board; every other language uses the
        // English one.
        if (app.getClientLang().equals("cn")) {
            board.url = "/r/af_a_reddit_cn/";
        } else {
            board.url = "/r/af_a_reddit_en/";
        }

        // Question posts allow pictures, need at least 5 characters, and take 0 to 3 pictures.
        board.post_pic = true;
        board.min_post_length = 5;
        board.setPic_type("3");
        board.pic_size = getString(R.string.pic_size);
        board.post_extra_type = getString(R.string.post_extra_type);
        board.pic_count_min = 0;
        board.pic_count_max = 3;
        return board;

    }

    public boolean isQuestionBoard() {
        String url;
        // Must pick the same URL as initQuestionBoard, or question boards will not be recognised.
        if (app.getClientLang().equals("cn")) {
            url = "/r/af_a_reddit_cn/";
        } else {
            url = "/r/af_a_reddit_en/";
        }
        return url.equals(app.currBoard.url);
    }

    // -----------------------Auto
    // Update------------------------------------------------------

    public void startGetVersionInfoService(boolean isByButton, boolean isSendCheckUpdate) {
        // Only a check the user started shows the waiting toast.
        if (isByButton) {
            tolMessage(R.string.wating);
        }
        // Set before the service starts so activities created afterwards skip the automatic check
        // in onCreate.
        app.isStartGetVersionInfoService = true;
        GetApkVersionInfoService.start(this, R.drawable.icon, R.string.app_name, isByButton, isSendCheckUpdate,
                app.getPackageName());
    }
}
