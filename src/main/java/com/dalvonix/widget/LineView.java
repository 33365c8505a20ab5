package com.dalvonix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A separator: a one-pixel line in the first colour with a one-pixel line in
 * the second colour under it, across the middle of the view.
 */
public class LineView extends View {
	private final Paint paint = new Paint();
	private int color;
	private int color2;

	public LineView(Context context) {
		super(context);
	}

	public void setStyle(int color, int color2) {
		this.color = color;
		this.color2 = color2;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int y = getHeight() / 2;
		paint.setColor(color);
		canvas.drawRect(0, y - 1, getWidth(), y, paint);
		paint.setColor(color2);
		canvas.drawRect(0, y, getWidth(), y + 1, paint);
	}
}
