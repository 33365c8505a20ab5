/*
 * Carries one inbox message or notification: sender and recipient, the post, comment and parent it
 * refers to, moderation details and read state. Eleven setters, for name, author, dest, replies,
 * link_title, comment_content, parent_content, parent_author_name, content, moderator and
 * follower, pass the value through the inherited replaceChar, so those getters return the
 * processed text. Every other setter stores its argument unchanged. getLink_name derives a short
 * id from link_id.
 */
package com.dalvonix.reddit.bean;

import java.io.Serializable;

/**
 * Serializable; each of its own fields is a string or a primitive.
 */
public class RedditMessage extends BaseBean implements Serializable {

	private String id;
	private String dest;
	private String author;
	private String subject;
	/**
	 * Expected in the form prefix_id, which getLink_name splits on '_'.
	 */
	private String link_id;
	// 消息内容
	private String content;
	// 评论通知
	private String comment_id;
	private String comment_content;
	/**
	 * Stored unchanged by its setter, while parent_author_name goes through replaceChar, so the
	 * two author fields are not treated alike.
	 */
	private String comment_author;
	private String parent_id;
	private String parent_content;
	private String parent_author_name;
	private String link_title;
	private String link_author_name;
	/**
	 * Primitive, so an unset time reads 0 rather than null.
	 */
	private long created_utc;
	private String subreddit_id;
	private String subreddit_name;
	/**
	 * Kept separately from subreddit_name and subreddit_id; none of the three is derived from
	 * another.
	 */
	private String subreddit;
	// JSON数组
	private String replies;
	private String name;
	// 操作者
	private String operator;
	// 版主
	private String moderator;
	// 加入/移出黑名单列表
	private String banned;
	// 被关注
	private String be_followed;
	/**
	 * Primitive boolean, false until set_new is called.
	 */
	private boolean _new;
	private String follower;
	private int num_newcomments;
	private boolean was_comment;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isWas_comment() {
		return was_comment;
	}

	public void setWas_comment(boolean was_comment) {
		this.was_comment = was_comment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = replaceChar(name);
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = replaceChar(author);
	}

	public long getCreated_utc() {
		return created_utc;
	}

	public void setCreated_utc(long created_utc) {
		this.created_utc = created_utc;
	}

	public String getSubreddit() {
		return subreddit;
	}

	public void setSubreddit(String subreddit) {
		this.subreddit = subreddit;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replaceChar(replies);
	}

	public boolean is_new() {
		return _new;
	}

	public void set_new(boolean _new) {
		this._new = _new;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = replaceChar(dest);
	}

	public String getSubreddit_id() {
		return subreddit_id;
	}

	public void setSubreddit_id(String subreddit_id) {
		this.subreddit_id = subreddit_id;
	}

	public String getSubreddit_name() {
		return subreddit_name;
	}

	public void setSubreddit_name(String subreddit_name) {
		this.subreddit_name = subreddit_name;
	}

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getLink_title() {
		return link_title;
	}

	public void setLink_title(String link_title) {
		this.link_title = replaceChar(link_title);
	}

	public String getLink_author_name() {
		return link_author_name;
	}

	public void setLink_author_name(String link_author_name) {
		this.link_author_name = link_author_name;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = replaceChar(comment_content);
	}

	public String getComment_author() {
		return comment_author;
	}

	public void setComment_author(String comment_author) {
		this.comment_author = comment_author;
	}

	public int getNum_newcomments() {
		return num_newcomments;
	}

	public void setNum_newcomments(int num_newcomments) {
		this.num_newcomments = num_newcomments;
	}

	public String getParent_content() {
		return parent_content;
	}

	public void setParent_content(String parent_content) {
		this.parent_content = replaceChar(parent_content);
	}

	public String getParent_author_name() {
		return parent_author_name;
	}

	public void setParent_author_name(String parent_author_name) {
		this.parent_author_name = replaceChar(parent_author_name);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = replaceChar(content);
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getModerator() {
		return moderator;
	}

	public void setModerator(String moderator) {
		this.moderator = replaceChar(moderator);
	}

	public String getBanned() {
		return banned;
	}

	public void setBanned(String banned) {
		this.banned = banned;
	}

	public String getBe_followed() {
		return be_followed;
	}

	public void setBe_followed(String be_followed) {
		this.be_followed = be_followed;
	}

	public String getFollower() {
		return follower;
	}

	public void setFollower(String follower) {
		this.follower = replaceChar(follower);
	}

	/**
	 * Returns the part of link_id after the first underscore, up to any second one: 't3_abc' gives
	 * 'abc' and 'a_b_c' gives 'b'. link_id must be set and have text after an underscore, or the
	 * split indexing throws, as it does for 't3_'.
	 */
	public String getLink_name() {

		return link_id.split("_")[1];

	}

}
