/*
 * A LinearLayout that paints a rounded background with a shadow behind its children; the corner
 * radius, fill colour, shadow blur, offset and shadow colour are fixed in the constructor.
 */
package com.dalvonix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

public class BorderLinearLayout extends LinearLayout {

	int round = 6; 
	Paint paint = new Paint(); 
	int backgroundcolor;
	int shadow_blur;
	int dx;
	int dy;
	int color;
	
	
	public BorderLinearLayout(Context context,int round,int backgroundcolor,int shadow_blur,int dx,int dy,int color) {
		super(context);
		paint.setAntiAlias(true);
		this.round = round;
		
		this.backgroundcolor = backgroundcolor;
		this.shadow_blur = shadow_blur;
		this.dx = dx;
		this.dy = dy;
		this.color = color;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		paint.setColor(backgroundcolor);
		paint.setShadowLayer(shadow_blur, dx, dy, color);
		// Drawn before super.dispatchDraw so the children appear on top; the rect is inset 1px and
		// shrunk by dx and dy to leave room for the offset shadow, for example width 200 with dx 4
		// gives a right edge of 195.
		RectF rect = new RectF(1, 1, getWidth()-dx-1, getHeight()-dy-1);
		canvas.drawRoundRect(rect, round, round, paint); 
		super.dispatchDraw(canvas);
	}

}
