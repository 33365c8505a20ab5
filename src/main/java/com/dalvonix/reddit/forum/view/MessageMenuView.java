/*
 * Builds a horizontal strip with two bordered tabs on the left, "all" and "unread", and a mark-all
 * button at the right end, coloured from the app's current style. The constructor adds the
 * children in the order they appear on screen: both tabs through createBorderTextView, then a
 * spacer, then the button. It selects the "all" tab at the start. After that, callers switch the
 * highlighted tab with buttonCheck and attach their own listeners to the public fields.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.bean.RedditStyle;
import com.dalvonix.widget.BorderTextView;

public class MessageMenuView extends LinearLayout{
	private Context context;
	public BorderTextView message_all;
	public BorderTextView message_unread;
	public Button markRead;
	public MessageMenuView(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		// createBorderTextView adds each tab to this layout as it builds it, so these two calls
		// set the order from left to right. Both tabs must exist before buttonCheck runs.
		message_all = createBorderTextView(R.id.message_all, R.string.message_all);
		message_unread = createBorderTextView(R.id.message_unread, R.string.message_unread);
		buttonCheck(R.id.message_all);
		
		// weighted spacer pushes the mark-all button to the right edge
	    View filltView = new View(context);
	   
	    // Weight 1 lets the spacer take whatever width the tabs and button leave over. Its fixed
	    // height of 65 px also counts toward the height of the strip.
	    LinearLayout.LayoutParams layLayp = new LinearLayout.LayoutParams(ListView.LayoutParams.FILL_PARENT, 65);
	    layLayp.weight = 1;
	    addView(filltView,layLayp);
	                
		markRead = new Button(context);
		markRead.setBackgroundResource(R.drawable.btnbg1);
		
	
		markRead.setId(R.id.message_mark_all);
		// Places the mark icon to the right of the button's text.
		markRead.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_menu_mark , 0);
		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		markRead.setText(R.string.message_mark_all);
		lp.gravity = Gravity.CENTER_VERTICAL| Gravity.RIGHT;
		lp.topMargin = 5;
		addView(markRead,lp);
		
		
		// The cast requires the Application to be a DalvonixApp. The strip uses only the start
		// colour of the tab-strip gradient, as a flat colour.
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		this.setBackgroundColor(app.currStyle.tabStrip.linear_gradient_start_color);
	}
	
	/**
	 * Only the selected tab draws its border. Any id other than message_all selects "unread"; for
	 * example, passing R.id.message_mark_all highlights the unread tab.
	 */
	public void buttonCheck(int id){
		if(id == R.id.message_all){
    		message_all.setDrawBorder(true);
    		message_unread.setDrawBorder(false);
    	}else{
    		message_all.setDrawBorder(false);
    		message_unread.setDrawBorder(true);
    	}
	}
	
	private BorderTextView createBorderTextView(int id,int textid){
		String text = getResources().getString(textid);
		DalvonixApp app = (DalvonixApp)context.getApplicationContext();
		RedditStyle.TabRound round = app.currStyle.tabRound;
		// The corner radius, fill, shadow and the normal and selected text colours all come from
		// the current style's tabRound, so both tabs look the same.
		BorderTextView btv = new BorderTextView(context
				,round.corner_round_radius
				,round.fill_color,round.shadow_blur,round.show_offset_width
				,round.show_offset_height,round.shadow_color,text,round.text_color,round.selected_text_color);
		
		btv.setSingleLine();
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing that value
		// as sp would scale it a second time.
		btv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.menu_textsize));
		
		btv.setId(id);
		btv.setMinHeight(80);
		btv.setMinimumWidth(130);
		// Each tab is as wide as its text, but at least 130 px, and as tall as the strip.
		LinearLayout.LayoutParams layLayp = new LinearLayout.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.FILL_PARENT);
		
		addView(btv,layLayp);
		return btv;
	}
}
