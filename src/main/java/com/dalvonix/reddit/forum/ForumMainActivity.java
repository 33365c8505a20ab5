/*
 * Hosts four tabs (boards, profile, messages and settings), each run as an embedded activity whose
 * window is placed in the container layout. A tap on a tab goes through createIntent, which
 * empties the container, puts the target intent in i and recolors every tab button. It then goes
 * through startActivity(int), which launches i through the local activity manager. Opening from a
 * notification clears that notification and selects the messages tab. finish closes only when
 * isflinish is set.
 */
package com.dalvonix.reddit.forum;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonix.reddit.AbstractAWGroupActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.message.AWMessage;

/**
 * 论坛部分MainActivity
 */
public class ForumMainActivity extends AbstractAWGroupActivity implements View.OnClickListener {
	TextView tab_boards;
	TextView tab_user;
	TextView tab_setting;
	TextView tab_message;
	Intent i = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.f_main);
		init();
	}
	private void init() {
		changeStyle();
		container = (LinearLayout) findViewById(R.id.containerBody);
		tab_boards = (TextView) findViewById(R.id.tab_boards);
		tab_boards.setOnClickListener(this);
		tab_user  = (TextView) findViewById(R.id.tab_user);
		tab_user.setOnClickListener(this);
		tab_message = (TextView) findViewById(R.id.tab_message);
		tab_message.setOnClickListener(this);
		tab_setting = (TextView) findViewById(R.id.tab_setting);
		tab_setting.setOnClickListener(this);
		// Launching from a notification cancels it and opens messages; any other launch opens
		// boards.
		if(getIntent().getBooleanExtra("isNotification", false)){
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(R.id.notification_showmessagenum);
			onClick(tab_message);
		} else {
			onClick(tab_boards);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets init read the new isNotification extra; without this,
		// getIntent would still return the first launch intent.
		setIntent(intent);
		init();
	}
	public void finish() {
		// Before closing, analytics are sent, the tracker is stopped, old stories are purged and
		// the message popup is dismissed; otherwise dialog 7 is shown instead of closing.
		if(isflinish){
			// 分发统计数据
			tracker.dispatch();
			tracker.stop();
			DBOperate.getInstance().removeOldStory();
			AWMessage.I().dismiss();
			super.finish();
		}else{
			showDialog(7);
		}
	}
	void changeStyle(){
		findViewById(R.id.navigationBar).setBackgroundColor(app.currStyle.navigationBarTintColor);
	}
	
	public void startActivity(int viewId,Bundle extras) {
		// createIntent must run first because it replaces i; extras put on i before it would be
		// lost.
		createIntent(viewId);
		i.putExtras(extras);
		startActivity(viewId);
	}
	void buttonState(TextView v,int resid,int color){
		v.setCompoundDrawablesWithIntrinsicBounds(0, resid, 0, 0);
		v.setTextColor(color);
	}
	public void createIntent(int id){
		// For a tab id, that tab's button gets the white selected icon and the others get the
		// default icon and norColor, so exactly one tab looks selected.
		container.removeAllViews();
		if(id == R.id.tab_boards){
			i = new Intent(this,BoardsCenterActivity.class);
			buttonState(tab_boards, R.drawable.ic_tab_lists_selected, Color.WHITE);
		} else {
			buttonState(tab_boards, R.drawable.ic_tab_lists_default, norColor);
		}
		if(id == R.id.tab_user){
			i = new Intent(this,UserMyCenterActivity.class);
			buttonState(tab_user, R.drawable.ic_tab_profile_selected, Color.WHITE);
		} else {
			buttonState(tab_user, R.drawable.ic_tab_profile_default, norColor);
		}
		if(id == R.id.tab_message){
			i = new Intent(this,MessageCenterActivity.class);
			buttonState(tab_message, R.drawable.ic_tab_timeline_selected, Color.WHITE);
		} else {
			buttonState(tab_message, R.drawable.ic_tab_timeline_default, norColor);
		}
		if(id == R.id.tab_setting){
			i = new Intent(this,SettingCenterActivity.class);
			buttonState(tab_setting, R.drawable.ic_tab_setting_selected, Color.WHITE);
		} else {
			buttonState(tab_setting, R.drawable.ic_tab_setting_default, norColor);
		}
		// An id matching no tab leaves i as it was.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	@Override
	public void onClick(View v) {
		createIntent(v.getId());
		startActivity(v.getId());
	}
	void startActivity(int id){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The tab's id, as a string, names the embedded activity in the local manager, and that
		// activity's decor view fills the container.
		container.addView(getLocalActivityManager().startActivity(String.valueOf(id), i).getDecorView(),lp);
	}
}
