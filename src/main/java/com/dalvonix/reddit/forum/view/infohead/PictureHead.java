/*
 * Builds the comments header for a story shown with a single picture. The constructor keeps the
 * story and the failure text. It then runs the inherited baseHeadLayout, this class's midArea and
 * the inherited basePostArea, in that order. midArea adds a bordered card below the view with id
 * layout1. The card holds the downloaded preview, a progress label that takes the preview's place
 * until the download succeeds, and the inherited title. Tapping the picture opens
 * ViewPictureActivity on the story's original image.
 */
package com.dalvonix.reddit.forum.view.infohead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.ViewPictureActivity;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.widget.BorderLinearLayout;

import java.util.ArrayList;

public class PictureHead extends BaseCommentsHeadView implements OnClickListener {
	private Story story;
	private TextView tv_percent;
	/**
	 * Read once in the constructor so the download callback can show it when loading fails or is
	 * cancelled.
	 */
	private String message_loading_fail;

	public PictureHead(Context context, Story story) {
		super(context);
		this.story = story;
		this.message_loading_fail = context.getString(R.string.loading_fail);
		baseHeadLayout();
		midArea();
		basePostArea();
	}

	void midArea() {
		DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		RedditStyle.CommentStoryStyle style = app.currStyle.commentStoryStyle;
		// A white fill and fixed offsets of 0 and 2 stand in the positions where PicturesHead
		// passes the style's gradient start color and shadow offsets.
		BorderLinearLayout layout3 = new BorderLinearLayout(context,
				style.corner_round_radius, Color.WHITE, style.shadow_blur, 0,
				2, style.shadow_color);
		layout3.setId(R.id.layout3);
		layout3.setOrientation(LinearLayout.VERTICAL);
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setId(R.id.imageView1);
		imageView.setOnClickListener(this);
		tv_percent = new TextView(context);
		tv_percent.setGravity(Gravity.CENTER);
	    // The picture and the progress label share one 300x300 params object, so both get the same
	    // size and margins; the callback keeps only one of them visible at a time.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 300);
		lp.topMargin = 5;
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		layout3.addView(imageView, lp);
		layout3.addView(tv_percent,lp);
		// The preview URL is what loads inline, while onClick opens story.original instead.
		ImageDownloader.download(story.preview_pic_url, imageView, "s300-c", false,new ImageDownloader.CallBack() {

			@Override
			public void onDownloadStatusChange(ImageDownloader.Status status) {
				switch (status) {
				// Failure and cancellation are handled alike: the picture is hidden and the label
				// shows the failure text.
				case faild:
					tv_percent.setVisibility(View.VISIBLE);
					tv_percent.setText(message_loading_fail);
					imageView.setVisibility(View.GONE);
					break;
				case cancel:
					tv_percent.setVisibility(View.VISIBLE);
					tv_percent.setText(message_loading_fail);
					imageView.setVisibility(View.GONE);
					break;
				case succ:
					tv_percent.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					break;
				case start:
					tv_percent.setVisibility(View.VISIBLE);
					// Resets the label to the same form downloadProgress produces for a float of
					// zero.
					tv_percent.setText("0.0%");
					imageView.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void downloadProgress(float progress) {
				// The float is printed unrounded by String.valueOf: 42.5 shows as "42.5%", and
				// 33.333332 as "33.333332%".
				String str = String.valueOf(progress);
				tv_percent.setText(str+"%");
			}
		});
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = 5;
		lp1.leftMargin = 5;
		lp1.rightMargin = 5;
		lp1.bottomMargin = 5;
		// The inherited title goes under the picture, inside the same card.
		layout3.addView(title, lp1);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = 5;
		lp2.leftMargin = 5;
		lp2.rightMargin = 5;
		lp2.bottomMargin = 5;
		// Anchors the card below the sibling with id layout1 in this RelativeLayout.
		lp2.addRule(RelativeLayout.BELOW, R.id.layout1);
		addView(layout3, lp2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			ArrayList<String> pics = new ArrayList<String>();
			// The viewer gets a one-element list holding story.original at index 0, not the
			// preview URL.
			pics.add(story.original);
			Intent i = new Intent(context, ViewPictureActivity.class);
			i.putExtra("index", 0);
			i.putExtra("thumbnail", pics);
			context.startActivity(i);
			break;
		}
	}

}
