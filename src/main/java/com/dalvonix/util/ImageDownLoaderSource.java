/*
 * Loads images into ImageViews in the background. init must set the static cachePath and
 * host-rewrite list before download runs. download rewrites the URL, cancels an older task bound
 * to the same view, and puts a transparent DownloadedDrawable in the view that holds a weak
 * reference to the new task. The task reads a cached file or else fetches the image through
 * ImageUtil. On completion it sets the bitmap only if the view's drawable still points to that
 * task, so a reused view never gets a stale image. A CallBack receives status changes and a
 * whole-number progress percentage.
 */
package com.dalvonix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * 图片下载配置类 {@link #init(String, String[])}<br>
 * 
 * 执行下载 {@link #download(String, ImageView, String, boolean, CallBack, String)}
 * 
 * 
 */

public class ImageDownLoaderSource {

	private static final String LOG_TAG = "DalvonixDownload";

	/**
	 * 设置缓存文件的根路径
	 */
	static String cachePath;

	/**
	 * 根据该数组 对图片的 host 进行 替换
	 */
	static String[] reWirte_image_hosts;

	/**
	 * 不能 new
	 */
	private ImageDownLoaderSource() {

	}

	public enum Status {
		succ, faild, cancel, start
	}

	/**
	 * 初始化
	 * 
	 * @param cachePath
	 *            缓存路径
	 * @param reWirte_image_hosts
	 *            重写 host
	 */
	public static void init(String cachePath, String[] reWirte_image_hosts) {
		ImageDownLoaderSource.cachePath = cachePath;		
		ImageDownLoaderSource.reWirte_image_hosts = reWirte_image_hosts;

	}

	public interface CallBack {
		/**
		 * 当下载状态变化
		 * 
		 * @param status
		 */
		public void onDownloadStatusChange(Status status);

		/**
		 * 下载进度
		 * 
		 * @param progress
		 */
		public void downloadProgress(float progress);
	}

	/**
	 * Lets callers pass a null callback without checking it first.
	 */
	private static void changeDownloaderStatus(CallBack call, Status st) {
		if (call != null) {
			call.onDownloadStatusChange(st);
		}

	}

	/**
	 * 执行下载
	 * 
	 * @param url
	 * @param imageView
	 * @param isRound
	 *            是否是圆角
	 * 
	 * @param callBack
	 *            回调
	 * @param position
	 *            在测试的时候可以知道队列的顺序
	 */
	public static void download(String url, ImageView imageView,
			String targetSize, boolean isRound, CallBack callBack,
			String position) {
		// With no view there is nothing to load into, so the callback gets cancel.
		if (imageView == null) {
			if (callBack != null) {
				changeDownloaderStatus(callBack, Status.cancel);
			}
			return;
		}

		// A null URL clears the view's image.
		if (url == null) {
			imageView.setImageDrawable(null);
			if (callBack != null) {
				changeDownloaderStatus(callBack, Status.cancel);
			}
			return;
		}
		// The rewritten URL is also the cache key and the value compared against a running task.
		url = Utils.reSizeUrl(url, targetSize, reWirte_image_hosts);
		// False means the view already has a task for this same URL, so no second task is started.
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView,
					isRound, callBack, position);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageView.setImageDrawable(downloadedDrawable);
			// Gives the placeholder a height of 156 pixels while the image loads.
			imageView.setMinimumHeight(156);

			task.execute(url);
		}

	}

	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		AWLog.w(url);
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// task.url is set only in doInBackground, so a task that has not started yet has a
			// null url and is always cancelled here.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				AWLog.d("cancel task :" + bitmapDownloaderTask.position);
				bitmapDownloaderTask.cancel(true);
			} else {// 不需要下载了
				return false;
			}
		}
		return true;
	}

	/**
	 * Skips exactly n bytes unless end of stream is reached. When the inner skip returns 0, one
	 * byte is read to tell a stall from EOF. For example, with n = 10, a skip of 4 followed by a
	 * skip of 0 and a successful read gives a total of 5, and the loop goes on.
	 */
	private static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int bte = read();
					if (bte < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * 后台下载图片的 任务类
	 * 
	 */
	static class BitmapDownloaderTask extends AsyncTask<String, Float, Bitmap> {
		private String url;
		/**
		 * A weak reference so that a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private CallBack callBack;
		private boolean round;
		private String position;// 为了在测试的时候可以知道队列的顺序

		private TextView tv_percent;

		public BitmapDownloaderTask(ImageView imageView, boolean round,
				CallBack callBack, String position) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.callBack = callBack;
			this.round = round;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			AWLog.d("BitmapDownloaderTask start:" + getWorkdQueueNumber()
					+ "\t postion:" + position);
			if (callBack != null) {
				changeDownloaderStatus(callBack, Status.start);
			}
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			if (callBack != null && values != null) {
				// Turns the fraction into a percent rounded half up, e.g. 0.125 → 12.5 → 13.
				BigDecimal b = new BigDecimal(values[0] * 100);
				final float ret = b.setScale(0, BigDecimal.ROUND_HALF_UP)
						.floatValue();
				callBack.downloadProgress(ret);

			}

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			AWLog.d("BitmapDownloaderTask do:" + getWorkdQueueNumber()
					+ "\t postion:" + position);
			url = params[0];
			// A task cancelled before it ran skips all I/O.
			if (isCancelled()) {

				return null;
			}

			// The cache file name is derived from the URL, so the same URL hits the same file
			// under cachePath.
			String bitmapPath = Utils.url2Path(url);
			File mbitmapFile = new File(cachePath, bitmapPath);
			if (mbitmapFile.exists()) {
				FileInputStream m = null;
				try {

					m = new FileInputStream(mbitmapFile);
					BufferedInputStream buf = new BufferedInputStream(m);

					// If the file exists but cannot be decoded, decodeStream gives null and that
					// null is returned without a network fetch; only an exception falls through to
					// the download below.
					return BitmapFactory.decodeStream(buf);

				} catch (Exception e) {
					Log.w(LOG_TAG, "I/O error while retrieving bitmap from "
							+ bitmapPath, e);
				} finally {
					if (m != null) {
						try {
							m.close();
						} catch (IOException e) {
						}
					}
				}

			}

			Bitmap bitmap = ImageUtil
					.getByUrl(cachePath, url, round, this);
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			AWLog.d("BitmapDownloaderTask end:" + getWorkdQueueNumber()
					+ "\t postion:" + position);
			// A cancelled task reports cancel and passes on a null bitmap.
			if (isCancelled()) {
				bitmap = null;
				changeDownloaderStatus(callBack, Status.cancel);
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				// If the view was collected, the lookup returns null, the identity check fails and
				// nothing is set.
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with
				// it
				if (this == bitmapDownloaderTask) {

					// A null bitmap clears the view and is reported as faild.
					imageView.setImageBitmap(bitmap);
					if (callBack != null) {
						if (bitmap == null) {
							changeDownloaderStatus(callBack, Status.faild);
						} else {
							changeDownloaderStatus(callBack, Status.succ);
						}
					}

				}
			}
		}
	}

	/**
	 * 下载过程中占位的透明 Drawable，通过弱引用关联对应的下载任务
	 * 
	 * 
	 */
	private static class DownloadedDrawable extends ColorDrawable {
		/**
		 * A weak reference so that the placeholder does not keep a finished or cancelled task
		 * alive.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			// An alpha of 0 makes the placeholder fully transparent.
			super(Color.argb(0, 0, 0, 0));
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Returns null for a null view, for a drawable that is not a placeholder, or for a task that
	 * was already collected.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
}
