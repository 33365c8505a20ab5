/*
 * Declares tag calls: listing stories by tag, user or subreddit, listing tags for stories, users
 * or subreddits, changing story and user tags, and posting a story.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.bean.Tag;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.util.PostData;

import java.io.UnsupportedEncodingException;

/**
 * The tag-changing and posting calls declare UnsupportedEncodingException, so callers must handle
 * it, while the listing calls do not.
 */
public interface TagMethods {

    /**
     * Story listings page with an after key and, where present, a StoryOrder.
     */
    IResultList<Story> listStoriesByTags(String tag, StoryOrder order, String after);

    IResultList<Tag> listRecommendTags(String storyId);

    IResultList<Tag> listTags(String storyIds);
    
    IResultList<Tag> listTagsByUser(String userIds,String channel_id);

    IResultList<Story> listStoriesByUserTag(String userIds, String tag);

    /**
     * Subreddit tag lookups also take a channel_id, which the story listing by subreddit and tag
     * needs too.
     */
    IResultList<Tag> listTagsBySubreddit(String srName, String channel_id);
    
    /**
     * This listing needs the subreddit, the channel_id, the order and the paging key together.
     */
    IResultList<Story> listStoriesBySubredditAndTag(String srName,String channel_id,StoryOrder order,String after);
    
    IResultList<Story> listStoriesByUserAndSubreddit(String userName,String srName,StoryOrder order,String after);
    
    /**
     * @param tid
     * @param link_id
     * @param del
     * @throws UnsupportedEncodingException
     */
    String modLinkTags(String tid, String link_id,String del) throws UnsupportedEncodingException; 
    
    /**
     * @param tid
     * @param del
     * @throws UnsupportedEncodingException
     */
    String modUserTags(String tid,String del ) throws UnsupportedEncodingException; 
    
    /**
     * 
     * @param title
     * @param sr
     * @param data
     * @param person
     * @return
     * @throws UnsupportedEncodingException
     */
    String postStory(String title, String sr, PostData data,String person) throws UnsupportedEncodingException;
    
    
}
