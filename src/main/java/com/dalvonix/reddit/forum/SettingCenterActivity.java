/*
 * Builds the settings screen as one list view: the header holds the account and toggle rows, the
 * footer holds links, and the body lists styles. onCreate binds every clickable row to onClick and
 * paints each toggle from the app's flags. It then starts a style fetch that fills the shared
 * styles list behind the adapter. A toggle click flips an app flag, saves it with savePref and
 * repaints the row's on/off icon. Logout and style loading run as AsyncTasks whose callbacks
 * refresh the login rows or the list. Tapping a style applies it to the app and to the parent
 * activity.
 */
package com.dalvonix.reddit.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.AbstractAWActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.activity.AccountManagerActivity;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.reddit.api.task.StyleTask;
import com.dalvonix.reddit.forum.adapter.StyleAdapter;

import java.util.ArrayList;

public class SettingCenterActivity extends AbstractAWActivity implements AdapterView.OnItemClickListener
{
	TextView btn_login_label;
	TextView btn_login_out;
	TextView btn_account_manager;
	TextView btn_register;
	TextView btn_send_device_name;
	TextView btn_format_time;
	TextView btn_load_icon;
	TextView btn_load_pic;
	ListView mainlist;

	/**
	 * Backs the StyleAdapter. It starts empty and MyStyleTask appends the fetched styles, so its
	 * indexes match adapter positions minus the header.
	 */
	ArrayList<RedditStyle> styles = new ArrayList<RedditStyle>();
	StyleAdapter sa = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingcenter);
		setBackgroundColor();
		mainlist = (ListView) findViewById(R.id.mainlist);
		View top = View.inflate(this, R.layout.settingtop, null);
		btn_login_label = (TextView) top.findViewById(R.id.btn_login_label);
		btn_login_out = (TextView) top.findViewById(R.id.btn_login_out);
		btn_login_out.setOnClickListener(this);
		btn_account_manager = (TextView) top.findViewById(R.id.btn_account_manager);
		btn_account_manager.setOnClickListener(this);
		btn_register = (TextView) top.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		btn_send_device_name = (TextView) top.findViewById(R.id.btn_send_device_name);
		btn_send_device_name.setOnClickListener(this);
		// Each toggle's icon is set right after its view is found, because the setter dereferences
		// that field.
		setSendDeviceName();
		btn_load_pic = (TextView) top.findViewById(R.id.btn_load_pic);
		btn_load_pic.setOnClickListener(this);
		setAutoLoadPic();
		btn_load_icon = (TextView) top.findViewById(R.id.btn_load_icon);
		btn_load_icon.setOnClickListener(this);
		setAutoLoadIcon();
		btn_format_time = (TextView) top.findViewById(R.id.btn_format_time);
		btn_format_time.setOnClickListener(this);
		setFormatTime();

		// Must run after all three account rows are bound, since it changes their text and
		// visibility.
		setLoginLabel();

		// The header and footer are added before setAdapter, which older ListView versions
		// require. Passing false makes them unselectable, so item clicks come only from style
		// rows.
		mainlist.addHeaderView(top, null, false);

		View buttom = View.inflate(this, R.layout.settingfooter, null);
		mainlist.addFooterView(buttom, null, false);
		findViewById(R.id.tvTextSizeAdjust).setOnClickListener(this);
		findViewById(R.id.search_user_label).setOnClickListener(this);
		findViewById(R.id.evaluation_label).setOnClickListener(this);
		TextView tv_versionname = (TextView) findViewById(R.id.tv_versionname);
		// Appends a colon and app.version to the label text from the layout; a label "Version"
		// with version "3" becomes "Version:3".
		tv_versionname.setText(tv_versionname.getText() + ":" + app.version);
		findViewById(R.id.check_version_label).setOnClickListener(this);
		initAppMarket();
		sa = new StyleAdapter(this, styles);
		mainlist.setAdapter(sa);
		mainlist.setOnItemClickListener(this);
		// Starts after the adapter is set, so the styles appended in onPostExecute have a list to
		// redraw.
		new MyStyleTask().execute(app.weNeed());

	}

	private void initAppMarket()
	{
		TextView tv_appmarket = (TextView) findViewById(R.id.tv_appmarket_label);
		tv_appmarket.setVisibility(View.VISIBLE);
		tv_appmarket.setOnClickListener(this);
		tv_appmarket.setText("腾讯应用中心");
	}

	/**
	 * When logged in, shows the username plus the logout and account-manager rows; otherwise shows
	 * only the label prefix and the register row. It is called again after login results and after
	 * logout.
	 */
	void setLoginLabel()
	{
		if (app.reddit.isLoggedin())
		{
			btn_login_label.setText(getString(R.string.username) + app.reddit.getUsername());
			btn_login_out.setVisibility(View.VISIBLE);
			btn_account_manager.setVisibility(View.VISIBLE);
			btn_register.setVisibility(View.GONE);
		}
		else
		{
			btn_login_label.setText(getString(R.string.username));
			btn_login_out.setVisibility(View.GONE);
			btn_account_manager.setVisibility(View.GONE);
			btn_register.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK refreshes the login rows, whether it is the login
		// started with code 1 or the account manager started with code 10.
		if (resultCode == RESULT_OK)
		{
			setLoginLabel();
		}
	}

	void setFormatTime()
	{
		// Picks the on or off drawable and puts it at the row's right end. The three setters below
		// follow the same pattern for their own flags.
		int i = app.isFormatTime ? R.drawable.btn_on : R.drawable.btn_off;
		btn_format_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, i, 0);
	}

	void setAutoLoadIcon()
	{
		int i = app.isAutoLoadIcon ? R.drawable.btn_on : R.drawable.btn_off;
		btn_load_icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, i, 0);
	}

	void setAutoLoadPic()
	{
		int i = app.isAutoLoadPic ? R.drawable.btn_on : R.drawable.btn_off;
		btn_load_pic.setCompoundDrawablesWithIntrinsicBounds(0, 0, i, 0);
	}

	void setSendDeviceName()
	{
		int i = app.isSendDeviceName ? R.drawable.btn_on : R.drawable.btn_off;
		btn_send_device_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, i, 0);
	}

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	final private int search_user = 1;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search_user_label:
				showDialog(search_user);
				break;
			case R.id.tv_appmarket_label:
			{
				// Opens the app-market page in whatever activity handles a VIEW intent for this
				// web address.
				Uri uri = Uri.parse("http://app.qq.com/g/s?aid=index&g_f=990424");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
			}
			case R.id.btn_register:
				canStartLoginForResult(1);
				break;
			case R.id.btn_login_out:
				new MyLogoutTask().execute();
				break;
			case R.id.btn_account_manager:
			{
				// The account manager opens only when canStartLoginForResult returns false. It
				// gets R.id.email_vail as its "id" extra and request code 10.
				if (!canStartLoginForResult(1))
				{
					Intent i = new Intent(this, AccountManagerActivity.class);
					i.putExtra("id", R.id.email_vail);
					startActivityForResult(i, 10);
				}
				break;
			}
			case R.id.check_version_label:
				startGetVersionInfoService(true, app.isSendCheckUpdate());
				break;
			case R.id.evaluation_label:
				com.dalvonix.util.Utils.toMarket(getPackageName(), this);
				break;
			case R.id.tvTextSizeAdjust:
				Intent i = new Intent(this, TextSizeAdjustActivity.class);
				startActivity(i);
				break;
			case R.id.btn_send_device_name:
				// Each toggle flips the in-memory flag, saves it under a key of the same name,
				// then repaints the icon from the new value.
				app.isSendDeviceName = !app.isSendDeviceName;
				app.savePref("isSendDeviceName", app.isSendDeviceName);
				setSendDeviceName();
				break;
			case R.id.btn_format_time:
				app.isFormatTime = !app.isFormatTime;
				app.savePref("isFormatTime", app.isFormatTime);
				setFormatTime();
				break;
			case R.id.btn_load_pic:
				app.isAutoLoadPic = !app.isAutoLoadPic;
				app.savePref("isAutoLoadPic", app.isAutoLoadPic);
				setAutoLoadPic();
				break;
			case R.id.btn_load_icon:
				app.isAutoLoadIcon = !app.isAutoLoadIcon;
				app.savePref("isAutoLoadIcon", app.isAutoLoadIcon);
				setAutoLoadIcon();
				break;

			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			// The managed-dialog API calls this only the first time an id is shown and reuses the
			// returned dialog afterwards.
			case search_user:
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.alert_search_view, null);
				final EditText username_edit = (EditText) textEntryView.findViewById(R.id.username_edit);
				// The button labelled with the cancel string only closes the dialog. The one
				// labelled ok passes the typed name to viewUser.
				return new AlertDialog.Builder(this).setTitle(R.string.search_user_label).setView(textEntryView).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						viewUser(username_edit.getText().toString());
					}
				}).create();

			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * Logs out off the UI thread; a non-null result from logout counts as success.
	 */
	class MyLogoutTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadView(R.string.login_outing);
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			return app.reddit.logout();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// On success it refreshes the login rows and broadcasts the com.baddit.doattach
			// action. The loading view is hidden on both paths.
			if (com.dalvonix.util.Utils.isNotNull(result))
			{
				hideLoadView();
				setLoginLabel();
				Intent intent = new Intent();
				intent.setAction("com.baddit.doattach");
				sendBroadcast(intent);
			}
			else
			{
				tolMessage(R.string.net_error);
				hideLoadView();
			}
		}

	}

	class MyStyleTask extends StyleTask
	{

		public MyStyleTask()
		{
			// Passes the app's style key to StyleTask, with the outer activity as context.
			super(SettingCenterActivity.this, app.styleKey);
		}

		@Override
		protected void onPostExecute(ArrayList<RedditStyle> result)
		{
			super.onPostExecute(result);
			// A null result leaves the list unchanged; otherwise the fetched styles are appended,
			// not replaced.
			if (result != null)
			{
				styles.addAll(result);
				sa.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions count the header, so subtracting getHeaderViewsCount gives the styles index:
		// with one header, tapping the first style gives position 1 and index 0. The cast below
		// needs the parent activity to be a ForumMainActivity.
		app.changeStyle(styles.get(position - mainlist.getHeaderViewsCount()));
		((ForumMainActivity) getParent()).changeStyle();
		// Marks only the style whose index equals position minus one as current and clears the
		// flag on all others.
		int i = 0;
		for (RedditStyle s : styles)
		{
			if (i == position - 1)
			{
				s.currStyle = true;
			}
			else
			{
				s.currStyle = false;
			}
			i++;
		}
		// Repaints this screen's background and the list, so the new style and its current marker
		// show at once.
		setBackgroundColor();
		sa.notifyDataSetChanged();
	}
}
