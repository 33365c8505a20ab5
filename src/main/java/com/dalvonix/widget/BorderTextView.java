/*
 * A TextView that draws its own text field centred and bold, optionally on a rounded, shadowed
 * pill when drawBorder is set, and that switches between textColor and textSelectColor to match.
 * The style values come from the constructor or changeStyle and are read only in onDraw, so
 * changes appear on the next draw pass.
 */
package com.dalvonix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalvonix.util.R;

public class BorderTextView extends TextView{
	
	int round = 6; 
	
	int backgroundcolor;
	int shadow_blur;
	int dx;
	int dy;
	int color;
	int textColor;
	int textSelectColor;
	public boolean drawBorder;
	public String text;
	
	public BorderTextView(Context context,int round,int backgroundcolor,int shadow_blur,int dx,int dy,int color,String text,int textColor,int textSelectColor) {
		super(context);
		this.round = round;
		this.backgroundcolor = backgroundcolor;
		this.shadow_blur = shadow_blur;
		this.dx = dx;
		this.dy = dy;
		this.color = color;
		this.text = text;
		this.textColor = textColor;
		this.textSelectColor = textSelectColor;
		setEllipsize(TextUtils.TruncateAt.END);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		if(drawBorder){
			paint.setAntiAlias(true); 
			paint.setColor(backgroundcolor);
			paint.setShadowLayer(shadow_blur, dx, dy, color);
			// The pill is inset by a seventh of the width less 10 on each side and by a quarter of
			// the height; for example 140x40 with no offset gives 10,10 to 130,30 using integer
			// division.
			RectF rect = new RectF(getWidth()/7 - 10, getHeight()/4, getWidth()-dx-getWidth()/7 + 10, getHeight()-dy-getHeight()/4);
			canvas.drawRoundRect(rect, round, round, paint);	
		}
		paint.reset();
		paint.setAntiAlias(true); 
		paint.setColor(drawBorder ? textSelectColor : textColor);
		// The size comes from this dimension resource rather than from the TextView's own text
		// size.
		paint.setTextSize(getResources().getDimension(R.dimen.border_textsize)); //设置字体默认大小
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.create("", Typeface.BOLD));  
		Paint.FontMetrics fm = paint.getFontMetrics();
		
		// baseline that centers the text vertically
		float fontTotalHeight = fm.bottom - fm.top;   
		// fm.top is negative, so subtracting it moves the baseline down; for example height 40,
		// top -12, bottom 4 gives a total of 16 and a baseline of 12 + 12 = 24.
		float yBase = (getHeight() - fontTotalHeight) / 2 - fm.top;
		canvas.drawText(text, getWidth() / 2.0F, yBase, paint);   

		// The TextView's own content is drawn after the custom text, so it appears on top.
		super.onDraw(canvas);
	}
	

	public void changeStyle(int round,int backgroundcolor,int shadow_blur,int dx,int dy,int color,int textColor,int textSelectColor){
		this.round = round;
		this.backgroundcolor = backgroundcolor;
		this.shadow_blur = shadow_blur;
		this.dx = dx;
		this.dy = dy;
		this.color = color;
		this.textColor = textColor;
		this.textSelectColor = textSelectColor;
		
	}
	
	/**
	 * The flag controls both whether the pill is drawn and which of the two text colours is used.
	 */
	public void setDrawBorder(boolean draw){
		drawBorder = draw;
	}
}
