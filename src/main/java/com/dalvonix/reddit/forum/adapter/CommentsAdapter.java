/*
 * Binds each Comment of a held list to a reused BaseComment row, passing its time, author, body,
 * nesting level and score. A row is flagged when its author matches the adapter's author, and also
 * when the comment is newer than the last view time. reIni swaps the context, list, time and
 * author in place but keeps any text size set through setCommentTextSize.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.forum.view.BaseComment;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Comment> comments;
	private long lastViewTime;
	private String author;
	private int commentTextSize;

	public void setCommentTextSize(int commentTextSize) {
		this.commentTextSize = commentTextSize;
	}

	public void reIni(Context context, ArrayList<Comment> comments,
			long lastViewTime, String author) {
		this.context = context;
		this.comments = comments;
		this.lastViewTime = lastViewTime;
		this.author = author;
	}

	public CommentsAdapter(Context context, ArrayList<Comment> comments,
			long lastViewTime, String author) {
		this.context = context;
		this.comments = comments;
		this.lastViewTime = lastViewTime;
		this.author = author;
	}

	public int getCount() {
		return this.comments.size();
	}

	public Object getItem(int position) {
		return this.comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View recycledView, ViewGroup parent) {
		View convertView = recycledView;
		if (convertView == null)
			convertView = new BaseComment(this.context);

		Comment comment = (Comment) this.comments.get(position);
		BaseComment convertViewTemp = (BaseComment) convertView;

		// Zero, the default, leaves the view's current text size as it is.
		if (this.commentTextSize != 0) {
			convertViewTemp.setCommentTextSize(commentTextSize);
		}

		convertViewTemp.score.setTextColor(((DalvonixApp) context
				.getApplicationContext()).currStyle.pointsDefaultColor);
		// The adapter's author must be non-null here, since equals is called on it.
		convertViewTemp.setBaseValue(comment.created_utc, comment.author,
				comment.body, this.author.equals(comment.author));

		convertViewTemp.setLevel(comment.level);
		convertViewTemp.setBaseScore(comment.getScore());

		// Only strictly later comments count: with lastViewTime 1000, a comment at 1001 is new but
		// one at 1000 is not.
		convertViewTemp.isNewComment(this.lastViewTime < comment.created_utc);
		return convertView;
	}
}
