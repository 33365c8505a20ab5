/*
 * Builds the JSON messages and channel names exchanged with the baddit server, each as a fresh
 * fastjson JSONObject with an "action" field. The service messages (request, response, source) add
 * a "service" name and carry MAction constants. The channel commands (attach_id, create_chatroom,
 * subscribe, unsubscribe, list) use plain action strings instead. Only request adds a random UUID
 * "id" and a timeout. Every result is a plain JSONObject that BUtils.packed(JSONObject) can frame
 * for sending.
 */
package com.dalvonix.baddit.pack;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.util.BUtils;

/**
 * 
 * 协议
 */
public class Protocol {
	
	public static JSONObject request (String service,int timeout, JSONObject data) {
		JSONObject _json = new JSONObject();
		_json.put("service", service);
		// Stores the enum constant rather than action(); the constant's name and its action() text
		// are identical.
		_json.put("action", MAction.request);
		_json.put("data", data);
		_json.put("timeout", timeout);
		_json.put("id", BUtils.generateID());
		return _json;
	}
	
	public static JSONObject response (String service,String to_user, JSONObject data) {
		JSONObject _json = new JSONObject();
		_json.put("service", service);
		_json.put("action", MAction.response);
		_json.put("to-user", to_user);
		// The payload goes under "response" here, not under "data" as in request and source.
		_json.put("response", data);
		return _json;
	}
	
	public static JSONObject source (String service,JSONObject data) {
		JSONObject _json = new JSONObject();
		_json.put("service", service);
		_json.put("action", MAction.source);
		_json.put("data", data);
		return _json;
	}
	
	public static String user_channel (String appname ,String badditCookie,String deviceid) {
		// Example: appname "news", cookie "c1" and device "d9" give "ch_user.news.user.c1.d9".
		return "ch_user."+appname+".user."+badditCookie+"."+deviceid;
	}
	public static String user_channel (String appname) {
		return "app."+appname;
	}
	
	public static JSONObject attach_id (String channel) {
		JSONObject _json = new JSONObject();
		_json.put("action", "attach_id");
		_json.put("channel", channel);
		return _json;
	}
	
	public static JSONObject create_chatroom (String chatRoomName) {
		JSONObject _json = new JSONObject();
		_json.put("action", "create_chatroom");
		_json.put("chatroom_name", chatRoomName);
		return _json;
	}
	
	public static JSONObject unSubscribe (String... channels) {
		JSONObject _json = new JSONObject();
		_json.put("action", "unsubscribe");
		// The varargs array is stored as it is; a call with no arguments stores an empty array.
		_json.put("channels", channels);
		return _json;
	}
	
	public static JSONObject listchannel (String usercookie) {
		JSONObject _json = new JSONObject();
		_json.put("action", "list");
		_json.put("user", usercookie);
		return _json;
	}
	
	public static JSONObject subscribe (String... channels) {
		JSONObject _json = new JSONObject();
		_json.put("action", "subscribe");
		_json.put("channels", channels);
		return _json;
	}
}
