/*
 * Shows its drawable fitted and centred through an image matrix, then lets a pinch or double tap
 * zoom it between 1x and 3x of that fit and a one-finger drag move it. Every change goes through
 * one shared Matrix plus the scale field, which records zoom relative to the fit. Each zoom or
 * drag ends in fixTranslation, which re-centres or clamps the mapped image rect. A new drawable or
 * view size resets the image to the fit. canScrollHorizontally reports whether the zoomed image
 * still extends past an edge, so an enclosing pager can leave the drag to the image.
 */
package com.cq.dddh.widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets the user zoom it (pinch, double tap) and drag it.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix matrix = new Matrix();
	/**
	 * Last touch point of the current drag; NaN means the next move only records a position and
	 * does not translate.
	 */
	private final PointF last = new PointF();
	/** Zoom relative to the fitted image; 1 = fitted. */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					// A zoomed image returns to the fit; a fitted one doubles about the tapped
					// point.
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// onTouchEvent consumes every event, so a confirmed single tap is turned into a
				// click here for click listeners.
				return performClick();
			}
		});
	}

	public float getCurrentZoom() {
		return scale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		scale = 1f;
		// matrix is still null while ImageView's constructor calls setImageDrawable, because field
		// initialisers run after super(). scale is reset before this early return either way.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 1080x1920 view and an 800x600 drawable give s = min(1.35, 3.2) = 1.35, so the
		// image is 1080x810 and is moved down by (1920-810)/2 = 555.
		float s = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float fx, float fy) {
		float ns = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		// The applied factor is recomputed from the clamped scale. For example, scale 2.5 with a
		// pinch factor of 2 clamps to 3, so only 1.2 is posted.
		factor = ns / scale;
		scale = ns;
		matrix.postScale(factor, factor, fx, fy);
		fixTranslation();
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	/** Centres the image where it is smaller than the view, else keeps its edges outside the view. */
	private void fixTranslation() {
		RectF r = imageRect();
		float dx = offset(r.left, r.right, getWidth()), dy = offset(r.top, r.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, float size) {
		// Example in a 1080 view: an image spanning -50..1000 is narrower, so it shifts by
		// (1080-1050)/2+50 = 65 and spans 15..1065.
		if (end - start <= size) return (size - (end - start)) / 2 - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (scale <= 1f) return false;
		RectF r = imageRect();
		// The 1px slack absorbs float rounding once an edge has been clamped flush. A negative
		// direction asks whether part of the image lies past the left edge.
		return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only while zoomed and not pinching. last is updated either way, so the next
			// delta starts from this event.
			if (!scaleDetector.isInProgress() && scale > 1f && !Float.isNaN(last.x)) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			last.set(Float.NaN, Float.NaN); // the next move starts a new drag
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}
