/*
 * Runs an app update from a short-lived activity that keeps download state in static fields across
 * instances. On a first launch with version info present, it shows a dialog. OK marks the download
 * as started, posts a progress notification, starts DownLoadApkTask on the download URL and
 * closes; Cancel or Back just closes. Tapping the notification relaunches this activity. If the
 * download has finished by then, it hands the saved file to Utils.initApk, removes the
 * notification and resets both flags; otherwise it closes at once.
 */
package com.dalvonix.reddit.forum;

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
import android.view.View;
import android.widget.RemoteViews;

import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

public class UpdateApkActivity extends AbstractAWActivity {
	// 设置notify更新通知
	PendingIntent contentIntent;
	Intent notificationIntent;
	RemoteViews contentView;
	NotificationManager notificationManager;
	Notification notification;

	/**
	 * Static so the state outlives each instance, which finishes right after the dialog or the
	 * relaunch check.
	 */
	private static boolean isStartDownLoad = false;
	private static boolean isDownLoaded = false;
	/**
	 * File location returned by the downloader, kept for the relaunch that installs it.
	 */
	private static String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without version info there is nothing to offer, so the activity closes without showing
		// anything.
		if (app.versionInfo == null) {
			finish();
		} else if (!isStartDownLoad) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.upgrade)
					.setMessage(app.versionInfo.getMessage())
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isStartDownLoad = true;
									showNoti(app.versionInfo.getVersionName());
									tolMessage(getString(R.string.is_background_download));
									String url = app.versionInfo
											.getDownloadUrl();
									if (!Utils.isNull(url)) {
										new DownLoadApkTask().execute(url);
										finish();
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).show();
		} else {
			if (isDownLoaded) {
				Utils.initApk(this, path);
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(R.id.notification_update_apk);
				isStartDownLoad = false;
				isDownLoaded = false;
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Downloads on a background thread through HttpUtils1.downloadApk, passing handler2 for
	 * progress. A non-null result is saved as the file path and marks the download complete. A
	 * null result clears `isStartDownLoad`, so the next launch shows the dialog again.
	 */
	class DownLoadApkTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String downLoadUrl = params[0];
			return HttpUtils1.downloadApk(downLoadUrl, handler2);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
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

	/**
	 * Builds a notification with a custom layout whose progress bar starts hidden and whose
	 * percent text shows the connecting message. It is posted under the same id that handler2
	 * reposts and onCreate cancels. Its content intent relaunches this activity for the install
	 * check.
	 */
	public void showNoti(String versionCode) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, getString(R.string.update_label)+":"+app.versionInfo.getVersionName(), System.currentTimeMillis());
		contentView = new RemoteViews(getPackageName(),
				R.layout.updateapknotificationview);
		contentView.setViewVisibility(R.id.pb_notification, View.INVISIBLE);
		contentView.setImageViewResource(R.id.img_icon, R.drawable.icon);
		contentView.setTextViewText(R.id.tv_message, getString(R.string.app_name)+":"+app.versionInfo.getVersionName());
		contentView.setTextViewText(R.id.tv_percent, getString(R.string.connection_server));
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this,UpdateApkActivity.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(R.id.notification_update_apk, notification);
	}

	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// download progress, msg.obj holds the fraction done
			case -1:
				// The message object holds a fraction, scaled and truncated to a percent. For
				// example, "0.375" becomes 37.5 and then 37.
				int num = (int) (Float.valueOf(msg.obj.toString()) * 100);
				contentView.setViewVisibility(R.id.pb_notification, View.VISIBLE);
				contentView.setTextViewText(R.id.tv_percent, num+"%");
				contentView.setProgressBar(R.id.pb_notification, 100, num, false);
				// At 100 the bar is hidden and the text switches to the finished message.
				if(num==100){
					contentView.setViewVisibility(R.id.pb_notification, View.INVISIBLE);
					contentView.setTextViewText(R.id.tv_percent, getString(R.string.downapk_finish));
					notificationManager.cancel(0);
				}
				// Changes to RemoteViews appear only when the notification is posted again under
				// the same id, so each progress message reposts it.
				notificationManager.notify(R.id.notification_update_apk, notification);
				break;
			default:
				break;
			}
		};
	};
}
