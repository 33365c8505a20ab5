/*
 * Background service that, once started, sends the data returned by the application's weNeed
 * method to a fixed status URL; IntentService runs onHandleIntent on a worker thread, off the main
 * thread.
 */
package com.dalvonix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalvonix.conf.AWConf;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.HttpUtils1;

public class OpenCountService extends IntentService {

	public OpenCountService() {
		super("OpenCountService");
	}

	public static void start(Context context){
		Intent i=new Intent(context,OpenCountService.class);
		context.startService(i);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		AWConf conf=(AWConf)getApplication();	
		String url="http://wo.example-vendor.example/status.php";
		AWLog.d("start:OpenCountService");
		HttpUtils1.staticData(url, conf.weNeed());
	}

}
