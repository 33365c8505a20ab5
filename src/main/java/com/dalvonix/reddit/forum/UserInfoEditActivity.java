/*
 * Lets the signed-in user edit their status text, sex and icon, sends the changes to the server,
 * and on success copies them into the in-memory user. onCreate wires the views and fills them from
 * app.reddit's current user. A new icon can come from the gallery (request 3), the camera (request
 * 2) or a grid of default icons loaded by MyDefaultUserIconTask; each path sets icon_change. Save
 * builds up_status and up_sex pairs and hands them to MyUploadUserPublicInfoTask, which first
 * uploads the shown icon as JPEG when icon_change is set and adds its URL as up_icon.
 */
package com.dalvonix.reddit.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dalvonix.bean.Pic;
import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.task.DefaultUserIconTask;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.forum.adapter.DefaultIconAdapter;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.ImageUtil;
import com.dalvonix.util.PickPhoto;
import com.dalvonix.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoEditActivity extends AbstractAWActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private EditText user_status;
	private RadioGroup sex_choice;
	public static final int CHOICE_CAMERA = 0x01;
	private ImageView user_icon;
	/**
	 * Set once a new picture is previewed or picked from the grid; save then passes the shown
	 * drawable so the task uploads it.
	 */
	private boolean icon_change;
	private DefaultIconAdapter adapter;
	private GridView default_head_chooice;
	/**
	 * The adapter holds this same list, so adding to it and calling notifyDataSetChanged redraws
	 * the grid.
	 */
	private ArrayList<String> icons = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenteredit);
		initNavigationBar(true,R.drawable.ic_menu_save);
		setBackgroundColor();
		setAppTitle(app.reddit.redditUser.getUsername());
		findViewById(R.id.user_icon_upload).setOnClickListener(this);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		user_icon.setOnClickListener(this);
		user_status = (EditText) findViewById(R.id.user_status);
		sex_choice = (RadioGroup) findViewById(R.id.sex_choice);
		
		adapter=new DefaultIconAdapter(this, icons);
		default_head_chooice = (GridView) findViewById(R.id.default_head_chooice);
		default_head_chooice.setBackgroundColor(app.currStyle.viewBackgroundColor);
		default_head_chooice.setOnItemClickListener(this);
		default_head_chooice.setAdapter(adapter);
		// Runs last because it writes into the views found above.
		setBaseValue();
	}
	@Override
	public void finish() {
		// While the default icon grid is shown, closing only hides the grid
		if (default_head_chooice.getVisibility()==View.VISIBLE) {
			default_head_chooice.setVisibility(View.GONE);
		}else {
			super.finish();
		}
	}

	/**
	 * Fills the form from app.reddit's user: a missing icon shows the bundled default, otherwise
	 * the URL is downloaded into user_icon with the "s50-c" argument.
	 */
	void setBaseValue() {
		if (Utils.isNull(app.reddit.getRedditUser().getIcon())) {
			user_icon.setImageResource(R.drawable.default_user_icon);
		} else {
			ImageDownloader.download(app.reddit.getRedditUser().getIcon(),
					user_icon, "s50-c", false, null);
		}
		sex_choice.check(getSexChooseId(app.reddit.getRedditUser()));
		user_status.setText(app.reddit.getRedditUser().getStatus());
	}

	/**
	 * Maps "f" to sex_f and "m" to sex_m; anything else, including null, checks sex_u.
	 */
	public int getSexChooseId(RedditUser redditUser) {
		return "f".equals(redditUser.getSex()) ? R.id.sex_f : "m".equals(redditUser.getSex()) ? R.id.sex_m : R.id.sex_u;
	}

	/**
	 * icon_change is set before decoding, so if decoding returns null the old image stays shown
	 * and is still treated as changed on save.
	 */
	void previewImage(String pathName) {
		icon_change = true;
		Bitmap bm = ImageUtil.getBitmapFromPath(pathName, 72.0F);
		if (bm != null) {
			user_icon.setImageBitmap(bm);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_left:
			finish();
			break;
		case R.id.nv_right:
			// The status is trimmed before the check, so only text longer than 140 characters
			// without its outer spaces is rejected.
			String status = user_status.getText().toString().trim();
			if (status.length()>140) {
				tolMessage(R.string.status_to_long);
				return;
			}
			if (user_icon.getDrawable()==null) {
				tolMessage(R.string.pic_choose);
				return;
			}
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("up_status", status));
			nvps.add(new BasicNameValuePair("up_sex", getSexCode(sex_choice.getCheckedRadioButtonId(), app.reddit.getRedditUser())));
			MyUploadUserPublicInfoTask mupit = new MyUploadUserPublicInfoTask();
			// With three arguments doInBackground sees params.length > 2 and uploads the drawable
			// at index 2; with one argument only the text fields are sent.
			if (icon_change) {
				mupit.execute(nvps, app.getDeviceid(),user_icon.getDrawable());
			} else {
				mupit.execute(nvps);
			}
			break;
		case R.id.user_icon_upload:
			showDialog(CHOICE_CAMERA);
			break;
		default:
			break;
		}
	}

	/**
	 * Reverse of getSexChooseId, except that sex_u or no selection sends "n", not "u".
	 */
	public String getSexCode(int id, RedditUser redditUser) {
		return id == R.id.sex_f ? "f" : id == R.id.sex_m ? "m" : "n";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String path;
			// Request 3 is the gallery pick started from the dialog; a URI path under "/mnt" is
			// used as is, any other path is resolved through ImageUtil.getPathFromURI.
			if (requestCode == 3) {
				Uri selectedImageUri = data.getData();
				path = selectedImageUri.getPath();
				if (Utils.isNotNull(path) && path.startsWith("/mnt")) {
				} else {
					path = ImageUtil.getPathFromURI(this, selectedImageUri);
				}
				previewImage(path);
			} else if (requestCode == 2) {
				// Request 2 is the camera; the photo is read back from the fixed
				// PickPhoto.SD_CARD_TEMP_DIR location.
				path = PickPhoto.SD_CARD_TEMP_DIR;
				previewImage(path);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CHOICE_CAMERA:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.choice_one)
					.setItems(R.array.choice_source,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 opens the gallery and item 1 the camera, with request
									// codes matching onActivityResult; any other item shows the
									// grid and loads the default icons.
									if (which == 0) {
										PickPhoto.launcherPicPhoto(
												UserInfoEditActivity.this, 3);
									} else if (which == 1) {
										PickPhoto.launcherTakePhoto(
												UserInfoEditActivity.this, 2);
									} else {
										default_head_chooice.setVisibility(View.VISIBLE);
										new MyDefaultUserIconTask().execute(app.weNeed());
									}
								}

							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	class MyUploadUserPublicInfoTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Kept from doInBackground so onPostExecute can apply the same pairs, including the
		 * up_icon pair added after upload.
		 */
		List<NameValuePair> nvps = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialogLoadView(R.string.wating);
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			hideDialogLoadView();
			// Early returns in doInBackground also end here with null, so their progress toast is
			// followed by net_error.
			if (str == null) {
				tolMessage(R.string.net_error);
			} else {
				// Applying the pairs locally lets the caller show the new values without a reload;
				// UserMyCenterActivity re-renders on this RESULT_OK under request 8.
				for (NameValuePair nameValuePair : nvps) {
					initFromNameValuePair(nameValuePair,
							app.reddit.getRedditUser());
				}
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int id = values[0];
			// An id of 0 is ignored; otherwise it is a string resource to toast.
			if (id != 0) {
				tolMessage(id);
			}
		}

		public void initFromNameValuePair(NameValuePair nameValuePair,
				RedditUser redditUser) {
			String key = nameValuePair.getName();
			if ("up_status".equals(key)) {
				redditUser.setStatus(nameValuePair.getValue());
			} else if ("up_sex".equals(key)) {
				redditUser.setSex(nameValuePair.getValue());
			} else if ("up_icon".equals(key)) {
				redditUser.setIcon(nameValuePair.getValue());
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String s = null;
			nvps = (List<NameValuePair>) params[0];
			if (params.length > 2) {
				Drawable drawable = (Drawable) params[2];
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bm = bd.getBitmap();
				if (bm == null) {
					publishProgress(R.string.pic_choose);
					return s;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 100 is compressed into memory and sent; a null Pic or a null url
				// both report upload_image_fail and skip the info update.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();
				Pic pic = app.reddit.uploadPhoto(b);
				if (pic == null) {
					publishProgress(R.string.upload_image_fail);
					return s;
				}
				String icon = pic.url;
				if (icon == null) {
					publishProgress(R.string.upload_image_fail);
					return s;
				}
				// Added to the shared list so onPostExecute also stores the new icon URL on the
				// user.
				nvps.add(new BasicNameValuePair("up_icon", icon));
			}
			s = app.reddit.updatePublicInfo(nvps);
			return s;
		}

	}
	/**
	 * Appends each loaded list of icon URLs to icons and refreshes the grid; a null result only
	 * shows net_error.
	 */
	class MyDefaultUserIconTask extends DefaultUserIconTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialogLoadView(R.string.wating);
		}
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			hideDialogLoadView();
			if (result==null) {
				tolMessage(R.string.net_error);
			}else {
				icons.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		// A cell whose image has not finished loading has no drawable to copy, so the user is
		// asked to wait.
		if (iconView.getDrawable()==null) {
			tolMessage(R.string.icon_loading);
		}else {
			//change icon show iconimageview
			user_icon.setImageDrawable(iconView.getDrawable());
			icon_change = true;
			default_head_chooice.setVisibility(View.GONE);
		}
		
	}
}
