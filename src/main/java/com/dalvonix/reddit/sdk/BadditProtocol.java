/*
 * Builds a get_chatlog request for one channel and returns the JSON result of Protocol.request,
 * called with sendid and 5000.
 */
package com.dalvonix.reddit.sdk;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.pack.Protocol;

public class BadditProtocol {
	
	/**
	 * 拉取消息
	 * @param sendid
	 * @param channel
	 * @return
	 */
	final static public JSONObject get_chatlog(String sendid , String channel){
		JSONObject msg = new JSONObject();
		msg.put("channel", channel);
		msg.put("action", "get_chatlog");
		return Protocol.request( sendid, 5000,msg);
	}

	
}
