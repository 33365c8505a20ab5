/*
 * Names the message kinds as string constants, for comparing a received type string with equals.
 * Each value is the lowercase form of its constant name, so FOLLOWING and POST_FOLLOWING are
 * distinct strings, and a new kind keeps the same pattern.
 */
package com.dalvonix.reddit.bean;

public class MessageType extends BaseBean {
	// 好友的状态更新
	public static final String FOLLOWING = "following";
	// 消息
	public static final String NOTICE = "notice";
	// 你的文章被删除
	public static final String POST_REMOVE = "post_remove";
	// 你的文章被回复
	public static final String POST_REPLY = "post_reply";
	// 您的文章有新的评论
	public static final String COMMENT_NEW = "comment_new";
	// 你的评论被回复
	public static final String COMMENT_REPLY = "comment_reply";
	public static final String COMMENTS_DIGEST = "comments_digest";
	// 被加入黑名单
	public static final String BANNED_ADD = "banned_add";
	// 被移出黑名单
	public static final String BANNED_REMOVE = "banned_remove";
	// 新的版主
	public static final String MODERATOR_ADD = "moderator_add";
	// 被除版
	public static final String MODERATOR_REMOVE = "moderator_remove";

	public static final String POST_FOLLOWING = "post_following";

}
