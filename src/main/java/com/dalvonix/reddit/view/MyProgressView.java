/*
 * Custom view that draws a centred icon covered by a translucent white rounded box whose height
 * shrinks as progress rises, or, after a failure, a centred failure bitmap or text. Callers switch
 * modes through the setters: setProgressNum returns to progress mode and the load-fail bitmap
 * setters enter failure mode. Every setter calls invalidate so that onDraw repaints from the
 * shared fields.
 */
package com.dalvonix.reddit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;

public class MyProgressView extends View {
  private Context context;
  private Paint paint;
  private Bitmap bm_finish;
  private Paint paint2;
  private int progressNum = 0;
  private int left;
  private int top;
  private Bitmap bm_loadFail;
  /**
   * Chooses which branch onDraw paints; setProgressNum clears it and both bitmap failure setters
   * set it.
   */
  private boolean isFailed = false;
  private String text;
  private DalvonixApp app;

  public MyProgressView(Context context) {
    super(context);
    initView(context);
  }

  public MyProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    app = (DalvonixApp) context.getApplicationContext();
    setBackgroundColor(0);
    bm_finish = BitmapFactory.decodeResource(context.getResources(),
        R.drawable.icon);
    paint = new Paint();
    // Alpha 150 applies to every bitmap and text drawn with this paint, so both modes render
    // partly transparent.
    paint.setAlpha(150);

    paint2 = new Paint();
    paint2.setColor(Color.WHITE);
    paint2.setAlpha(200);
  }

  public void setProgressNum(int n) {
    progressNum = n;
    isFailed = false;
    invalidate();
  }

  public void setBitmapForLoadFail(Bitmap bitmap) {
    bm_loadFail = bitmap;
    isFailed = true;
    invalidate();
  }

  public void setBitmapForLoadFailDefault() {
    if ("cn".equals(app.getClientLang())) {
      bm_loadFail = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.failed_cn);
    } else {
      bm_loadFail = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.failed_en);
    }
    isFailed = true;
    invalidate();
  }

  /**
   * Does not enter failure mode; the text appears only once isFailed is set and no failure bitmap
   * is present.
   */
  public void setTextForLoadFail(String txt) {
    text = txt;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (isFailed) {
      if (bm_loadFail != null) {
        left = getWidth() / 2 - bm_loadFail.getWidth() / 2;
        top = getHeight() / 2 - bm_loadFail.getHeight() / 2;
        canvas.drawBitmap(bm_loadFail, left, top, paint);
      } else if (text != null) {
        left = getWidth() / 2;
        top = getHeight() / 2;
        canvas.drawText(text, left, top, paint);
      }
    } else {
      left = getWidth() / 2 - bm_finish.getWidth() / 2;
      top = getHeight() / 2 - bm_finish.getHeight() / 2;
      // Height of the icon left uncovered: with an 80px icon at progress 25, cha is 20, so the
      // white box covers the top 60px and the bottom 20px shows through; at 100 the box has zero
      // height.
      int cha = bm_finish.getHeight() * progressNum / 100;
      Rect src = new Rect(left, top, left + bm_finish.getWidth(), top
          + bm_finish.getHeight() - cha);
      RectF rectF = new RectF(src);
      canvas.drawBitmap(bm_finish, left, top, paint);
      canvas.drawRoundRect(rectF, 5, 5, paint2);
    }
  }
}
