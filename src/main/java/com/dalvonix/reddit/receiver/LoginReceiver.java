/*
 * Broadcast receiver whose onReceive returns without reading the context or the intent.
 */
package com.dalvonix.reddit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(final Context context, Intent intent) {

	}

}
