/*
 * Builds identification strings for requests from the app, the device and an AWConf: a version
 * name with a fixed fallback, a User-Agent style string, a query string that embeds that agent,
 * and a device id that persists between runs. buildWeNeed calls buildAgent, and both read the
 * client tag, version, language and device id from conf, so conf must be filled before either is
 * called.
 */
package com.dalvonix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.dalvonix.conf.AWConf;

import java.net.URLEncoder;
import java.util.UUID;

public class SysUtils {

	/**
	 * Name of the SharedPreferences file in which getDeviceId keeps its fallback id.
	 */
	public static final String DIGGJOKE_PREF = "con.dalvonix.pref.diggjokepref";
	
	/**
	 * get Application versionName
	 * @param context
	 * @return String
	 */
	public static String getAppVersion(Context context){
		 PackageManager manager = context.getPackageManager();
		 String appVersionCode = "";
		 try {
			 PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			 appVersionCode = info.versionName;
		  } catch (PackageManager.NameNotFoundException e) {
			  AWLog.e(e.getMessage());
			  // A fixed placeholder is returned when the package cannot be looked up, so callers
			  // never receive an empty version from this path.
			  appVersionCode = "base_version_001";
		 }
		 return appVersionCode;
		
	}
	
	
	/**
	 * 创建User-Agent
	 * 
	 * clientTag/version(Android release; model sdk; deviceid; widthxheight; lang)
	 */
	public static String buildAgent(Context context,AWConf conf){
		
		// The default display supplies the width x height part of the agent, in pixels.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		
		// With placeholders the result reads TAG/VER(Android REL; MODEL SDK; ID; 720x1280; LANG):
		// there is no space before the parenthesis, and only a space separates the model from the
		// SDK.
		StringBuffer userAgent = new StringBuffer();
        
		//clientTag/version
		userAgent.append(conf.getClientTag()).append("/").append(conf.appVersion());
		
		//(
		userAgent.append("(").append("Android").append(" ");
		//Android release
		userAgent.append(android.os.Build.VERSION.RELEASE).append("; ");

		
		//model
		userAgent.append(android.os.Build.MODEL).append(" ");
		
		//sdk
		userAgent.append(android.os.Build.VERSION.SDK).append("; ");
		
		//device id
		userAgent.append(conf.getDeviceid()).append("; ");
		
		//screen size
		userAgent.append(d.getWidth()).append("x").append(d.getHeight()).append("; ");
		//lang)
		userAgent.append(conf.getClientLang()).append(")");	
		
		return userAgent.toString();
	}

	/**
	 * 创建字段wenneed
	 * @param context
	 * @param conf
	 * @return query string with app, appid, v, lang, deviceid, agent, os and phonetype
	 */
	public static String buildWeNeed(Context context,AWConf conf){
		
		String appid = context.getPackageName();
	
		// Joins model, SDK and release with underscores, for example MODEL_SDK_REL.
		String os = android.os.Build.MODEL + "_" + android.os.Build.VERSION.SDK + "_" + android.os.Build.VERSION.RELEASE;	
		
		StringBuffer sUrl = new StringBuffer();
		sUrl.append("app=").append(conf.getClientTag());
		sUrl.append("&appid=").append(appid);
		sUrl.append("&v=").append(conf.appVersion());
		sUrl.append("&lang=").append(conf.getClientLang());
		sUrl.append("&deviceid=").append(conf.getDeviceid());

		// The agent contains spaces, slashes, parentheses and semicolons, and os can contain
		// spaces from the model, so both are form-encoded with the one-argument URLEncoder.encode,
		// which uses the platform default charset; the other values are appended unencoded.
		sUrl.append("&agent=").append(URLEncoder.encode(SysUtils.buildAgent(context,conf)));
		sUrl.append("&os=").append(URLEncoder.encode(os));
        sUrl.append("&phonetype=android");
		
		return sUrl.toString();
	}

	public static String getDeviceId(Context context){
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences settings = context.getSharedPreferences(DIGGJOKE_PREF, 0);

		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String tempDeviceId = mTelephonyMgr.getDeviceId();
		// When telephony gives no id, a stored id is reused, or a random UUID is created, and the
		// value is written back so later calls return the same id.
		if(Utils.isNull(tempDeviceId)){
			tempDeviceId = settings.getString("defaultDeviceId",UUID.randomUUID().toString());
			SharedPreferences.Editor editor = settings.edit();					
			editor.putString("defaultDeviceId", tempDeviceId);
			editor.commit();
		}
		// Both the telephony id and the fallback id get the same prefix.
		tempDeviceId="a_"+tempDeviceId;
		return tempDeviceId;
	}

}
