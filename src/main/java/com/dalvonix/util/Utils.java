/*
 * Small static helpers: string checks handed to BUtils, email and account-name tests, task
 * cancelling, url rewriting, and intents for installing an apk or opening a store page.
 */
package com.dalvonix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalvonix.baddit.util.BUtils;

import java.io.File;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isNotNull(String s) {
		return BUtils.isNotNull(s);
	}

	public static boolean isNull(String s) {
		return BUtils.isNull(s);
	}

	public static boolean isJson(String s) {
		return BUtils.isJson(s);
	}

	public static boolean isNotJson(String s) {
		return BUtils.isNotJson(s);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * 站长账号
	 */
	public static boolean isDalvonix(String name) {
		// Compares ignoring case, and a null name gives false.
		return "Dalvonix".equalsIgnoreCase(name);
	}

	public static void cancelTask(android.os.AsyncTask<?, ?, ?> task) {
		if (task != null
				&& task.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	/**
	 * url 转成缓存文件名
	 */
	public static String url2Path(String url) {
		return BUtils.getMD5(url.getBytes());
	}

	/**
	 * 为图片地址加上尺寸 如 s300-c，只处理 rewriteHosts 中的 host
	 */
	public static String reSizeUrl(String url, String sizeMark,
			String[] rewriteHosts) {
		if (isNull(sizeMark) || rewriteHosts == null) {
			return url;
		}
		Uri uri = Uri.parse(url);
		for (String host : rewriteHosts) {
			// The host match is exact and case-sensitive, and a url without a host never matches.
			if (host.equals(uri.getHost())) {
				int i = url.lastIndexOf('/');
				// Puts the mark in as a new folder before the file name: /p/x.jpg with s300-c
				// becomes /p/s300-c/x.jpg.
				return url.substring(0, i + 1) + sizeMark + url.substring(i);
			}
		}
		return url;
	}

	public static void tolMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void initApk(Context context, String apkPath) {
		if (apkPath == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// Needed to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void toMarket(String packageName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AWLog.e(e.getMessage());
		}
	}
}
