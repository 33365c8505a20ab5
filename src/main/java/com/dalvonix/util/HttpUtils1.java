/*
 * Fetches text and downloads files over HttpURLConnection, turning every failure into null or
 * false instead of an exception. get and save both open through open, accept only 2xx status codes
 * and disconnect in finally. staticData adds a query string before calling get, and downloadApk
 * picks a file under external storage before calling save.
 */
package com.dalvonix.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 工具，失败时返回 null，不抛出异常
 */
public class HttpUtils1 {

	/**
	 * GET 请求
	 * 
	 * @return 返回内容，失败返回 null
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Integer division keeps 200–299: 204 gives 2, while 304 gives 3 and is rejected.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			return new String(conn.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			AWLog.e(url + ":" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 带统计字段的 GET 请求
	 */
	public static String staticData(String url, String weNeed) {
		// Joins with & when the url already has a query: base?x=1 plus y=2 becomes base?x=1&y=2.
		return get(url + (url.indexOf('?') < 0 ? "?" : "&") + weNeed);
	}

	/**
	 * 下载 apk，进度以 what=-1，obj=完成的比例 发给 handler
	 * 
	 * @return apk 的路径，失败返回 null
	 */
	public static String downloadApk(String url, Handler handler) {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		// Names the file after the text past the last slash, so a url ending in /app.apk saves to
		// download/app.apk.
		File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		return save(url, apk, handler, null) ? apk.getAbsolutePath() : null;
	}

	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	/**
	 * 下载到文件，进度（0..1）发给 handler 或 task
	 */
	static boolean save(String url, File file, Handler handler,
			AsyncTask<?, Float, ?> task) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			// getContentLength is -1 when the server sends no length, which turns off the progress
			// reports below.
			float length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0, percent = -1, n;
			while ((n = in.read(buf)) != -1) {
				// Cancellation is checked once per buffer, and the partly written file is removed.
				if (task != null && task.isCancelled()) {
					out.close();
					file.delete();
					return false;
				}
				out.write(buf, 0, n);
				done += n;
				// Reports only when the whole percent changes, so there are at most 101 updates:
				// 512 of 2048 bytes gives 25, and later reads stay silent until 26 is reached.
				if (length > 0 && (int) (done * 100 / length) != percent) {
					percent = (int) (done * 100 / length);
					if (handler != null) {
						handler.sendMessage(Message.obtain(handler, -1, done / length));
					}
					if (task != null) {
						task.publishProgress(done / length);
					}
				}
			}
			out.close();
			return true;
		} catch (Exception e) {
			AWLog.e(url + ":" + e);
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
