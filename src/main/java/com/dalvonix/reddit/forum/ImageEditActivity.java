/*
 * Previews the image from the "path" extra, turned by the "degree" extra, and lets the user rotate
 * it in 90-degree steps. realDegree totals the starting angle and every turn. OK returns that
 * total with the path in the launching intent; cancel returns RESULT_CANCELED without data. Each
 * turn rotates the bitmap already on screen, not the file.
 */
package com.dalvonix.reddit.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.ImageUtil;

public class ImageEditActivity extends AbstractAWActivity {
	String path;
	ImageView previewimage;
	private int realDegree;
	Bitmap bm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("path");
		realDegree = getIntent().getIntExtra("degree", 0);
		AWLog.d("ImageEditPath:" + path);
		setContentView(R.layout.layout_imageedit);
		previewimage = (ImageView) findViewById(R.id.img_eidt);
		findViewById(R.id.btn_clockwise).setOnClickListener(this);
		findViewById(R.id.btn_anticlockwise).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		previewImage(path, realDegree);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok:
			// The launching intent is reused, so its other extras go back to the caller too.
			Intent intent = getIntent();
			intent.putExtra("degree", realDegree);
			intent.putExtra("path", path);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_anticlockwise:
			previewimage.setImageBitmap(changeImageDegreeByM(-90));
			break;
		case R.id.btn_clockwise:
			previewimage.setImageBitmap(changeImageDegreeByM(90));
			break;
		}
	}

	private Bitmap changeImageDegreeByM(int degree) {
		// With no bitmap loaded, the angle stays unchanged and null is returned, which clears the
		// preview.
		if (bm == null) {
			return null;
		}
		// realDegree is not wrapped: from 0, three clockwise turns give 270, a fourth gives 360,
		// and an anticlockwise turn after that gives 270.
		realDegree += degree;
		AWLog.d("degree:" + degree);
		// Rotating the current bitmap builds on earlier turns, so the preview matches realDegree
		// without reloading the file.
		Matrix m = new Matrix();
		m.preRotate(degree);
		// 旋转图片
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m,
				true);
		return bm;
	}

	void previewImage(String path, int realDegree) {
		// The parameter shadows the field, but both hold the starting degree here. The loaded
		// bitmap is rotated once by it, so the preview opens at the saved angle.
		bm = ImageUtil.getBitmapFromPath(path, 300.0F);
		if (bm != null && realDegree != 0) {
			Matrix m = new Matrix();
			m.preRotate(realDegree);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					m, true);
		}
		if (bm != null) {
			previewimage.setImageBitmap(bm);
		}
	}
}
