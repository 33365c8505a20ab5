/*
 * IntentService that drains crash records stored in CCContentProvider. start launches it from any
 * Context. onHandleIntent then runs on the service's worker thread and queries every row. It hands
 * each row's "log" text to send and deletes that row by the id in its first column, so each record
 * is processed once. A null cursor ends the pass with nothing done.
 */
package com.dalvonix.crashcollector;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dalvonix.conf.AWConf;
import com.dalvonix.util.AWLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CCService extends IntentService {

    public static void start(Context app) {
        Intent intent = new Intent(app, CCService.class);
        app.startService(intent);
    }
    /**
     * IntentService requires a constructor that passes a name for the worker thread.
     */
    public CCService() {
        super("CCService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // 逐条处理已保存的崩溃日志，处理后删除
        ContentResolver cr = this.getContentResolver();
        // A null projection and null selection fetch all columns of all rows.
        Cursor cur = cr.query(CCContentProvider.CONTENT_URI, null,
                null, null,null);
        if (cur == null) {
            return;
        }
        Uri delUri=null;
        while (cur.moveToNext()) {
            String log =cur.getString(cur.getColumnIndex("log"));
            send(log);
            delUri = ContentUris.withAppendedId(CCContentProvider.CONTENT_URI,
                    cur.getInt(0));
            cr.delete(delUri, null, null);
        }
    }
    private void send(String msg) {
        // The cast throws ClassCastException unless the Application implements AWConf.
        AWConf conf=(AWConf)this.getApplication();
        AWLog.d("crash data:"+msg);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("data",msg));
    }

}
