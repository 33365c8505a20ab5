package com.dalvonix.reddit.api;

import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.util.PostData;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Actions of the signed-in account. Most return a String reply. autoLogin and login return
 * nothing, and selfPublicInfo returns only a boolean.
 */
public interface IUserSelf  extends IUser{

    /**
     * Takes no credentials and reports no result.
     */
    void autoLogin();

    /**
     * Reports no result itself, so callers must learn the outcome some other way.
     */
    void login(String userName, String password);
    
    /**
     * 登出 退出登录
     */
    String logout();

    /**
     * 注册
     * @param user
     */
    String regist(RedditUser user);

    /**
     * 登录状态下,验证邮箱
     */
    String verEmail(String usernameOrEmail,String email);

    /**
     * 找回密码(通过邮件),在登陆状态下
     * 
     * @param usernameOrEmail
     *            用户名或者邮箱
     * @return
     */
    String findPassword(String usernameOrEmail);

    /**
     * 免登陆找回密码
     * 
     * @param userName
     *            用户名
     * @return
     */
    String findPasswordByName(String userName);

    /**
     * 免登陆找回密码
     * 
     * @param email
     *            邮箱
     * @return
     */
    String findPasswordByEmail(String email);
    
    /**
     * 
     * @param oldPassword
     * @param newPassword
     * @param confirmPassword
     * @param person
     */
    String updatePassword(String oldPassword, String newPassword, String confirmPassword, String person);

    /**
     * 传递一个公开信息的实体（头像，昵称等公开信息）
     * 
     * @params 参数列表
     */
    String updatePublicInfo(List<NameValuePair> params);
    
    /**
     * 传递一个公开Id朋友public公共信息。
     * 
     * @param id
     *            为当前朋友的id(null为当前用户的公开信息,非null则为其它非当前用户的公开信息)
     */
    boolean selfPublicInfo(String id);

    /**
     * 绑定第三方账号
     */
    String bind3rdParty( String type, String name, String email, String Id);


    
    
    /**
     * 发布故事
     * @param kind
     * @param subreddit
     * @param data
     * @return
     */
    String postStory(String kind,String subreddit,PostData data);
    
    /**
     * 关注一个用户
     * @param id
     * @return
     */
    String followUser(String id);
    
    /**
     * 取消关注用户
     * @param id
     * @return
     */
    String unFollowUser(String id);
    
    /**
     * 发送评论
     * 回复通知(reply to a thing):  uh, thing_id, text

发表一个thing(post a new thing):  uh, thing_id, text
     * @return
     */
    String postComment(String uh, String thing_id, String text,String person);
    
    /**
     * 删除故事
     * @param id
     * @return
     */
    String deleteStory(String id);

    /**
     * 举报故事
     * @param id
     * @return
     */
    String reportStory(String id);
}
