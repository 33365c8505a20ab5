/*
 * IntentService that logs the shared reddit client in with the "username" and "password" extras.
 * It reports each phase as an ordered ACTION_LOGIN_STATUS broadcast carrying an AWStatus under
 * "status". onHandleIntent runs intents one at a time on the worker thread, while onStartCommand
 * runs on the main thread before each intent is queued. A request made while already logged in
 * does nothing and broadcasts nothing. On success it broadcasts "com.baddit.doattach", which
 * BadditReceiver handles by calling doAttach on a new thread.
 */
package com.dalvonix.reddit.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.ForumMainActivity;
import com.dalvonix.util.AWStatus;

public class LoginService extends IntentService {
	DalvonixApp app = null;
	RemoteViews contentView;
	NotificationManager notificationManager;
	Notification notification;
	Intent notificationIntent;
	PendingIntent contentIntent;
	public static final String ACTION_LOGIN_STATUS = "com.dalvonix.reddit.login.status";
	/**
	 * Set by the worker thread for the length of a login attempt and read by onStartCommand on the
	 * main thread.
	 */
	private  boolean isRun = false;
	public LoginService() {
		super("LoginService");
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = (DalvonixApp) getApplication();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		// Tells callers a login is already under way. The new intent is still queued and runs
		// after the current one; if that login succeeded, it exits at once.
		if(isRun){
			broadStatus(AWStatus.ING);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(!app.reddit.isLoggedin()){
			isRun = true;
			Bundle extras = intent.getExtras();		
			String userName = extras.getString("username");
			String password = extras.getString("password");
			
			broadStatus(AWStatus.START);
			
			// Makes up to three login calls and stops as soon as isLoggedin is true. For example,
			// fail, fail, succeed makes three calls, while success on the first try makes one.
			for(int i=0;!app.reddit.isLoggedin()&&i<3;i++){
				app.reddit.login(userName, password);
			}
			if(app.reddit.isLoggedin()){
				
				
				broadStatus(AWStatus.SUCCESS);
				Intent s = new Intent();
				s.setAction("com.baddit.doattach");
				s.setPackage(getPackageName());
				// Sent only after SUCCESS, so the Baddit attach runs only for a logged-in client.
				sendBroadcast(s);
			}else{
				
				broadStatus(AWStatus.FAIL);
			}
			isRun = false;
		}		
	}

	
	
	private void notifiMessage(int num){
		if (num > 0) {
			// 1,显示通知
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.icon,
					getString(R.string.app_name),
					System.currentTimeMillis());
			contentView = new RemoteViews(getPackageName(),
					R.layout.layout_notifi_nummessage);
			contentView.setViewVisibility(R.id.pb_notification, View.INVISIBLE);
			contentView.setImageViewResource(R.id.img_icon, R.drawable.icon);
			contentView.setTextViewText(R.id.tv_message,
					getString(R.string.app_name) + ":消息中心");
			contentView.setTextViewText(R.id.tv_percent, "你有" + num
					+ "条新消息,请在消息中心查看");
			notification.contentView = contentView;

			// 2通知点击跳转到页面
			Intent notificationIntent = new Intent(this, ForumMainActivity.class);
			notificationIntent.putExtra("isNotification", true);

			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			notification.contentIntent = contentIntent;

			// 3、通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
			notificationManager.notify(R.id.notification_showmessagenum, notification);
		}
	}
	
	private void broadStatus(final AWStatus status){
		Intent intent = new Intent();
		intent.setAction(ACTION_LOGIN_STATUS);
		intent.setPackage(getPackageName());
		// AWStatus is stored as a Serializable extra under the key "status".
		intent.putExtra("status", status);
		sendOrderedBroadcast(intent,null);
	}
	
	public void tolMessage(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public void tolMessage(int strId) {
		Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
	}

}
