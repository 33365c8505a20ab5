/*
 * Turns raw server response strings into beans for user profiles, story and comment pages, boards,
 * tags, messages and follow lists. Paged results come back as IResultList with cursors. Comments
 * also carry their Story as a header, and parseBoard fills the list the caller passes in.
 */
package com.dalvonix.reddit;

import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.RedditMessage;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.bean.Tag;

import java.util.ArrayList;

public interface IResultParser
{

	public boolean parseUserPublic(RedditUser user, String result);

	public RedditUser parseUserPublic(String result);

	public boolean parseuserPrivate(RedditUser user, String result);

	public IResultList<Story> parseStory(String result);

	public IResultListWithHeader<Comment, Story> parseComment(String feedback);

	public void parseBoard(ArrayList<Board> boards, String feedback);

	public IResultList<Tag> parseTags(String feedback);

	public IResultList<Tag> parseRecommedTags(String feedback);

	public IResultList<RedditMessage> parseMessage(String feedback);

	public IResultList<RedditUser> parseFollow(String result);
}
