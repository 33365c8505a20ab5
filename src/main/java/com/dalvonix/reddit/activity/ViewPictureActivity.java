/*
 * Full-screen pager for a list of picture URLs taken from the intent, opening at a given index.
 * Three ImageZoomView children are added to a FlipView, which calls back through FlipListener with
 * the child to fill and its list index. Each of those callbacks goes to downLoadImage, which
 * switches between a progress view and the pager while ImageDownLoaderSource loads the picture.
 * updateFlipIndex keeps index current so that a rotation returns to the same picture. The save
 * button writes the drawable of child 1 to the SD card as a PNG.
 */
package com.dalvonix.reddit.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.view.MyProgressView;
import com.dalvonix.util.ImageDownLoaderSource;
import com.dalvonix.util.ImageDownLoaderSource.Status;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.FlipView;
import com.dalvonix.widget.FlipView.FlipListener;
import com.dalvonix.zoomimage.ImageZoomView;

import java.util.ArrayList;

public class ViewPictureActivity extends AbstractAWActivity implements
		FlipListener, OnClickListener {

	FlipView viewGroup;
	int index;
	ArrayList<String> thumbnail;
	MyProgressView tv_percent;
	ImageView save;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpicture);

		Bundle bundle = this.getIntent().getExtras();
		index = bundle.getInt("index");
		thumbnail = bundle.getStringArrayList("thumbnail");
		viewGroup = (FlipView) findViewById(R.id.viewGroup);
		tv_percent = (MyProgressView) findViewById(R.id.tv_percent);
		save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(this);

		app = (DalvonixApp) getApplication();
		// The save button is shown only when the current board allows saving pictures.
		if (!app.currBoard.isSave_pic()) {
			save.setVisibility(View.GONE);
		} else {
			save.setVisibility(View.VISIBLE);
		}

		// FlipView is given the number of URLs before the children are added and before the first
		// jump.
		viewGroup.size = thumbnail.size();

		// Exactly three image views are created whatever the list length; which picture each one
		// shows is decided by the download callbacks.
		ImageView iv1 = createChildView();
		ImageView iv2 = createChildView();
		ImageView iv3 = createChildView();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高

		int displayWith = d.getWidth();
		// Each child is sized to the display width and app.displayHeight.
		viewGroup.addView(iv1, displayWith, app.displayHeight);
		viewGroup.addView(iv2, displayWith, app.displayHeight);
		viewGroup.addView(iv3, displayWith, app.displayHeight);
		viewGroup.setScreenChangeListener(this);

		viewGroup.jumpToScreen(index, width);

	}

	public void finish() {
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// After a rotation the pixel width changes, so the jump is repeated with the new width and
		// the index last reported by updateFlipIndex.
		viewGroup.jumpToScreen(index, width);
	}

	public ImageView createChildView() {
		ImageZoomView iv = new ImageZoomView(this);
		iv.setScaleType(ScaleType.FIT_CENTER);
		return iv;
	}

	public void scrollToNext(View view, int index) {
		downLoadImage(view, index);
	}

	public void scrollToPrev(View view, int index) {
		downLoadImage(view, index);
	}

	public void quickScreen(View view, int index) {
		downLoadImage(view, index);
	}

	private void downLoadImage(View view, int index) {

		// The "s960" size is passed to the downloader for every board except "/r/comiccn/", which
		// passes an empty size.
		String size = "s960";
		if ("/r/comiccn/".equals(app.currBoard.url)) {
			size = "";
		}

		ImageDownLoaderSource.download(thumbnail.get(index),
				(ImageView) view, size, false,
				new ImageDownLoaderSource.CallBack() {
					public void onDownloadStatusChange(Status status) {
						// While a download runs, the progress view and the pager are never visible
						// together. Start resets progress to 0, success reveals the pager, and a
						// failure or cancel leaves the fail bitmap showing in the progress view.
						switch (status) {
						case succ:
							tv_percent.setVisibility(View.GONE);
							viewGroup.setVisibility(View.VISIBLE);
							break;
						case start:
							tv_percent.setVisibility(View.VISIBLE);
							tv_percent.setProgressNum(0);
							viewGroup.setVisibility(View.GONE);
							break;
						case faild:
							tv_percent.setVisibility(View.VISIBLE);
							tv_percent.setBitmapForLoadFailDefault();
							viewGroup.setVisibility(View.GONE);
							break;
						case cancel:
							tv_percent.setVisibility(View.VISIBLE);
							tv_percent.setBitmapForLoadFailDefault();
							viewGroup.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}

					@Override
					public void downloadProgress(float progress) {
						// The float progress is truncated toward zero, so 99.9 shows as 99.
						tv_percent.setProgressNum((int) progress);
					}
				}, thumbnail.get(index));

	}

	public void onSingleTapUp(MotionEvent me, int screen) {
	}

	public void updateFlipIndex(int index) {
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:

			if (!DiskCache.isSDCardOK()) {
				Utils.tolMessage(ViewPictureActivity.this,
						R.string.sdcard_fail);
				return;
			}

			// Only child 1 of the FlipView is saved.
			ImageView imageview = (ImageView) viewGroup.getChildAt(1);
			Drawable d = imageview.getDrawable();
			// A null drawable or a ColorDrawable means the picture has not arrived yet, so nothing
			// is written.
			if (d == null) {
				Utils.tolMessage(ViewPictureActivity.this,
						R.string.pic_downloading);
				return;
			}

			// a ColorDrawable is still the placeholder, not the downloaded picture
			if (d instanceof ColorDrawable) {
				Utils.tolMessage(ViewPictureActivity.this,
						R.string.pic_downloading);
				return;
			}

			Bitmap b = drawableToBitmap(d);
			// A null or empty path from the cache counts as failure and shows the fail toast.
			String savePath = DiskCache.cacheBitmapToSDCard(b, "png");
			if (Utils.isNotNull(savePath)) {
				tolMessage(getString(R.string.pic_save_path) + ":" + savePath);
			} else {
				tolMessage(R.string.fail);
			}

			break;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {

		// RGB_565 is used only for opaque drawables and takes 2 bytes per pixel instead of 4. For
		// example, a 960x720 picture takes 1,382,400 bytes instead of 2,764,800.
		// Bitmap.createBitmap throws when the intrinsic width or height is zero or less, so the
		// drawable needs a real size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are set to the full intrinsic size so that draw fills the whole bitmap from
		// its origin.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
