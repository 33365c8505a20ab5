/*
 * Switches between the view's normal scale type and its own matrix. The first pinch copies the
 * matrix ImageView computed for the fit type, records its scale as fitScale and turns on MATRIX
 * mode. Later pinches and one-finger drags change that matrix, and fitInView keeps the picture
 * from leaving a gap. Shrinking back to fitScale, or setting a new drawable, restores fitType.
 * canScrollHorizontally tells a parent pager whether a swipe should move the picture or turn the
 * page.
 */
package com.dalvonix.zoomimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture zooms with two fingers and moves with one while
 * zoomed. Unzoomed it shows the picture in the scale type it was given; a new
 * picture starts unzoomed.
 */
public class ImageZoomView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch storage reused on every gesture; after mapBounds, bounds holds the picture's
	 * rectangle in view coordinates.
	 */
	private final float[] values = new float[9];
	private final RectF bounds = new RectF();
	private final ScaleGestureDetector scaleDetector;
	private ScaleType fitType;
	/**
	 * Scale of the fitted picture; zoom stays between this value and four times it.
	 */
	private float fitScale;
	private float lastX;
	private float lastY;

	public ImageZoomView(Context context) {
		super(context);
		fitType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// MATRIX is never recorded, so the type to return to stays a fitting one.
		if (scaleType != ScaleType.MATRIX) {
			fitType = scaleType;
		}
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (getScaleType() == ScaleType.MATRIX) {
			super.setScaleType(fitType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable d = getDrawable();
		// Drawables without a size cannot be zoomed, and returning false lets touches pass to the
		// parent.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on dragging with the finger that stays
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_MOVE:
			// Position is tracked even when unzoomed, so the first drag after a pinch does not
			// jump.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				if (getScaleType() == ScaleType.MATRIX) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					fitInView();
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		}
		return true;
	}

	/** A zoomed picture can still move the way a page swipe would go until its edge is in view. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
			return false;
		}
		mapBounds();
		return direction < 0 ? bounds.left < -1 : bounds.right > getWidth() + 1;
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			fitScale = scaleOf(matrix);
			super.setScaleType(ScaleType.MATRIX);
		}
		float scale = scaleOf(matrix);
		// With fitScale 0.5, scale 1.8 and factor 1.5, the result 2.7 is clamped to 2.0.
		float newScale = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
		if (newScale <= fitScale) {
			super.setScaleType(fitType);
			return;
		}
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		fitInView();
		setImageMatrix(matrix);
	}

	private float scaleOf(Matrix m) {
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void mapBounds() {
		Drawable d = getDrawable();
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds);
	}

	/** Moves the picture so that it covers the view, or is centred where it is smaller. */
	private void fitInView() {
		mapBounds();
		matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
				shift(bounds.top, bounds.bottom, getHeight()));
	}

	/**
	 * A picture 60 wide at 10..70 in a view 100 wide shifts by 10 to sit at 20..80, while one at
	 * 20..220 shifts by -20 so its left edge meets the view's.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
