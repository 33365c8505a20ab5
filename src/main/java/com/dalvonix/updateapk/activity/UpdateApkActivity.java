/*
 * Offers an app update from a VersionInfo passed in the launching intent, downloads the APK in the
 * background and shows progress in a custom notification. The dialog's confirm button posts the
 * notification and starts DownLoadApkTask, which sends progress messages to handler2 and records
 * the saved file path. Static flags carry the download state across activity instances. Tapping
 * the notification relaunches this activity, and once the download has finished it hands the file
 * to Utils.initApk.
 */
package com.dalvonix.updateapk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalvonix.bean.VersionInfo;
import com.dalvonix.updateapk.R;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

public class UpdateApkActivity extends Activity {



	/**
	 * Static so the state outlives this instance finishing; set true on confirm, and cleared when
	 * the download fails or the install starts.
	 */
	private static boolean isStartDownLoad;
	private static boolean isDownLoaded;
	/**
	 * Path of the downloaded APK, read by the relaunch branch of onCreate.
	 */
	private static String path;

	VersionInfo versionInfo;
	NotificationManager notificationManager;
	PendingIntent contentIntent;
	Notification notification = null;
	RemoteViews contentView;
	Intent notificationIntent;
	/**
	 * Resource ids taken from the intent extras; both default to 0 when the extra is absent.
	 */
	int icon_id;
	int appname;// 应用名 用于显示通知栏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// A fresh launch shows the upgrade prompt, while a launch during or after a download comes
		// from tapping the notification.
		if (!isStartDownLoad) {
			versionInfo = (VersionInfo) getIntent().getSerializableExtra(
					"versioninfo");
			if (versionInfo == null) {// 数据异常	
				finish();
			} else {				
				icon_id = getIntent().getIntExtra("iconid", 0);
				appname = getIntent().getIntExtra("appname", 0);
				new AlertDialog.Builder(this)
						.setTitle(R.string.upgrade)
						.setMessage(versionInfo.getMessage())
						// 点击“确认”后的操作
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										isStartDownLoad = true;
										showNoti(versionInfo.getVersionName());
										Toast.makeText(
												UpdateApkActivity.this,
												R.string.is_background_download,
												Toast.LENGTH_SHORT).show();
										String url = versionInfo
												.getDownloadUrl();
										if (!Utils.isNull(url)) {
											new DownLoadApkTask()
													.execute(new String[] { url });
											finish();
										}
									}
								})
						// 点击“返回”后的操作
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();								
							}
						}).show();
			}
		} else {
			// Download complete: install from the stored path, remove the notification and reset
			// both flags so the next launch prompts again. Otherwise the download is still running
			// and this launch just closes.
			if (isDownLoaded) {				
				Utils.initApk(this, path);				
				notificationManager = (NotificationManager) UpdateApkActivity.this
				.getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(R.id.notification_update_apk);
				isStartDownLoad = false;
				isDownLoaded = false;
				finish();
			} else {
				finish();
			}
		}

	}

	public void showNoti(String versionCode) {
		notificationManager = (NotificationManager) UpdateApkActivity.this
				.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(icon_id, getString(R.string.update_label)+":"+versionInfo.getVersionName(),
				System.currentTimeMillis());
		contentView = new RemoteViews(getPackageName(),
				R.layout.updateapknotificationview);
		// 4 is View.INVISIBLE: the progress bar stays hidden until the first progress message
		// arrives.
		contentView.setViewVisibility(R.id.pb_notification, 4);

		contentView.setImageViewResource(R.id.img_icon, icon_id);
		contentView.setTextViewText(R.id.tv_message,
				getString(appname)+":"+versionInfo.getVersionName());
		contentView
				.setTextViewText(R.id.tv_percent, getString(R.string.connection_server));

		notification.contentView = contentView;
		// Tapping the notification relaunches this activity, which then takes the else branch of
		// onCreate.
		Intent notificationIntent = new Intent(UpdateApkActivity.this,
				UpdateApkActivity.class);

		// 当点击消息时就会向系统发送openintent意图
		contentIntent = PendingIntent.getActivity(UpdateApkActivity.this, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(R.id.notification_update_apk, notification);
	}

	/**
	 * Created while the activity is built, so messages posted from the download thread are handled
	 * on that thread and can update the notification views.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case -1:
				// msg.obj holds a fraction as text, so "0.457" gives 45.7, truncated to 45
				// percent.
				int num = (int) (Float.valueOf(msg.obj.toString()) * 100);

				// 0 is View.VISIBLE.
				contentView.setViewVisibility(R.id.pb_notification, 0);

				contentView.setTextViewText(R.id.tv_percent, num + "%");
				contentView.setProgressBar(R.id.pb_notification, 100, num,
						false);
				if (num == 100) {
					contentView.setViewVisibility(R.id.pb_notification, 4);
					contentView
							.setTextViewText(R.id.tv_percent, getString(R.string.downapk_finish));
					notificationManager.cancel(0);

				}
				// Posting again under the same id replaces the shown notification with the updated
				// views.
				notificationManager.notify(R.id.notification_update_apk,
						notification);
				break;
			case -2:
				// Messages with what -2 are ignored.
				break;
			}

		}

	};

	class DownLoadApkTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String downLoadUrl = params[0];
			// Runs off the UI thread; handler2 receives progress while the file downloads, and a
			// null result means the download failed.
			String path = HttpUtils1.downloadApk(downLoadUrl, handler2);

			return path;
		}

		@Override
		protected void onPreExecute() {

			// 1.请开始前准备
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// A path marks the download done for the next notification tap; null clears the
			// started flag so a later launch prompts again.
			if (result != null) {
				path = result;
				isDownLoaded = true;
			} else {
				isStartDownLoad = false;
			}
			finish();
			super.onPostExecute(result);
		}
	}

}
