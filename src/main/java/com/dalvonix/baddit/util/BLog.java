/*
 * Thin wrapper over android.util.Log that tags every message "baddit" and drops all output while
 * the process-wide isDebug flag is false. The flag starts true and only setDebug changes it.
 */
package com.dalvonix.baddit.util;

import android.util.Log;

/**
 * 日志打印类
 */
public class BLog {
    private static final String tag = "baddit";

    private static boolean isDebug = true;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void setDebug(boolean isDebug) {
    	BLog.isDebug = isDebug;
    }

}
