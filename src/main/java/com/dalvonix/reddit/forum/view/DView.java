/*
 * Dashboard header inflated from the dashboard layout, with public fields so callers can reach its
 * parts directly. showDashboard fills the top weekly user, the new post and comment counts and the
 * notice from a Dashboard object, while the other show methods update the online counts, the tip
 * badge and the icon one at a time. Tapping the counts flipper steps to its next page.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.bean.Dashboard;
import com.dalvonix.util.ImageDownloader;

public class DView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	public ImageView icon;
	public TextView tip;
	public TextView notice;

	public LinearLayout topUserRight;

	// 上周发贴王,上周发帖，上周评论
	public TextView topUserKarma;

	public TextView topUserName;
	public TextView newPosts;
	public TextView newComments;

	// 在线人数
	public TextView onLineUserCnt;

	public TextView chatUserNum;

	/**
	 * Its click listener is this view; see onClick.
	 */
	public ViewFlipper numStoriesLayout;
	public LinearLayout numChatLayout;

	public DView(Context context) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.dashboard, null);
		addView(view);

		icon = (ImageView) findViewById(R.id.icon);
		tip = (TextView) findViewById(R.id.tip);
		notice = (TextView) findViewById(R.id.notice);

		topUserRight = (LinearLayout) findViewById(R.id.topUserRight);
		topUserKarma = (TextView) findViewById(R.id.topUserScore);
		topUserName = (TextView) findViewById(R.id.topUserName);
		newPosts = (TextView) findViewById(R.id.newPostsNum);
		newComments = (TextView) findViewById(R.id.newCommentsNum);

		onLineUserCnt = (TextView) findViewById(R.id.onLineUserCnt);
		chatUserNum = (TextView) findViewById(R.id.chatUserNum);

		numStoriesLayout = (ViewFlipper) findViewById(R.id.numStoriesLayout);
		numStoriesLayout.setOnClickListener(this);
		numChatLayout = (LinearLayout) findViewById(R.id.numChatLayout);
	}

	public void showDashboard(Dashboard dashboard) {
		// The top user and both counts change only when the weekly list has an entry, so a null or
		// empty list leaves the old values; the notice below is always set.
		if (dashboard.top10User_Week != null
				&& !dashboard.top10User_Week.isEmpty()) {
			// The first entry of the list is taken as the top user.
			topUserKarma.setText(dashboard.top10User_Week.get(0).karma);
			topUserName.setText(dashboard.top10User_Week.get(0).name);
			newPosts.setText(String.valueOf(dashboard.sr_link_num));
			newComments.setText(String.valueOf(dashboard.sr_comment_num));
		}
		notice.setText(Emoji.getInstance(context).addSmileySpans(dashboard.getSrModString(), (int)notice.getTextSize()));
	}

	public void showOnLineUserCnt(int onLineUserCnt, int chatUserNum) {
		this.onLineUserCnt.setText(String.valueOf(onLineUserCnt));
		this.chatUserNum.setText(String.valueOf(chatUserNum));
	}

	/**
	 * Hides the badge for zero or negative counts but still sets the number as its text.
	 */
	public void showTip(int num) {
		if (num > 0) {
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
		tip.setText(String.valueOf(num));
	}

	public void showIcon(final String url) {
		ImageDownloader.download(url, icon, null, true,
				new ImageDownloader.CallBack() {

					@Override
					public void onDownloadStatusChange(ImageDownloader.Status status) {
						switch (status) {
						case faild:
						case cancel:
						case start:
							icon.setImageBitmap(null);
							break;
						default:
							break;
						}
					}

					@Override
					public void downloadProgress(float schedule) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the counts flipper is handled; each tap shows its next child.
		switch (v.getId()) {
		case R.id.numStoriesLayout:
			numStoriesLayout.showNext();
			break;
		default:
			break;
		}
	}

}
