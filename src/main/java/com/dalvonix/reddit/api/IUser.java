package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;

/**
 * User queries that return IResultList. after is the key of the next page; the story lists also
 * take time. listFollowering and listFollowers take no time. Keep the parameter order the same in
 * any implementation, because every argument is a String and a swap still compiles.
 */
public interface IUser {

    /**
     * @param userName
     * @param after
     * @return
     */
    IResultList<RedditUser> listFollowering(String userName, String after);

    /**
     * 
     * @param userName
     * @param after
     * @return
     */
    IResultList<RedditUser> listFollowers(String userName, String after);

    
    /**
     * 
     * @param userName
     * @param after
     * @param time
     * @return
     */
    IResultList<Story> listInvolvedStories(String userName, String after, String time);

    /**
     * 发布过的
     * 
     * @param userName
     * @param after
     * @param time
     * @return
     */
    IResultList<Story> listPostStories(String userName,String after,String time);
    
    /**
     * 
     * @param userName
     * @param after
     * @param time
     * @return
     */
    IResultList<Story> listPostStoriesByBoard(String userName,String after,String time);
    /**
     * 喜欢的
     * 
     * @param userName
     * @param after
     * @param time
     * @return
     */
    IResultList<Story> listLikedStories(String userName, String after,String time);
}
