/*
 * Long-running service that shows an ongoing notification while it lives and turns BadditSDK
 * pushes into in-app broadcasts. onCreate registers this service as push, request and response
 * listener on the app's shared BadditSDK. It then broadcasts "com.baddit.doconnect" so
 * BadditReceiver connects on a new thread. handlePush routes each push by channel and message type
 * to one of the handle methods, and each of those sends an ordered broadcast limited to this
 * package. onDestroy cancels the notification and unregisters the push receiver if receivePush
 * registered it.
 */
package com.dalvonix.reddit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.BadditSDK;
import com.dalvonix.baddit.util.BLog;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.StoriesMainActivity;
import com.dalvonix.util.AWLog;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BadditService extends Service implements BadditSDK.PushListener , BadditSDK.RequestListener , BadditSDK.ResponseListener{

	BadditSDK baddit;
	
	DalvonixApp app = null;
	
	/**
	 * True only between receivePush and unReceivePush, so unregisterReceiver is never called on a
	 * receiver that is not registered, which would throw IllegalArgumentException.
	 */
	private boolean isReceivePush;
	
	

	GoogleAnalyticsTracker tracker =null;
	 @Override 
     public void onCreate() {
         super.onCreate();
         BLog.i("BadditService >>>>>>onCreate");
         tracker = GoogleAnalyticsTracker.getInstance();
        
         app = (DalvonixApp) getApplication();
         baddit = app.getBaddit();  
         baddit.addPushListener(this);
         baddit.addRequestListener(this);
         baddit.addResponseListener(this);
         mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
     	showNotification();
     	
     	// The connect itself runs in BadditReceiver on a new thread, so this lifecycle callback
     	// does not block; setPackage keeps the broadcast inside this app.
     	Intent i = new Intent();
		i.setAction("com.baddit.doconnect");
		i.setPackage(getPackageName());
		sendBroadcast(i);
     }
	@Override
	public void onDestroy() {	
		super.onDestroy(); 
	
		BLog.i("Baddit service onDestroy");
		// Uses the same id as the notify in showNotification, so this removes that ongoing
		// notification.
		mNM.cancel(R.string.app_name);
		unReceivePush();
	}
	
	private NotificationManager mNM;
	private void showNotification() {

	    CharSequence text = getText(R.string.app_name);
	    Notification notification = new Notification(R.drawable.ic_stats_baddit, text, System.currentTimeMillis());
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, StoriesMainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
        // Together these flags keep the user from clearing the notification; it stays until
        // onDestroy cancels it.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        mNM.notify(R.string.app_name, notification);

	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	public BroadcastReceiver badditHandlerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}

		
	};
	
	public void receivePush(){
		IntentFilter i = new IntentFilter();
		i.addAction("com.reddit.push");
		this.registerReceiver(badditHandlerReceiver,i);
		
		isReceivePush = true;
	}

	public void unReceivePush() {
		if(isReceivePush){
			unregisterReceiver(badditHandlerReceiver);
			isReceivePush = false;
		}
	}
	
	void handlePostReply(JSONObject event){
		
		JSONObject japs = event.getJSONObject("aps");
	
		Intent i = new Intent(); 
		i.setAction("com.reddit.push");
		i.setPackage(getPackageName());
		i.putExtra("type", "postreply");
		// Keeps the second underscore-separated piece of link_id: "t3_abc" yields "abc". An id
		// with no underscore throws ArrayIndexOutOfBoundsException.
		i.putExtra("link_name", event.getString("link_id").split("_")[1]);
		i.putExtra("data", japs.getString("alert"));
		
		// Ordered with no permission, so receivers in this package get it one at a time by
		// priority and can abort it.
		sendOrderedBroadcast(i,null)	;
		
	}
	
	void handleNewFollower(JSONObject event){
		Intent i = new Intent(); 
		i.setAction("com.reddit.push");
		i.setPackage(getPackageName());
		i.putExtra("type", "new_follower");
		i.putExtra("follower_name", event.getString("follower_name"));
		sendOrderedBroadcast(i,null)	;
	}
	
	void handleNewLinkVote(JSONObject event){
		Intent i = new Intent(); 
		i.setAction("com.reddit.push");
		i.setPackage(getPackageName());
		i.putExtra("type", "new_link_vote");
		i.putExtra("voter", event.getString("voter"));
		i.putExtra("link_name", event.getString("link_id"));
		sendOrderedBroadcast(i,null);
	}
	
	void handleNewComment(JSONObject event){
		AWLog.i("handle:"+event.getString("channel"));
		Intent i = new Intent(); 
		// The channel name itself is the broadcast action, so listeners subscribe per channel. For
		// "-" pushes the data must already carry its own channel.
		i.setAction(event.getString("channel"));
		i.setPackage(getPackageName());
		i.putExtra("type", "new_comment");
		i.putExtra("message", event.toJSONString());
		sendOrderedBroadcast(i,null);
	}

	@Override
	public boolean handleResponse(JSONObject event) {
		return false;
	}

	@Override
	public boolean handleRequest(JSONObject event) {
		return false;
	}

	@Override
	public boolean handlePush(JSONObject event) {
		// Starts true and is set false only for types this service does not handle. A
		// new_link_vote whose vote is false or missing still counts as handled but sends no
		// broadcast.
		boolean result = true;
		String channel = event.getString("channel");
		 
		// "-" is the general channel, which handles four message types. Any other value is a
		// specific channel, where only new_comment is handled.
		if("-".equals(channel)){
			
			JSONObject message = event.getJSONObject("message");
			
			String type = message.getString("type");
			
			if("new_comment".equals(type)){
				JSONObject data = message.getJSONObject("data");
				handleNewComment(data);
			}else if("new_link_vote".equals(type)){
				JSONObject data = message.getJSONObject("data");
				Boolean vote  = data.getBoolean("vote");
				if(vote!=null && vote){
					handleNewLinkVote(data);	
				}			
			}else if("new_follower".equals(type)){
				JSONObject data = message.getJSONObject("data");
				handleNewFollower(data);
			}else if("postreply".equals(type)){
				handlePostReply(message);
			}else {
				result = false;
			}

		}else{//具体频道
			JSONObject message = event.getJSONObject("message");		
			String type = message.getString("type");
			
			if("new_comment".equals(type)){			
				JSONObject data = message.getJSONObject("data");
				// Stamps the push's channel into the data, so handleNewComment uses it as the
				// broadcast action.
				data.put("channel", channel);
				
				handleNewComment(data);
				
			}else{
				result = false;
			}
				
		}
		return result;
	}


	
}
