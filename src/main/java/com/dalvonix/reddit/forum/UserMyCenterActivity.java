/*
 * Shows the signed-in user's own profile: icon, name and status with emoji spans, follower counts,
 * last visit and up to ten recent visitors. onCreate builds the shared views of
 * AbstractUserCenterActivity; when canStartLoginForResult(1) returns false it fills them from
 * app.reddit's cached user at once, otherwise a RESULT_OK under request 1 fills them later. The
 * edit button opens UserInfoEditActivity with request 8, and its RESULT_OK re-renders from the
 * cached user the editor updated. receivePush in onCreate is paired with unReceivePush in
 * onDestroy.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractUserCenterActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class UserMyCenterActivity extends AbstractUserCenterActivity {

	/**
	 * Two rows that hold the recent visitor cells, five per row.
	 */
	LinearLayout visterLayout1, visterLayout2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		setBackgroundColor();
		setHeadLayoutColor();
		initView();
		initMyUserView();
		visterLayout1 = (LinearLayout) findViewById(R.id.visterlayout1);
		visterLayout2 = (LinearLayout) findViewById(R.id.visterlayout2);
		if (!canStartLoginForResult(1)) {
			setUP2View(app.reddit.getRedditUser());
		}
		receivePush();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unReceivePush();
	}
	/**
	 * Sets a disabled login label; setUP2View, called right after on login, replaces it with an
	 * enabled edit label when the user is not null.
	 */
	private void getMyUserInfoPublic() {
		user_button.setEnabled(false);
		user_button.setText(R.string.login_register);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode != RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 1:
				getMyUserInfoPublic();
				setUP2View(app.reddit.getRedditUser());
				break;
			case 8:
				setUP2View(app.reddit.getRedditUser());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setUP2View(RedditUser result) {
		// A null user leaves every view as it was.
		if (result != null) {
			user_button.setEnabled(true);
			user_button.setText(R.string.user_edit);
			if (Utils.isNull(result.getIcon())) {
				user_icon.setImageResource(R.drawable.default_user_icon);
			} else {
				ImageDownloader.download(result.getIcon(),
						user_icon, "s100-c", true, new ImageDownloader.CallBack() {

							@Override
							public void onDownloadStatusChange(ImageDownloader.Status status) {
								// Cancel, start and failure all show the default icon, so it
								// appears while loading and stays if the download fails.
								switch (status) {
								case cancel:
								case start:
								case faild:
									user_icon.setImageResource(R.drawable.default_user_icon);
									break;
								default:
									break;
								}
							}

							@Override
							public void downloadProgress(float progress) {
								
							}
						});
			}
			user_name.setText(Emoji.getInstance(this).addSmileySpans(result.getUsername(), (int)user_name.getTextSize()));
			user_status.setText(Emoji.getInstance(this).addSmileySpans(result.getStatus(), (int) user_status.getTextSize()));
			super.setFollowers(result.getNum_followers());
			super.setFollowing(result.getNum_following());
			user_sex.setImageResource(getSex(result));
			
			user_top_score.setVisibility(View.VISIBLE);
			user_top_score.setText(getString(R.string.last_visit) + app.getTimeAgo(result.getLast_visit()));
			// A null list hides the whole section; an empty list shows the section with a count of
			// 0.
			if (result.getRecent_visitors()==null) {
				findViewById(R.id.recent_visitors).setVisibility(View.GONE);
			}else {
				ArrayList<RedditUser> visitors = result.getRecent_visitors();
				TextView visiternum = (TextView) findViewById(R.id.visiternum);
				// The count is the full list size even though at most ten cells are drawn; with 14
				// visitors it reads 14 while the rows show 5 and 5.
				visiternum.setText(String.format(getString(R.string.visiternum), visitors.size()));
				int i =0;
				// Cleared first so repeated calls, such as after editing, do not add cells twice.
				visterLayout1.removeAllViews();
				visterLayout2.removeAllViews();
				// Each cell is a square of one 6.5th of the display width; a width of 720 gives
				// 110 pixels.
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams((int)(app.displayWith/6.5), (int)(app.displayWith/6.5));
				lp.gravity = Gravity.CENTER;
				lp.leftMargin = 5;
				// First five visitors go in the first row, the next five in the second
				for (final RedditUser visitor : visitors) {
					View view = View.inflate(this, R.layout.image_text_vertical_item, null);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							viewUser(visitor.getUsername());
						}
					});
					final ImageView icon = (ImageView) view.findViewById(R.id.icon);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setText(visitor.getUsername());
					ImageDownloader.download(visitor.getIcon(), icon, "s100-c", true, new ImageDownloader.CallBack() {
						
						@Override
						public void onDownloadStatusChange(ImageDownloader.Status status) {
							switch (status) {
							case cancel:
							case start:
							case faild:
								icon.setImageResource(R.drawable.default_user_icon);
								break;
							default:
								break;
							}
						}
						
						@Override
						public void downloadProgress(float progress) {
							
						}
					});
					if (i<5) {
						visterLayout1.addView(view,lp);
					}else if (i<10) {
						visterLayout2.addView(view,lp);
					}else {
						// The eleventh visitor ends the loop, so later ones are never inflated.
						break;
					}
					i++;
				}
			}
		}
	}

	/**
	 * "f" and "m" choose the matching drawable; any other value, including null, shows the unknown
	 * icon.
	 */
	public int getSex(RedditUser redditUser) {
		return "f".equals(redditUser.getSex()) ? R.drawable.sex_female : "m".equals(redditUser.getSex()) ? R.drawable.sex_male : R.drawable.sex_unknow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_button:
			// The editor is opened only when no login is started; its result comes back as request
			// 8.
			if (!canStartLoginForResult(1)) {
				Intent i = new Intent(this, UserInfoEditActivity.class);
				startActivityForResult(i, 8);
			}
			break;
		case R.id.followers:
			// Counts come from the cached user, not from a fresh request.
			showFollowers(app.reddit.getUsername(),app.reddit.getRedditUser().getNum_followers());
			break;
		case R.id.following:
			showFollowing(app.reddit.getUsername(),app.reddit.getRedditUser().getNum_following());
			break;
		case R.id.posts_sub:
			viewStoriesByType(app.reddit.getUsername(),"submitted");
			break;
		case R.id.posts_friends:
			viewStoriesByType(app.reddit.getUsername(),"friends");
			break;
		case R.id.posts_involved:
			viewStoriesByType(app.reddit.getUsername(),"involved");
			break;
		case R.id.posts_liked:
			viewStoriesByType(app.reddit.getUsername(),"liked");
			break;
		case R.id.posts_fav:
			viewStoriesByType(app.reddit.getUsername(),"saved");
			break;
		default:
			break;
		}
	}
}
