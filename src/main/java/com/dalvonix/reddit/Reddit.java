/*
 * Single client interface that joins the user, message, story, board, follow, comment, photo,
 * moderator, cache, tag and status method groups. It also names the preferences file and the keys
 * for the stored username and password.
 */
package com.dalvonix.reddit;

import com.dalvonix.reddit.api.BoardMethods;
import com.dalvonix.reddit.api.CacheMethods;
import com.dalvonix.reddit.api.CommentMethods;
import com.dalvonix.reddit.api.IUserFollowerOrFollwing;
import com.dalvonix.reddit.api.IUserSelf;
import com.dalvonix.reddit.api.MessageMethods;
import com.dalvonix.reddit.api.ModeratorMethods;
import com.dalvonix.reddit.api.PhotoMethods;
import com.dalvonix.reddit.api.StatusMethods;
import com.dalvonix.reddit.api.StoryMethods;
import com.dalvonix.reddit.api.TagMethods;

public interface Reddit extends IUserSelf, MessageMethods, StoryMethods, BoardMethods, IUserFollowerOrFollwing, CommentMethods, PhotoMethods, ModeratorMethods, CacheMethods, TagMethods,
		StatusMethods
{

	public static final String reddit_preferences = "reddit_preferences";
	public final static String AWRUsernameKey = "AWRUsername";
	public final static String AWRPasswordKey = "AWRPassword";

}
