package com.dalvonix.reddit.powermenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonix.reddit.R;
import com.dalvonix.util.ImageDownloader;

import java.util.ArrayList;

/**
 * Popup menu that shows its action items as icon and text in a horizontal row.
 * 
 */
public class CommentPowerMenu extends CustomPopupWindow {

	/**
	 * The row of item views lives in mTrack, which is sized to the full screen width.
	 */
	private final View root;
	private final Animation mTrackAnim;
	private LinearLayout mTrack;
	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Items are only collected here. Their views are built when show runs.
	 */
	private ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

	/**
	 * Constructor for opening the menu window
	 * 
	 * @param anchor
	 *            The view that the menu will be displaying 'from'
	 */
	public CommentPowerMenu(View anchor) {
		super(anchor);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.quickaction, null);
		setContentView(root);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tanchuang4));

		mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);

		mTrack = (LinearLayout) root.findViewById(R.id.tracks);
		// screenWidth is read here, so the CustomPopupWindow constructor must already have set it.
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
		mTrack.setLayoutParams(mLayoutParams);
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		actionList.add(action);

	}

	/**
	 * Show the popup just above the anchor view.
	 * 
	 */
	public void show() {
		// The popup is a seventh of the screen height, e.g. 800 → 114 px.
		int height = screenHeight / 7;

		preShow(screenWidth, height);

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// The top is anchor top − height + screenHeight/70, so the popup sits above the anchor and
		// overlaps it slightly. On an 800 px screen: top = anchor top − 103, and the popup reaches
		// 11 px into the anchor.
		Rect anchorRect = new Rect(location[0], location[1] - height + screenHeight / 70, location[0] + anchor.getWidth(), location[1]);

		root.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, anchor.getHeight()));

		root.measure(screenWidth, anchor.getHeight());

		int rootWidth = root.getMeasuredWidth();

		xPos = (screenWidth - rootWidth) / 2;
		yPos = anchorRect.top;

		createActionList();

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		// Started after showAtLocation so the animation plays on the visible row.
		mTrack.startAnimation(mTrackAnim);
	}

	private void setAnimationStyle(int screenWidth, int requestedX) {
		window.setAnimationStyle(R.style.Animations_PopDownMenu_LeftIn);
	}

	/**
	 * Create action list
	 */
	private void createActionList() {
		mTrack.setGravity(Gravity.CENTER);
		View view;
		View.OnClickListener listener;
		for (int i = 0; i < actionList.size(); i++) {
			ActionItem item = actionList.get(i);
			CharSequence title = item.getTitle();
			int icon = item.getIcon();
			String iconPath = item.getIconPath();
			listener = item.getListener();
			// These params are replaced by lp in addView below. Each item therefore ends up as a
			// square of screenWidth/6.5 pixels per side, e.g. 480 → 73 px.
			LinearLayout.LayoutParams lp_linear = new LinearLayout.LayoutParams((int) (screenWidth / 6.5), 80);

			view = getActionItem(title, icon, iconPath, listener, lp_linear);

			view.setFocusable(true);
			view.setClickable(true);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (screenWidth / 6.5),
					(int) (screenWidth / 6.5));
			 lp.gravity = Gravity.CENTER;
			 // 5 px left gap between items, in raw pixels.
			 lp.setMargins(5, 0, 0, 0);

			mTrack.addView(view, i, lp);
		}
	}

	/**
	 * Get action item {@link View}
	 * 
	 * @param title
	 *            action item title
	 * @param icon
	 *            action item icon resource id, or 0 to load the icon from iconPath
	 * @param iconPath
	 *            address of the icon to download when no resource id is given
	 * @param listener
	 *            {@link View.OnClickListener} action item listener
	 * @param params
	 *            layout params of the item
	 * @return action item {@link View}
	 */
	private View getActionItem(CharSequence title, int icon, String iconPath, View.OnClickListener listener, LinearLayout.LayoutParams params) {
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);
		container.setLayoutParams(params);

		ImageView img = (ImageView) container.findViewById(R.id.icon);
		TextView text = (TextView) container.findViewById(R.id.title);
		text.setSingleLine(true);
		// An icon of 0 means the image is downloaded from iconPath. The default user icon shows
		// while the download starts, and stays if it fails or is cancelled.
		if (icon != 0) {
			img.setImageResource(icon);
		}
		else {
			ImageDownloader.download(iconPath, img, "s50-c", true, new ImageDownloader.CallBack() {
				@Override
				public void onDownloadStatusChange(ImageDownloader.Status downloadStatus) {
					switch (downloadStatus) {
					case faild:
						img.setImageResource(R.drawable.default_user_icon);
						break;
					case cancel:
						img.setImageResource(R.drawable.default_user_icon);
						break;
					case start:
						img.setImageResource(R.drawable.default_user_icon);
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

		// A null title hides the text, leaving only the icon.
		if (title != null) {
			text.setText(title);
		}
		else {
			text.setVisibility(View.GONE);
		}

		// Without a listener the item is still focusable and clickable but does nothing.
		if (listener != null) {
			container.setOnClickListener(listener);
		}

		return container;
	}
}
