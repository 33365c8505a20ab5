/*
 * Row view for a story list. The constructor inflates the item layout once, appends a thin styled
 * divider and looks up the child views. Each call to show fills those views from one Story, so a
 * recycled row can be rebound to another story. setPosition passes the row index on to the picture
 * loader that show starts.
 */
package com.dalvonix.reddit.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.LoginActivity;
import com.dalvonix.reddit.forum.UserOtherCenterActivity;
import com.dalvonix.util.ImageDownLoaderSource;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.AWidgetPictureDownload;
import com.dalvonix.widget.LineView;

public class StoryItem extends LinearLayout {
	private Context context;
	TextView title;
	TextView author;
	TextView create_utc;
	TextView num_comments;
	TextView num_ups;
	TextView num_viewer;
	TextView num_rate;
	TextView num_photos;
	ImageView has_location;
	ImageView icon;
	AWidgetPictureDownload awpd;
	private LinearLayout stories_content;

	public StoryItem(Context context) {
		super(context);
		this.context = context;
		LinearLayout view = (LinearLayout) View.inflate(context,
				R.layout.item_stories, null);
		final DalvonixApp app = (DalvonixApp) context.getApplicationContext();

		// The divider is 5 pixels tall with 5-pixel side margins, added as the last child of the
		// inflated layout and coloured with the current style's two border colours.
		LineView fillView=new LineView(this.context);
		fillView.setStyle(app.currStyle.commentStoryItemStyle.border_color,
				app.currStyle.commentStoryItemStyle.border_color2);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,5);
		lp.leftMargin=5;
		lp.rightMargin=5;
		view.addView(fillView,lp);
		addView(view);

		
		// These lookups run after addView, because findViewById only searches views already
		// attached below this layout.
		stories_content=(LinearLayout) findViewById(R.id.stories_content);
		awpd = new AWidgetPictureDownload(view, app.isAutoLoadPic);
		icon = (ImageView) findViewById(R.id.icon);
		author = (TextView) findViewById(R.id.author);
		create_utc = (TextView) findViewById(R.id.create_utc);
		title = (TextView) findViewById(R.id.title);
		// The title is drawn 10 units larger than the configured story text size.
		title.setTextSize(app.storyTextSize+10);
		num_comments = (TextView) findViewById(R.id.num_comments);
		num_ups = (TextView) findViewById(R.id.num_ups);
		num_viewer = (TextView) findViewById(R.id.num_viewer);
		num_rate = (TextView) findViewById(R.id.num_rate);
		num_photos = (TextView) findViewById(R.id.num_photos);
		has_location = (ImageView) findViewById(R.id.has_location);
		
	}

	public void setPosition(int position) {
		awpd.setPosition(position);
	}

	public void show(final Story story) {
		final DalvonixApp app = (DalvonixApp) context.getApplicationContext();
		num_comments.setText(story.getNumComments());
		num_ups.setText(String.valueOf(story.scorePoint()));
		num_viewer.setText(String.valueOf(story.getNum_readers()));
		// INVISIBLE rather than GONE keeps the counter's space, so neighbouring views stay in
		// place when a story has no photos.
		if (story.getNum_photos() < 1) {
			num_photos.setVisibility(View.INVISIBLE);
		} else {
			num_photos.setVisibility(View.VISIBLE);
			num_photos.setText(String.valueOf(story.getNum_photos()));
		}
		has_location.setVisibility(story.isHasLocation() ? View.VISIBLE
				: View.INVISIBLE);
		author.setText(Emoji.getInstance(context).addSmileySpans(
				story.getAuthor(), (int) author.getTextSize()));
		create_utc.setText(app.getTimeAgo(story.getCreated_utc()));
		int resId;
		// New stories get the coloured date indicator to the right of the time text.
		if (story.isNew()) {
			resId = R.drawable.indicator_date_color;
		} else {
			resId = R.drawable.indicator_date;
		}
		create_utc.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		setBackgroundColor(app.currStyle.storyCellStyle.linear_gradient_start_color);
		// The image frame background appears only when there is a preview URL to load.
		if(Utils.isNull(story.preview_pic_url)){
			stories_content.setBackgroundDrawable(null);
		}else{
			stories_content.setBackgroundResource(R.drawable.image_back);
		}
		title.setText(Emoji.getInstance(context).addSmileySpans(
				story.getText(), (int) title.getTextSize()));
		app.setAuthorColor(author, story.getAuthor(), false);
		awpd.startLoad(story.preview_pic_url);
		

		// A fresh listener is set on every bind so it captures the current story; tapping the
		// avatar opens that author's profile when logged in and the login screen otherwise.
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.reddit.isLoggedin()) {
					Intent i = new Intent(context, UserOtherCenterActivity.class);
					i.putExtra("user", story.getAuthor());
					context.startActivity(i);
				} else {
					Intent i = new Intent(context, LoginActivity.class);
					context.startActivity(i);
				}
			}
		});
		// When icon loading is off, the avatar is removed from the layout; otherwise a default
		// icon is set as the background before the author's icon is requested.
		if (app.isAutoLoadIcon) {
			icon.setBackgroundResource(R.drawable.default_user_icon);
			ImageDownLoaderSource.download(story.getAuthor_icon(), icon,
					"s50-c", true, null,story.getAuthor());
		} else {
			icon.setVisibility(View.GONE);
		}
	}


}
