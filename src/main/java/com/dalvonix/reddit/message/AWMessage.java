package com.dalvonix.reddit.message;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.dalvonix.reddit.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AWMessage extends MessageWindow implements View.OnClickListener {
	private ViewFlipper track;
	private View close;
	/**
	 * 任务队列
	 */
	Handler handler = new Handler();
	private static AWMessage instance = null;

	/**
	 * Only the first call creates the popup; later calls keep the existing instance and ignore
	 * their context.
	 */
	public static void init(Context context) {
		if (instance == null)
			instance = new AWMessage(context);
	}

	public static synchronized AWMessage I() {
		assert (instance == null);
		return instance;
	}

	private AWMessage(Context context) {
		super(context);
		setContentView(R.layout.awmessage);
		track = (ViewFlipper) root.findViewById(R.id.track);
		close = root.findViewById(R.id.close);
		close.setOnClickListener(this);
		track.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		track.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
	}

	public void show(View anchor) {
		if (anchor == null) {
			return;
		}
		// Nothing is shown while already showing or while no view has been added. Example: a
		// 480x800 display and a 300x100 measured root give x = 90 and y = 700.
		if (!window.isShowing()) {
			if (track.getChildCount() == 0) {
				return;
			}
			int xPos, yPos;
			preShow();
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int rootWidth = root.getMeasuredWidth();
			int rootHeight = root.getMeasuredHeight();
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			xPos = (screenWidth - rootWidth) / 2;
			yPos = screenHeight - rootHeight;
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		}
	}

	/**
	 * Items are kept in the same order as their views in track, because onClick indexes this list
	 * by the flipper's child index.
	 */
	ArrayList<AWMessageItem> messages = new ArrayList<AWMessageItem>();

	public void addMessage(AWMessageItem message) {
		messages.add(message);
		final View temp = message.getView();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		track.addView(temp, lp);
		track.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		track.postInvalidate();
		track.showNext();
		long time = message.getDuring();

		// VoteMessage's 1000 removes its view after one second; NewCommentMessage's -1 schedules
		// nothing, so it stays until closed or dismissed.
		if (time > 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					messages.remove(message);
					track.removeView(temp);
					track.postInvalidate();
					emptyDismiss();
				}
			}, time);
		}
	}

	/**
	 * Matches on the exact runtime class, so subclasses stay. Matches are gathered first so
	 * messages is not changed while it is being iterated.
	 */
	public void removeSameMessage(AWMessageItem message) {
		ArrayList<AWMessageItem> temps = new ArrayList<AWMessageItem>();
		for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
			AWMessageItem temp = (AWMessageItem) iterator.next();
			if (message.getClass() == temp.getClass()) {
				temps.add(temp);
			}
		}
		for (Iterator iterator = temps.iterator(); iterator.hasNext();) {
			AWMessageItem temp = (AWMessageItem) iterator.next();
			messages.remove(temp);
			track.removeView(temp.getView());
		}
		emptyDismiss();
	}

	/**
	 * Unlike removeSameMessage, this uses instanceof and skips emptyDismiss, so dismiss can call
	 * it without re-entering itself.
	 */
	public void removeNewCommentMessage() {
		ArrayList<AWMessageItem> temps = new ArrayList<AWMessageItem>();
		for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
			AWMessageItem temp = (AWMessageItem) iterator.next();
			if (temp instanceof NewCommentMessage) {
				temps.add(temp);
			}
		}
		for (Iterator iterator = temps.iterator(); iterator.hasNext();) {
			AWMessageItem temp = (AWMessageItem) iterator.next();
			messages.remove(temp);
			track.removeView(temp.getView());
		}
	}

	public void removeMessage(AWMessageItem message) {
		messages.remove(message);
		track.removeView(message.getView());
		track.postInvalidate();
		emptyDismiss();
	}

	synchronized void emptyDismiss() {
		if (track.getChildCount() == 0) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Other items stay in track after the window closes and can appear on the next show.
		super.dismiss();
		removeNewCommentMessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// Close takes the newest item, at childCount - 1; a new-comment item removes every
			// item of its class, and any other item removes only itself.
			if (track.getChildCount() > 0) {
				int location = track.getChildCount() - 1;
				AWMessageItem message = messages.get(location);
				if (message instanceof NewCommentMessage) {
					removeSameMessage(message);
				}
				else {
					track.removeViewAt(location);
					messages.remove(location);
				}
				track.showPrevious();
			}
			emptyDismiss();
			break;
		}
	}

}
