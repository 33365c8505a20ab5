/*
 * Loads images from URLs into ImageViews, one task per view, using a cache directory and host list
 * that init must supply before download is called. A static weak map links each ImageView to its
 * latest BitmapDownloaderTask. download rewrites the URL, cancels any task for the view that
 * targets a different URL, then starts and registers a new one. When a task finishes it sets the
 * bitmap only if it is still the view's registered task. Each stage is reported to an optional
 * CallBack as a Status.
 */
package com.dalvonix.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.WeakHashMap;

public class ImageDownloader
{
  /**
   * WeakHashMap holds its keys weakly and each value is a WeakReference, so this map keeps neither
   * a view nor its task alive; it is created lazily in putTask and is always accessed under
   * sTasksLock.
   */
  private static WeakHashMap<ImageView, WeakReference<BitmapDownloaderTask>> sTasks;
  private static final Object sTasksLock = new Object();

  /**
   * Both fields are set by init; download throws while cachePath is unset, and every task reads
   * cachePath when it fetches.
   */
  private static String cachePath ;
  private static String [] reWirte_image_hosts;
  
  private ImageDownloader(){}

  public static void init(String savePath,String [] rehost){
	  cachePath = savePath;
	  reWirte_image_hosts = rehost;
	  
  }
  
  public static boolean clear() {
	try {
		File folder = new File(cachePath);
		if (folder.exists() && folder.isDirectory()) {
			// An empty cache folder is itself removed; otherwise only plain files directly inside
			// it are deleted, and subfolders and the folder stay in place.
			if (folder.listFiles().length == 0){
				folder.delete();
			}
			else {
				File[] list = folder.listFiles();
				for (int i = 0; i < list.length; i++) {
					if (list[i].isFile())
						list[i].delete();
					}
				}
			}
	} catch (Exception e) {
		// Any exception, such as the NullPointerException from new File(null) when init was never
		// called, yields false; the results of the individual deletes are not checked, so the
		// method can still return true.
		return false;
	}
	return true;
  }


  // call back
  public enum Status
  {
    succ, faild, cancel, start
  }

  public interface CallBack
  {
    public void onDownloadStatusChange(Status status);
    public void downloadProgress(float progress);
  }

  
  public static void download(String url, ImageView imageView,String sizeMark, boolean round, CallBack callBack)
  {
	  if(Utils.isNull(cachePath)){
		  throw new IllegalStateException("cache path is null. you need call init(path).");  
	  }
	  // A null view or URL starts nothing and reports cancel to the callback.
	  if ((imageView != null) && (url != null)){
			url = Utils.reSizeUrl(url, sizeMark, reWirte_image_hosts);

			// True when the view has no task or its task targets another URL; when the same URL is
			// already loading, nothing new starts and no callback fires.
			if (cancelPotentialDownload(url, imageView)){
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, round, callBack);
				task.execute(new String[] { url });
				// Registered after execute, so a later download for the same view finds this task
				// through getTask and can cancel or reuse it.
				putTask(imageView, task);
			}
	  }else {
			changeDownloaderStatus(callBack, Status.cancel);
	  }
  }

  /**
   * Returns null when the view is null, the map has not been created, the view has no entry, or
   * the task has been collected.
   */
  private static BitmapDownloaderTask getTask(ImageView imageView){
	    BitmapDownloaderTask task = null;
	    if (imageView == null) return task;
	    WeakReference<BitmapDownloaderTask> weak = null;
	    synchronized (sTasksLock) {
	      if (sTasks != null) weak = sTasks.get(imageView);
	    }
	    if (weak != null) task = weak.get();
	    return task;
  }

  private static void removeTask(ImageView imageView){
	    if (imageView == null) return;
	    synchronized (sTasksLock){
	      if (sTasks != null){
	        sTasks.remove(imageView);
	      }
	    }
  }
  
  private static void putTask(ImageView imageView,BitmapDownloaderTask task){
	 synchronized (sTasksLock) {
	        if (sTasks == null){
	        	sTasks = new WeakHashMap<ImageView, WeakReference<BitmapDownloaderTask>>();
	        }else{
	        	// Drops the old entry before the put, so each view maps to at most its newest
	        	// task.
	        	sTasks.remove(imageView);
	        }
	        sTasks.put(imageView, new WeakReference<BitmapDownloaderTask>(task));
	 }    
  }

  private static void changeDownloaderStatus(CallBack callBack, Status status){
	    if (callBack != null) callBack.onDownloadStatusChange(status);
  }
  
  private static boolean cancelPotentialDownload(String url, ImageView imageView)
  {
    boolean flag = true;
    
    BitmapDownloaderTask task = getTask(imageView);
    if (task != null){
      String bitmapUrl = task.url;
      // url is only assigned in doInBackground, so a task that has not yet run has no URL and is
      // canceled in the same way as a mismatch.
      if ((Utils.isNull(bitmapUrl)) || (!url.equals(bitmapUrl))){
    	removeTask(imageView);
        task.cancel(true);
      }else{
        flag = false;
      }
    }
    
    return flag;
  }
  

  static class BitmapDownloaderTask extends AsyncTask<String, Float, Bitmap>{
    private CallBack callBack;
    private final WeakReference<ImageView> imageViewReference;
    private String url;
    private boolean round;

    public BitmapDownloaderTask(ImageView imageView,boolean round,CallBack callBack){
      this.imageViewReference = new WeakReference<ImageView>(imageView);
      this.callBack = callBack;
      this.round = round;
    }

    protected void onPreExecute(){
    	changeDownloaderStatus(this.callBack, Status.start);
    }

    protected void onProgressUpdate(Float[] values){
      if ((this.callBack == null) || (values == null)) return;

      // Scales a 0..1 fraction to a percentage rounded to a whole number; rounding mode 4 is
      // BigDecimal.ROUND_HALF_UP, so 0.456 becomes 45.6 and then 46.
      BigDecimal b = new BigDecimal(values[0]*100.0f);
      float f = b.setScale(0, 4).floatValue();
      this.callBack.downloadProgress(f);
    }
    
    protected Bitmap doInBackground(String[] params){
      Bitmap bitmap = null;
      // A task canceled before it runs returns null without fetching and without recording its
      // URL.
      if(isCancelled()) return bitmap;
      this.url =  params[0];
      
      // The task passes itself to ImageUtil.getByUrl along with the cache path and the round flag.
      bitmap = ImageUtil.getByUrl(cachePath,this.url, this.round,this);

      return bitmap;
    }

    protected void onPostExecute(Bitmap bitmap){
      if(isCancelled()) {
    	  changeDownloaderStatus(this.callBack, Status.cancel);
    	  return;
      } else {
	      if (bitmap == null) {
	    	  changeDownloaderStatus(this.callBack, Status.faild);
	      } else if(this.imageViewReference == null) {
	        changeDownloaderStatus(this.callBack, Status.cancel);
	      } else {
		      // The view may have been collected; getTask(null) then returns null, and the result
		      // is dropped with no callback.
		      ImageView imageView = (ImageView)this.imageViewReference.get();
		      BitmapDownloaderTask task = getTask(imageView);
		      // Only the task still registered for the view may set its image, so a slower
		      // superseded download cannot overwrite a newer one, and a superseded task reports no
		      // status.
		      if ((task != null) && (this == task)){
		        removeTask(imageView);
		        imageView.setImageBitmap(bitmap);
		        
		        if (this.callBack == null) return;
		        
		        changeDownloaderStatus(this.callBack, Status.succ);
			}  
	      }
      }
     
    }

  }

}
