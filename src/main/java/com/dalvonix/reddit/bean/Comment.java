/*
 * Holds one comment as the server sends it: author, body, creation time, level, name, vote counts
 * and the ids that link it to its story, parent and subreddit, plus an optional user. Fields are
 * filled through the setters, and the body is unescaped through replaceChar on the way in. Both
 * score getters compute the value from ups and downs.
 */
package com.dalvonix.reddit.bean;

import java.io.Serializable;

public class Comment extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String author;
	public String body;
	public long created_utc;
	public int level;
	public String name;
	public int ups;
	public int downs;
	public int score;
	private String id;
	private String link_id;
	private String parent_id;
	private String subreddit;
	private String subreddit_id;
	private RedditUser user;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBody(String body) {
		this.body = replaceChar(body);
	}

	public void setCreated_utc(long created_utc) {
		this.created_utc = created_utc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public void setDowns(int downs) {
		this.downs = downs;
	}

	/**
	 * 列表中显示的分数，包括本次投的票
	 */
	public int getScore() {
		// Computed as ups minus downs; for example, 10 up votes and 3 down votes give 7.
		return ups - downs;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * 显示的分数
	 */
	public int getScorePoint() {
		// Gives the same ups minus downs as getScore.
		return ups - downs;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setSubreddit(String subreddit) {
		this.subreddit = subreddit;
	}

	public void setSubreddit_id(String subreddit_id) {
		this.subreddit_id = subreddit_id;
	}

	public RedditUser getUser() {
		return user;
	}

	public void setUser(RedditUser user) {
		this.user = user;
	}
}
