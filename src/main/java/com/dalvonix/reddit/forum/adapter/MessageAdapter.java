/*
 * Turns a list of RedditMessage entries into rows whose kind depends on the subject string:
 * comment replies, post replies, and a system-message row for every other subject. getView
 * dispatches on the subject and hands off to one of three builders. Each builder reuses the
 * recycled view only when it is already of the needed class and otherwise creates a new one.
 * System-message text is assembled as styled spans before it is passed in.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditMessage;
import com.dalvonix.reddit.forum.view.message.CommentReplyView;
import com.dalvonix.reddit.forum.view.message.PostReplyView;
import com.dalvonix.reddit.forum.view.message.SysMessageView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	ArrayList<RedditMessage> messages;
	Context context;

	public MessageAdapter(Context context, ArrayList<RedditMessage> arrayList) {
		this.context = context;
		this.messages = arrayList;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rValue = null;
		RedditMessage rm = messages.get(position);
		String subject = rm.getSubject();

		// The literal is the receiver of each comparison, so a null subject does not throw and
		// falls through to the unknown-message branch.
		if ("comment_reply".equals(subject)) {
			rValue = commentReplyView(rm, convertView);
		} else if ("post_reply".equals(subject)) {
			rValue = postReplyView(rm, convertView);
		} else if ("following".equals(subject)) {
			// A follow notice shows the follower name in red, then two spaces, then the localized
			// follow text in R.color.text_color; it is the only system message passed as
			// clickable.
			Resources res = context.getResources();
			SpannableStringBuilder message = new SpannableStringBuilder();

			SpannableString follower = new SpannableString(rm.getFollower());
			follower.setSpan(new ForegroundColorSpan(Color.RED), 0,
					follower.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			message.append(follower);
			message.append("  ");
			String desc = context.getString(R.string.someone_follow_u);
			SpannableString descSpan = new SpannableString(desc);
			descSpan.setSpan(
					new ForegroundColorSpan(res.getColor(R.color.text_color)),
					0, descSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			message.append(descSpan);
			rValue = sysMessageView(rm.getCreated_utc(), message, convertView,
					rm.is_new(), true);
		} else if ("moderator_add".equals(subject)) {
			SpannableStringBuilder bm = redSpan(R.string.be_moderator);
			rValue = sysMessageView(rm.getCreated_utc(), bm, convertView,
					rm.is_new(), false);
		} else if ("moderator_remove".equals(subject)) {
			SpannableStringBuilder bm = redSpan(R.string.not_be_moderator);
			rValue = sysMessageView(rm.getCreated_utc(), bm, convertView,
					rm.is_new(), false);
		} else if ("banned_add".equals(subject)) {
			SpannableStringBuilder bm = redSpan(R.string.be_banned);
			rValue = sysMessageView(rm.getCreated_utc(), bm, convertView,
					rm.is_new(), false);
		} else if ("banned_remove".equals(subject)) {
			SpannableStringBuilder bm = redSpan(R.string.not_be_banned);
			rValue = sysMessageView(rm.getCreated_utc(), bm, convertView,
					rm.is_new(), false);
		} else {
			// Any subject not matched above is shown with the generic unknown-message text.
			SpannableStringBuilder bm = redSpan(R.string.unknow_message);
			rValue = sysMessageView(rm.getCreated_utc(), bm, convertView,
					rm.is_new(), false);
		}
		return rValue;
	}

	/**
	 * Loads the string resource and returns it in a builder whose whole length carries a
	 * foreground span in R.color.text_color.
	 */
	SpannableStringBuilder redSpan(int textid) {
		String text = context.getString(textid);
		SpannableStringBuilder message = new SpannableStringBuilder();
		SpannableString text1 = new SpannableString(text);
		text1.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.text_color)), 0, text1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		message.append(text1);
		return message;
	}

	private View sysMessageView(long created_utc,
			SpannableStringBuilder message, View convertView, boolean isNew,
			boolean canClick) {

		// Since this adapter reports BaseAdapter's default single view type, the list may hand
		// back a row built for another subject, so the class check is needed before the cast.
		if (convertView == null) {
			convertView = new SysMessageView(context);
		}
		if (!(convertView instanceof SysMessageView)) {
			convertView = new SysMessageView(context);
		}
		SysMessageView crv = (SysMessageView) convertView;
		crv.setValue(created_utc, message, isNew, canClick);
		return convertView;
	}

	/**
	 * Fills a PostReplyView with the time, link title, comment author, content and new flag; the
	 * last argument is always true here.
	 */
	private View postReplyView(RedditMessage rm, View convertView) {
		if (convertView == null) {
			convertView = new PostReplyView(context);
		}
		if (!(convertView instanceof PostReplyView)) {
			convertView = new PostReplyView(context);
		}
		PostReplyView crv = (PostReplyView) convertView;
		crv.setValue(rm.getCreated_utc(), rm.getLink_title(),
				rm.getComment_author(), rm.getComment_content(), rm.is_new(),
				true);
		return convertView;
	}

	/**
	 * Works like postReplyView, but shows the parent content in place of the link title.
	 */
	private View commentReplyView(RedditMessage rm, View convertView) {
		if (convertView == null) {
			convertView = new CommentReplyView(context);
		}
		if (!(convertView instanceof CommentReplyView)) {
			convertView = new CommentReplyView(context);
		}
		CommentReplyView crv = (CommentReplyView) convertView;
		crv.setValue(rm.getCreated_utc(), rm.getParent_content(),
				rm.getComment_author(), rm.getComment_content(), rm.is_new(),
				true);
		return convertView;
	}
}
