/*
 * Keeps text entries with an expiry in files under the app's cache directory, one file per key,
 * and saves bitmaps to the shared pictures folder. Each file begins with the expiry time in
 * milliseconds and a newline, followed by the data; put writes that layout, and get checks and
 * strips it, deleting the file once it has expired. The directory is a static field set by the
 * constructor, so a DiskCache must be constructed before the static get or put is called.
 */
package com.dalvonix.filecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dalvonix.util.AWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文本缓存，每条带有效期（秒），保存在 cache 目录下的 diskcache 目录中
 */
public class DiskCache {

	private static File dir;

	public DiskCache(Context context) {
		dir = new File(context.getCacheDir(), "diskcache");
		dir.mkdirs();
	}

	/**
	 * @return 缓存的文本，不存在或过期时返回 null
	 */
	public static String get(String key) {
		File f = new File(dir, key);
		if (!f.exists()) {
			return null;
		}
		try {
			String data = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			// If the file has no newline, indexOf gives -1 and substring throws; the catch then
			// turns that into a null result.
			int i = data.indexOf('\n');
			if (System.currentTimeMillis() > Long.parseLong(data.substring(0, i))) {
				f.delete();
				return null;
			}
			return data.substring(i + 1);
		} catch (Exception e) {
			AWLog.e(e.getMessage());
			return null;
		}
	}

	/**
	 * @param seconds 有效期，单位秒
	 */
	public static void put(String key, byte[] data, int seconds) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			// Expiry is now plus seconds × 1000, computed as a long so that large values do not
			// overflow an int. For example, 60 seconds at a current time of 5000 writes "65000"
			// and a newline.
			out.write((System.currentTimeMillis() + seconds * 1000L + "\n").getBytes());
			out.write(data);
			out.close();
		} catch (IOException e) {
			AWLog.e(e.getMessage());
		}
	}

	public static boolean isSDCardOK() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存图片到 SD 卡的图片目录
	 * 
	 * @return 保存的路径，失败返回 null
	 */
	public static String cacheBitmapToSDCard(Bitmap bitmap, String ext) {
		File pictures = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "dalvonix");
		pictures.mkdirs();
		// The file name is the current time in milliseconds plus the extension, for example
		// 12345.jpg.
		File f = new File(pictures, System.currentTimeMillis() + "." + ext);
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Only the exact text "png" gives PNG; any other extension is written as JPEG at
			// quality 100.
			bitmap.compress("png".equals(ext) ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
			AWLog.e(e.getMessage());
			return null;
		}
	}
}
