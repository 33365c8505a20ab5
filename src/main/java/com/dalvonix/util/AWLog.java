/*
 * A static logging wrapper that writes under one tag, adds a level prefix to every message except
 * verbose ones, and drops every message while isDebug is false.
 */
package com.dalvonix.util;

import android.util.Log;

public class AWLog {
	
	
	private final static String tag="dalvonix";
	private static boolean isDebug=true;
	public static boolean isDebug(){
		return isDebug;
	}
	public static void v(String msg) {
		if(isDebug){
			Log.v(tag, msg);
		}
	}

	public static void i(String msg) {
		if(isDebug){
			Log.i(tag, "i:"+msg);
		}
	}

	public static void w(String msg) {
		if(isDebug){
			Log.w(tag, "w:"+msg);
		}
	}

	public static void e(String msg) {
		if(isDebug){
			Log.e(tag, "err:"+msg);
		}
	}
	
	public static void d(String msg) {
		if(isDebug){
			Log.d(tag, "d:"+msg);
		}
	}
	/**
	 * Switches logging on or off at runtime for every caller.
	 */
	public static void setDebug(boolean  isDebug){
		AWLog.isDebug=isDebug;
	}
}
