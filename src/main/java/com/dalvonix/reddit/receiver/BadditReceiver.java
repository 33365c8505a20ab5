/*
 * Starts Baddit work for broadcasts sent inside the app. "com.baddit.doattach" calls doAttach and
 * "com.baddit.doconnect" calls connect on the app's shared Baddit object, each on a new thread so
 * onReceive returns at once; other actions are ignored.
 */
package com.dalvonix.reddit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvonix.reddit.DalvonixApp;

public class BadditReceiver  extends BroadcastReceiver {

	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		final DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		if ("com.baddit.doattach".equals(action)) {
			new Thread() {
				public void run() {
					app.getBaddit().doAttach();
				}
			}.start();
			
		} else if("com.baddit.doconnect".equals(action)) {
			new Thread() {
				public void run() {
					app.getBaddit().connect();
				}
			}.start();
			
		}
	}

}
