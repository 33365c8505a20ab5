package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;

/**
 * Adds queries about other users to IUser. listTopFollowers takes no after, so it has no paging.
 * listStoriesByUserAndSr passes limit as a String.
 */
public interface IUserFollowerOrFollwing  extends IUser{

    
    
    /**
     * 保存的
     * @param userName
     * @param after
     * @return
     */
    IResultList<Story> listSaveStories(String userName,String after);
    
    /**
     * 其的朋友的列表
     * @param userName
     * @param after
     * @return
     */
    IResultList<Story> listFriendsStories(String userName,String after);
    
    /**
     * 
     * @param userName
     * @return
     */
    IResultList<RedditUser> listTopFollowers(String userName);
    
    
    
    
    /**
     * 传递进来一个朋友的Id，返回一个朋友公开信息实体（头像，昵称等公开信息）
     * 
     * @param id
     *            为朋友的id
     */
    RedditUser friendPublicInfo(String id);
    
    
    /**
     * 
     * @param userName
     * @param srName
     * @param after
     * @param limit
     * @return
     */
    IResultList<Story> listStoriesByUserAndSr(String userName,String srName,String after,String limit);
}
