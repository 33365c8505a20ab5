/*
 * Holds the string keys that name message kinds, such as post and comment replies, new comments,
 * follows, notices, and moderator, ban and post removal events.
 */
package com.dalvonix.reddit.api;

public class MessageType {

    /**
     * 有人回复了你的帖子你关注的帖子
     */
    public final static String POST_FOLLOWING = "post_following";
    /**
     * Each value is the constant's own name in lower case, so a raw type string compares directly.
     */
    public final static String POST_REPLY = "post_reply";
    public final static String COMMENT_REPLY = "comment_reply";
    public final static String COMMENT_NEW = "comment_new";
    public final static String FOLLOWING = "following";
    public final static String NOTICE = "notice";
    public final static String MODERATOR_ADD = "moderator_add";
    public final static String MODERATOR_REMOVE = "moderator_remove";
    public final static String BANNED_ADD = "banned_add";
    public final static String BANNED_REMOVE = "banned_remove";
    public final static String POST_REMOVE = "post_remove";
}
