/*
 * Declares comment calls: listing a story's comments with the story as header, and voting a
 * comment up, down or cancelling.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultListWithHeader;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.Story;

public interface CommentMethods {

    IResultListWithHeader<Comment, Story> listComments(String id);

    String voteCommentUp(String cid, String type, String uh);

    String voteCommentDown(String cid, String type, String uh);
    
    String voteCommentCancel(String cid, String type, String uh);
}
