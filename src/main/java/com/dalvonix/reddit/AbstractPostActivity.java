/*
 * Base form for writing a post to the current board. initView binds the editor and the location
 * and emoji buttons, and on picture boards it also binds the photo picker views. A photo comes
 * from the album (request 3) or the camera (request 2). It then goes through an image edit screen
 * (request 4), which returns a path and a rotation, and is previewed. postStory checks the text or
 * photo rules and asks for confirmation in the READY_POST dialog; its post button starts
 * MyPostTask, which uploads, posts and closes the screen.
 */
package com.dalvonix.reddit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.bean.Pic;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.util.PostData;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.ImageUtil;
import com.dalvonix.util.PickPhoto;
import com.dalvonix.util.Utils;

/**
 * 表单基类
 * 
 */
public abstract class AbstractPostActivity extends AbstractAWActivity
		implements CompoundButton.OnCheckedChangeListener {

	public ViewFlipper viewFlipper;
	private ImageView previewimage;
	private ImageView historyIcon;
	private TextView historyTitle;

	public EditText userEdit;
	private ImageView locationImage;

	public boolean isPostPic;
	/**
	 * Set only by previewImage when the chosen file decodes; null means no photo, which both
	 * postStory and MyPostTask test.
	 */
	private String photoPath = null;
	/**
	 * Rotation in degrees returned by the image edit screen; it is used for the preview and for
	 * the upload.
	 */
	private int degree;
	/**
	 * Dialog id for the post confirmation built in onCreateDialog.
	 */
	public final int READY_POST = 3;

	private String shareContent;

	private double latitude;

	private double longitude;

	/**
	 * Tracks the location toggle; latitude and longitude are 0 while it is off, and MyPostTask
	 * treats a 0 coordinate as no location.
	 */
	private boolean hasLocation = false;

	LocationManager locationManager;

	/**
	 * Expects the launching intent to carry extras; EXTRA_TEXT, if present, is kept for fillData
	 * to put in the editor. The picture views are bound only on picture boards, so viewFlipper
	 * stays null elsewhere.
	 */
	public void initView() {
		setBackgroundColor();
		shareContent = getIntent().getExtras().getString(
				Intent.EXTRA_TEXT);

		// 是否图文
		if (app.currBoard.post_pic) {
			viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			findViewById(R.id.albums).setOnClickListener(this);
			findViewById(R.id.camera).setOnClickListener(this);
			previewimage = (ImageView) findViewById(R.id.previewimage);
			previewimage.setOnClickListener(this);
			findViewById(R.id.showACButton).setOnClickListener(this);

			historyIcon = ((ImageView) findViewById(R.id.history_board_icon));
			historyTitle = (TextView) findViewById(R.id.history_board_title);

			ImageDownloader.download(app.currBoard.icon_30, historyIcon,
					null, true, null);
			historyTitle.setText(app.currBoard.title);
		}

		userEdit = (EditText) findViewById(R.id.edit_comment);
		

		findViewById(R.id.location).setOnClickListener(this);
		locationImage = ((ImageView) findViewById(R.id.location));

		findViewById(R.id.emoji).setOnClickListener(this);

		// If login is started instead, onActivityResult with request code 1 calls fillData later.
		if (!canStartLoginForResult(1)) {
			fillData();
		}
	}

	public void fillData() {
		setAppTitle(app.currBoard.title);
		if(Utils.isNotNull(shareContent)) {
			userEdit.setText(shareContent);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji:
			Emoji.getInstance(this).showKeyBoard(userEdit);
			break;
		case R.id.location:
			locationHandler();
			break;
		case R.id.albums:
			PickPhoto.launcherPicPhoto(AbstractPostActivity.this, 3);
			break;
		case R.id.camera:
			PickPhoto.launcherTakePhoto(AbstractPostActivity.this, 2);
			break;

		case R.id.previewimage:
			if (!Utils.isNull(photoPath)) {
				viewImageEdit(photoPath, 4, degree);
			}
			break;

		case R.id.showACButton:
			viewFlipper.showNext();
			break;
		default:
			break;
		}
	}

	/**
	 * On picture boards with pic_count_min at or below 0, the photo is optional and the text
	 * length check applies. Otherwise a photo is required and the text is not checked. Example:
	 * pic_count_min 1 with no photo shows pic_choose.
	 */
	protected void postStory() {
		String editable = userEdit.getText().toString();

		if (app.currBoard.post_pic) {
			// 图片为必选
			if (app.currBoard.pic_count_min <= 0) {
				if (!canStartLogin())
					postTextForStory(editable);
			} else {
				if (Utils.isNull(this.photoPath)) {
					tolMessage(R.string.pic_choose);
				} else {
					if (!canStartLogin()) 
					showDialog(READY_POST);
				}
			}
		} else {
			if (!canStartLogin())
				postTextForStory(editable);
		}
	}

	/**
	 * The text is rejected when outTextLimit returns false for its length; the toast fills
	 * min_post_length into the tol_min_post_length template.
	 */
	public void postTextForStory(String editable) {
		if (editable == null
				|| !app.currBoard.outTextLimit(editable.length())) {
			String tmp = getString(R.string.tol_min_post_length);
			String message = String.format(tmp, app.currBoard.min_post_length);
			tolMessage(message);
			return;
		}
		showDialog(READY_POST);
	}

	/**
	 * Toggles location. Turning it off clears the coordinates. Turning it on reads the last known
	 * network fix, and shows a toast and stays off when there is none.
	 */
	public void locationHandler() {
		if (hasLocation) {
			locationImage.setImageResource(R.drawable.ic_menu_location);
			hasLocation = false;
			latitude = 0;
			longitude = 0;
		} else {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				locationImage
						.setImageResource(R.drawable.ic_menu_location_color);
				hasLocation = true;
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				tolMessage(R.string.address_is_null);
			}
		}
	}

	/**
	 * Unchecked clears the coordinates; checked reads the last known network fix from the
	 * locationManager that locationHandler assigns.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			latitude = 0;
			longitude = 0;
		} else {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				tolMessage(R.string.address_is_null);
			}
		}
	}

	private void startPostTask() {
		sendStory(photoPath);
	}

	// ------------------------------------------dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The positive button is labelled cancel and only closes the dialog; the negative button,
		// labelled post_it, starts the upload.
		case READY_POST:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.post_tip)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.post_it,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									startPostTask();
								}
							}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// ------------------------------------------action
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled pick or edit leaves the current photo
		// unchanged.
		if (resultCode == RESULT_OK) {
			String path;
			if (requestCode == 3) {
				Uri selectedImageUri = data.getData();
				path = selectedImageUri.getPath();
				// The URI path is used directly only when it starts with /mnt; otherwise ImageUtil
				// resolves the file path from the URI.
				if (!Utils.isNotNull(path) || !path.startsWith("/mnt"))
					path = ImageUtil
							.getPathFromURI(this, selectedImageUri);
				previewImage(path, 0, false);
				viewImageEdit(path, 4);
			} else if (requestCode == 2) {
				// The camera writes to the fixed PickPhoto temp path, so that path is previewed
				// and edited.
				path = PickPhoto.SD_CARD_TEMP_DIR;
				previewImage(path, 0, false);
				viewImageEdit(path, 4);
			} else if(requestCode == 4) {
				degree = data.getIntExtra("degree", 0);
				path = data.getStringExtra("path");
				// isPreview true keeps the flipper on its current page, because it already flipped
				// when the photo was first picked.
				previewImage(path, degree, true);
			} else if (requestCode == 1) {
				fillData();
			}
		}
	}

	/**
	 * Returns at once on boards without picture views. Decodes the file through ImageUtil, passing
	 * 72, and rotates the bitmap when degree is nonzero, for example 90 for a quarter turn.
	 * photoPath keeps the path only if a bitmap was produced.
	 */
	void previewImage(String path, int degree, boolean isPreview) {
		if (viewFlipper == null) {
			return;
		}
		
		if(!isPreview) {
			viewFlipper.showNext();
		}
		
		Bitmap bm = ImageUtil.getBitmapFromPath(path, 72);
		if(bm!=null && degree!=0){//需要旋转
			Matrix matrix = new Matrix();
			matrix.preRotate(degree);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);
		}
		
		if(bm!=null) {
			this.photoPath=path;
			previewimage.setImageBitmap(bm);
		} else {
			photoPath = null;
		}
	}

	private void sendStory(String path) {
		new MyPostTask().execute();
	}

	class MyPostTask extends AsyncTask<String, Integer, String> {

		private String postExtraType = null;
		private Pic pic;
		private String sr;
		private String post;
		private boolean isSendDeviceName;

		/**
		 * The text, board name, device flag and extra type are captured when the task is built, on
		 * the creating thread, so doInBackground does not read the editor.
		 */
		public MyPostTask() {
			post = userEdit.getText().toString();
			Log.d("dbug", "editable:" + post);
			sr = app.currBoard.sr();
			isSendDeviceName = app.isSendDeviceName;
			postExtraType = app.currBoard.getPost_extra_type();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tracker.trackPageView("/api/submit/");
			showDialogLoadView(R.string.posting_title);
		}

		/**
		 * Returns the first string when the board saves pictures or when there is no current
		 * board, and the second string otherwise.
		 */
		private String getControl_bits() {
			String result = "00000000";
			if (app.currBoard != null)
				if (app.currBoard.isSave_pic()) {
					result = "00000000";
				} else {
					result = "00000010";
				}
			return result;
		}

		/**
		 * Progress code 1 is published when the photo upload fails.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
			case 1:
				tolMessage(R.string.upload_image_fail);
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// Empty text becomes a single space before the text block is built.
			if (Utils.isNull(post)) {
				post = " ";
			}
			JSONObject joText = PostData.createText(post);
			JSONObject joPic = null;

			if (Utils.isNotNull(photoPath)) {
				pic = app.reddit.uploadPhoto(photoPath, 300, degree);
				// A failed upload stops the post: publishProgress shows the upload toast, and the
				// null return makes onPostExecute report a network error as well.
				if (pic == null) {
					publishProgress(1);
					return null;
				} else {
					joPic = PostData.createPhoto(pic);
				}
			}

			JSONObject joLocation = null;
			// Location is attached only when both coordinates are nonzero.
			if (longitude != 0 && latitude != 0) {
				joLocation = PostData.createLocation(latitude, longitude);
			}

			JSONObject jodevice = PostData.createDevice(isSendDeviceName);

			PostData data = PostData.createStory(post, postExtraType, this
					.getControl_bits(), null, joPic, joText, joLocation,
					jodevice);

			return app.reddit.postStory(sr, post, data);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideDialogLoadView();
			if (result != null) {
				tolMessage(getString(R.string.post_success));
			} else {
				tolMessage(getString(R.string.net_error));
			}
			// The screen closes on either outcome, so the typed text is not kept after a failed
			// post.
			finish();
		}
	}
}
