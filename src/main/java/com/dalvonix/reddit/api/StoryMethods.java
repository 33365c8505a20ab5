/*
 * Declares story listing, voting, rating and favourite calls. listStories takes a board, an order,
 * a period and the after key of the next page. Each per-order listing call takes a board and an
 * after key, and only the top and top-commented listings also take a StoryTime.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.VoteStoryType;

public interface StoryMethods {


    /**
     * @param boardName
     *            板块名称
     * @param order
     * @param period
     * @param after
     *            下一页 主键
     * @return
     */
    IResultList<Story> listStories(String boardName,StoryOrder order, StoryTime period,String after);

    IResultList<Story> listHotStories(String board, String after);

    IResultList<Story> listNewStories(String board, String after);

    IResultList<Story> listControversialStories(String board,String after);

    IResultList<Story> listTopStories(String board,StoryTime type, String after);

    IResultList<Story> listTopcommentedStories(String board,StoryTime type, String after);

    /**
     * Each vote direction has two forms, one with and one without an am_id, next to a type-based
     * voteStory that takes a subreddit and a story name instead of an id and uh.
     */
    String voteStoryUp(String id,String uh);

    String voteStoryDown(String id,String uh);

    String voteStoryCancel(String id,String uh);
    
    String rateStory(String id, String rate);
    
    String voteStoryUp(String id,String uh,String am_id);

    String voteStoryDown(String id,String uh,String am_id );

    String voteStoryCancel(String id,String uh,String am_id);
    
    /**
     * 
     * VOTE_ALBUM:
          id, uh, vote_am_id
     * @param type
     * @param id
     * @param uh
     * @param am_id
     * @return
     */
    String voteStory(VoteStoryType type, String subreddit, String storyName);
    
    String favStory(String id);
    
    String unFavStory(String id);
}
