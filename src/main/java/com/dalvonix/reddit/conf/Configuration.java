/*
 * Settings a client supplies as one object: debug and old-message flags, user agent, Android
 * context, tag, language, hosts, limit, device id and result parser.
 */
package com.dalvonix.reddit.conf;

import android.content.Context;

import com.dalvonix.reddit.IResultParser;

public interface Configuration {

	boolean isDebugEnable();
	
	String getUserAgent();
	
	Context getContext();
	
	String getClientTag();
	
	String getClientLang();
	
	String getFastHost();
	
	String getImageUploadUrl();
	
	boolean isEnableOldMessage();
	
	int getLimit();
	
	String getDeviceid();
	
	IResultParser getParser();
}
