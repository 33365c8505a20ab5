/*
 * Declares session queries for read-only and login state, stored credentials and the current user,
 * plus a proxy mode setter.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.bean.RedditUser;

public interface StatusMethods {
    
    boolean isReadonly();
    
    boolean isLoggedin();
    
    String getUsername();
    
    String getPassword();
    
    RedditUser getRedditUser();

    void setProxy(String newMode);
}
