/*
 * Works like AWLog but uses its own tag and adds no prefixes. isDebug has no setter, so logging
 * stays on.
 */
package com.dalvonix.util;

import android.util.Log;

/**
 * 显示 Log 的工具类,应该用log的地方调用 BLog
 * 只要把isDebug改成false 就可以全部关闭log
 *
 *
 */
public class BLog {
	private final static String tag="baddit";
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
			Log.i(tag, msg);
		}
	}

	public static void w(String msg) {
		if(isDebug){
			Log.w(tag, msg);
		}
	}

	public static void e(String msg) {
		if(isDebug){
			Log.e(tag, msg);
		}
	}
	
	public static void d(String msg) {
		if(isDebug){
			Log.d(tag, msg);
		}
	}
}
