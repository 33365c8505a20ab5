/*
 * Builds one row that shows a colour swatch on the left, a label beside it and a check image at
 * the right edge. The constructor calls createView once to create the three children. After
 * construction, setValue can be called any number of times to fill the row or change it.
 */
package com.dalvonix.reddit.forum.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.reddit.R;

public class StyleItemView extends RelativeLayout{
	private Context context;
	ImageView icon;
	TextView text;
	ImageView arrow;
	public StyleItemView(Context context) {
		super(context);
		this.context = context;
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 0, 10, 0);
		createView();
	}

	/**
	 * Sets the swatch to color_int and the label to value. isSelected picks the checked or
	 * unchecked drawable, which replaces the triangle image set in createView.
	 */
	public void setValue(int color_int,String value,boolean isSelected){
		icon.setBackgroundColor(color_int);
		
		if(isSelected){
			arrow.setImageResource(R.drawable.btn_check_buttonless_on);
		}else{
			arrow.setImageResource(R.drawable.btn_check_buttonless_off);
		}
		
		text.setText(value);
	}
	
	void createView(){
		icon = new ImageView(context);
		// This id is the anchor that the text's RIGHT_OF rule below refers to.
		icon.setId(android.R.id.icon);
		RelativeLayout.LayoutParams iconLP = 
			new RelativeLayout.LayoutParams(60, 60);
		// Swatch is 60×60 px with 5 px margins on its left, top and bottom; the row's height comes
		// from these.
		iconLP.leftMargin= 5;iconLP.topMargin = 5;iconLP.bottomMargin = 5;
		addView(icon,iconLP);
		
		text = new TextView(context);
		text.setTextColor(getResources().getColor(
				R.color.text_color));
		text.setTextSize(16);
		RelativeLayout.LayoutParams textLP = 
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textLP.leftMargin=10;
		textLP.addRule(RelativeLayout.CENTER_VERTICAL);
		// The label starts 10 px to the right of the swatch and is centred vertically.
		textLP.addRule(RelativeLayout.RIGHT_OF, android.R.id.icon);
		addView(text,textLP);
		
		arrow = new ImageView(context);
		RelativeLayout.LayoutParams rightLP = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrow.setImageResource(
				R.drawable.detail_triangle_1);
		rightLP.rightMargin = 5;
		rightLP.addRule(RelativeLayout.CENTER_VERTICAL);
		// The check image is pinned to the right edge with a 5 px gap and centred vertically.
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(arrow,rightLP);
	}
}
