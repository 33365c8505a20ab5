/*
 * An IntentService that, on its worker thread, asks an upgrade server for the app's latest version
 * and reports the outcome as a broadcast on UPDATEAPK_ACTION. start() packs the icon id, app name,
 * package name and two flags into the service intent. onHandleIntent copies all of those extras
 * into the broadcast, so the receiver and the activity get them. The AWConf application object set
 * in onCreate supplies the language, client tag, market tag and current version code, and keeps
 * the fetched version info.
 */
package com.dalvonix.updateapk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.bean.VersionInfo;
import com.dalvonix.conf.AWConf;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.HttpUtils1;
import com.dalvonix.util.Utils;

/**
 * 
 * 远程获取版本信息服务
 * 
 */
public class GetApkVersionInfoService extends IntentService {
	
	/**
	 * The cast requires the app's Application class to be AWConf.
	 */
	AWConf awConf;
	
	public static final String UPDATEAPK_ACTION = "com.dalvonix.reddit.UpdateApkReceiver";
	/**
	 * Message codes carried in the broadcast's "message" extra and switched on by
	 * UpdateApkReceiver.
	 */
	public static final int NEED_UPDATE = 1;
	public static final int NOT_UPDATE = 2;
	public static final int NET_ERROR = 3;

	
	@Override
	public void onCreate() {
		super.onCreate();
		awConf = (AWConf) getApplication();		
	}
	public GetApkVersionInfoService() {
		super("GetApkVersionInfoService");
	}
	
	public static void start(Context context,int icon_id,int appname,boolean isByButton,boolean isSendCheckUpdate,String packagename){
		   Intent  i = new Intent(context, GetApkVersionInfoService.class); 
		   i.putExtra("isByButton", isByButton);
		   i.putExtra("iconid",icon_id);
		   i.putExtra("packagename", packagename);
		   i.putExtra("appname", appname);
		   i.putExtra("isSendCheckUpdate", isSendCheckUpdate);
		   context.startService(i);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AWLog.d("start:OpenCountService");
		boolean isByButton = intent.getBooleanExtra("isByButton", false);
		boolean isSendCheckUpdate= intent.getBooleanExtra("isSendCheckUpdate", false);
		Intent intent1 = new Intent(UPDATEAPK_ACTION);				
		intent1.putExtras(intent);
		// With checking turned off, no request is made and NOT_UPDATE is broadcast at once.
		if(!isSendCheckUpdate){
			intent1.putExtra("message", NOT_UPDATE);
			this.sendBroadcast(intent1);
		}else{	
			
			AWLog.d("start:GetApkVersionInfoService");
			// The host name embeds the client language, e.g. "en" gives a host starting with
			// "android-en.", and the query carries the app and market tags.
			StringBuffer stringBuffer=new StringBuffer("http://android-");				
			stringBuffer.append(awConf.getClientLang()+".upgrade-server.example/upgrade?");
			stringBuffer.append("app="+awConf.getClientTag());
			stringBuffer.append("&market="+awConf.getMarketTag());
			
			String json = HttpUtils1.get(stringBuffer.toString());
			VersionInfo versionInfo = parseVersionInfo(json);			
			// A null result means the response was not JSON. Only a button-triggered check reports
			// NET_ERROR; an automatic check stays silent.
			if (versionInfo == null) {				
				if (isByButton) {
					intent1.putExtra("message", NET_ERROR);
					this.sendBroadcast(intent1);
				}
			} else {
				intent1.putExtra("versioninfo", versionInfo);
				// The fetched info is stored even when it turns out to be no newer.
				awConf.initVersionInfo(versionInfo);
				// An equal version code counts as no update; e.g. a server code of 12 against a
				// current code of 12 gives NOT_UPDATE.
				if (versionInfo.getVersionCode() <= awConf
						.getCurrVersionCode()) {
					// As with errors, "already latest" is announced only for a button-triggered
					// check.
					if (isByButton) {
						intent1.putExtra("message", NOT_UPDATE);
						this.sendBroadcast(intent1);
					}
				} else {				
					intent1.putExtra("message", NEED_UPDATE);
					this.sendBroadcast(intent1);
				}
			}
		}
	}
	
	/**
	 * 解析并返回 版本信息
	 */
	private VersionInfo parseVersionInfo(String jsonStr) {
		// fastjson's getIntValue yields 0 for a missing versionCode, which is never newer than a
		// positive current code. Missing string fields become null.
		if (Utils.isNotJson(jsonStr)) {
			return null;
		}
		VersionInfo versionInfo = new VersionInfo();
		JSONObject jsonObject = JSONObject.parseObject(jsonStr);
		versionInfo.setApkSize(jsonObject.getString("apkSize"));
		versionInfo.setDownloadUrl(jsonObject.getString("downloadUrl"));
		versionInfo.setMessage(jsonObject.getString("message"));
		versionInfo.setUpdateTime(jsonObject.getString("updateTime"));
		versionInfo.setVersionCode(jsonObject.getIntValue("versionCode"));
		versionInfo.setVersionName(jsonObject.getString("versionName"));
		return versionInfo;
	}
	
	
	
}
