/*
 * Shared base for the own-profile and other-user profile screens. initView binds the header
 * widgets, sends their clicks to the subclass's onClick and shows zero counts, then initMyUserView
 * or initOtherUserView wires the post-category buttons for that case. The counter setters fill
 * localized templates with a number, setUP2View is left to subclasses to populate the widgets from
 * a RedditUser, and showFollowers and showFollowing open FollowerListActivity.
 */
package com.dalvonix.reddit;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.forum.FollowerListActivity;

/**
 * 个人中心和他人中心
 *
 */
public abstract class AbstractUserCenterActivity extends AbstractAWActivity
        implements View.OnClickListener {
    public Button user_button;
    public TextView user_status;
    public ImageView user_icon, user_sex;
    public TextView user_name, user_num_visit, user_top_score, followers,
            following;


    /**
     * Header uses the start color of the current style's tab strip gradient.
     */
    public void setHeadLayoutColor() {
        findViewById(R.id.headerlayout).setBackgroundColor(
                app.currStyle.tabStrip.linear_gradient_start_color);
    }

    /**
     * Needs the layout with these ids already set; the counter setters called here rely on
     * followers, following and user_top_score being assigned first, so each findViewById must
     * precede its setter.
     */
    public void initView() {
        user_icon = (ImageView) findViewById(R.id.user_icon);
        user_name = (TextView) findViewById(R.id.user_name);
        user_name.setTextColor(app.currStyle.authorColor);
        user_sex = (ImageView) findViewById(R.id.user_sex);
        user_status = (TextView) findViewById(R.id.user_status);
        user_status.setOnClickListener(this);
        user_button = (Button) findViewById(R.id.user_button);
        user_button.setOnClickListener(this);
        user_num_visit = (TextView) findViewById(R.id.user_num_visit);
        followers = (TextView) findViewById(R.id.followers);
        followers.setOnClickListener(this);
        setFollowers(0);
        following = (TextView) findViewById(R.id.following);
        following.setOnClickListener(this);
        setFollowing(0);
        user_top_score = (TextView) findViewById(R.id.user_top_score);
        setTopScore(0);
    }

    public void initMyUserView() {
        findViewById(R.id.posts_sub).setOnClickListener(this);

        findViewById(R.id.posts_liked).setOnClickListener(this);
        findViewById(R.id.posts_involved).setOnClickListener(this);
        findViewById(R.id.posts_fav).setOnClickListener(this);

    }

    /**
     * Other users' profiles wire only the submitted and involved buttons; liked and favorites are
     * wired only for one's own profile.
     */
    public void initOtherUserView() {
        findViewById(R.id.posts_sub).setOnClickListener(this);

        findViewById(R.id.posts_involved).setOnClickListener(this);

    }

    public void setFollowers(int num) {
        // The followers resource is a format template filled with num, so 0 renders the template
        // with zero.
        String fString = String.format(getString(R.string.followers), num);
        followers.setText(fString);

    }

    public void setFollowing(int num) {
        String fString = String.format(getString(R.string.following), num);
        following.setText(fString);
    }

    public void setTopScore(int num) {
        String fString = String.format(getString(R.string.score), num);
        user_top_score.setText(fString);
    }

    public abstract void setUP2View(RedditUser user);

    /**
     * Opens the list only when canStartLogin returns false; extras are user, num and tag
     * "follower", and request code 1 is the same one showFollowing uses.
     */
    public void showFollowers(String user, int num) {
        if (!canStartLogin()) {
            Intent mIntent = new Intent(AbstractUserCenterActivity.this,
                    FollowerListActivity.class);
            // 传值
            mIntent.putExtra("user", user);
            mIntent.putExtra("num", num);
            mIntent.putExtra("tag", "follower");

            AbstractUserCenterActivity.this.startActivityForResult(mIntent, 1);
        }

    }

    public void showFollowing(String user, int num) {
        if (!canStartLogin()) {

            Intent mIntent = new Intent(AbstractUserCenterActivity.this,
                    FollowerListActivity.class);
            // 传值
            mIntent.putExtra("user", user);
            mIntent.putExtra("num", num);
            mIntent.putExtra("tag", "following");

            AbstractUserCenterActivity.this.startActivityForResult(mIntent, 1);
        }
    }
}
