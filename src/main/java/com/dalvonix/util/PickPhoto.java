/*
 * Starts the system picker or camera, and the result comes back to the activity's onActivityResult
 * with the given request code.
 */
package com.dalvonix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 从相册选图或拍照
 */
public class PickPhoto {

	/**
	 * 拍照保存的文件
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + File.separator + "tmpPhoto.jpg";

	public static void launcherPicPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void launcherTakePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full picture to this one fixed path, so each capture replaces the
		// last.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
		activity.startActivityForResult(intent, requestCode);
	}
}
