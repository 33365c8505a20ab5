/*
 * Turns update-check broadcasts into UI: it opens UpdateApkActivity when an update is needed, and
 * shows a toast for "latest version" or "network error". When the broadcast names a package, only
 * the app with that package name acts on it; a broadcast with no package name is handled by every
 * receiver.
 */
package com.dalvonix.updateapk.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalvonix.updateapk.R;
import com.dalvonix.updateapk.activity.UpdateApkActivity;
import com.dalvonix.updateapk.service.GetApkVersionInfoService;
import com.dalvonix.util.Utils;

public class UpdateApkReceiver extends BroadcastReceiver  {
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		// The default 2 equals NOT_UPDATE, so a broadcast without a message shows the
		// latest-version toast.
		int message = intent.getIntExtra("message", 2);
		String packagename=intent.getStringExtra("packagename");
		if(Utils.isNotNull(packagename)){
			Application awconf=(Application)context.getApplicationContext();
			if(packagename.equals(awconf.getPackageName())){
				caseMessage( context,  message,intent);
			}	
		}else{
			caseMessage( context,  message,intent);
		}
	}
	private void caseMessage(Context context, int message,Intent intent){
		switch (message) {
		case GetApkVersionInfoService.NEED_UPDATE: {
			Intent intent2 = new Intent(context, UpdateApkActivity.class);
			// A receiver context is not an Activity, so a new task is needed to start the
			// activity.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Copies every extra, including versioninfo, iconid and appname, which
			// UpdateApkActivity reads.
			intent2.putExtras(intent);
			context.startActivity(intent2);
			break;
		}
		case GetApkVersionInfoService.NOT_UPDATE:			
			Toast.makeText(context, R.string.is_latest_version, Toast.LENGTH_SHORT).show();
			break;
		case GetApkVersionInfoService.NET_ERROR:
			Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
