/*
 * Installs itself as the default uncaught exception handler. It turns each crash into a row in
 * CCContentProvider, then hands the exception to the handler that was default before. start must
 * run first: it stores the Application and the weNeed text used in every record, registers a
 * content observer on the provider URI and captures the previous handler. dispatch then starts
 * CCService, which drains the stored rows.
 */
package com.dalvonix.crashcollector;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.os.Handler;

import com.dalvonix.util.AWLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/*
该类用于收集crash情况（未捕获的异常），将记录保存到CCContentProvider中，之后由CCService处理。
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {

    private static CrashCollector cc = null;

    public static CrashCollector getInstence() {

        // Returns cc when it is set; otherwise it builds a new instance on each call.
        if (cc == null)
            return new CrashCollector();
        return cc;
    }

    private Application app;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private String weNeed;

    private CrashCollector() {
        super();
    }

    public void start(Application app, String weNeed) {
        this.app = app;
        this.weNeed = weNeed;
        app.getContentResolver().registerContentObserver(
                CCContentProvider.CONTENT_URI, true,
                new CrashCollectorContentObserver(new Handler()));
        // Captured before setDefaultUncaughtExceptionHandler replaces it, so the earlier handler
        // stays reachable for forwarding.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    /**
     * 开始调度CrashCollector执行上报
     * 
     * @see #start
     */
    public void dispatch() {
        CCService.start(app);
    }

    /**
     * 该方法基本没任何作用，因为在调用完start方法以后，线程的未捕获异常句柄已经同时设置为本类。
     */
    public void stop() {
        cc = null;
        Thread.setDefaultUncaughtExceptionHandler(Thread
                .getDefaultUncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Records first and forwards second, so the row is inserted before the previous handler
        // runs.
        handlerException(thread, ex);
        AWLog.d(ex.getMessage());
        defaultExceptionHandler.uncaughtException(thread, ex);
    }

    // 收集异常信息
    private void handlerException(Thread thread, Throwable ex) {

        StringWriter sw = new StringWriter();
        // Each record starts with a "weNeed:" line, followed by the full stack trace.
        sw.append("weNeed:"+weNeed+"\n");
        ex.printStackTrace(new PrintWriter(sw));
        AWLog.d("sw.toString():\n"+sw.toString());
        // Traces that mention ConnectTimeoutException are logged but not stored.
        if(!sw.toString().contains("ConnectTimeoutException")){
            ContentResolver cr = app.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("log", sw.toString());
            values.put("app", app.getPackageName());
            cr.insert(CCContentProvider.CONTENT_URI, values);
        }
    }
    class CrashCollectorContentObserver extends ContentObserver{

        public CrashCollectorContentObserver(Handler handler) {
            super(handler);
        }
        /**
         * Only defers to ContentObserver, so changes to the provider trigger no extra work here.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
        
    }
}
