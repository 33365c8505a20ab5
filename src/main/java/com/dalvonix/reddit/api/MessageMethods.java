/*
 * Declares message calls: paging through messages of a given order after a key, marking one
 * message read by id and uh, and markAllMessage.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.RedditMessage;
import com.dalvonix.reddit.type.MessageOrder;

public interface MessageMethods {

    IResultList<RedditMessage> listMessage(MessageOrder type,String after);
    
    /**
     * 标记消息为已读
     * 
     * @param id
     *            为消息id
     */
    String markMessage(String id,String uh);
    
    String markAllMessage();
}
