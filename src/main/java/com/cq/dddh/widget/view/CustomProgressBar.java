/*
 * Rounded horizontal bar. It draws a gray track over the full size, then a theme-coloured fill
 * whose width is progress/max of the view width. update clamps the progress to 0..max, and setMax
 * keeps max at least 1, so the division in onDraw never divides by zero.
 */
package com.cq.dddh.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cq.dddh.R;

/**
 * Horizontal rounded progress bar: the part progress/max is filled in the theme colour.
 */
public class CustomProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int max = 100;
	private int progress;

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
		progress = a.getInt(R.styleable.CustomProgressBar_currentProgress, 0);
		a.recycle();
	}

	public void setMax(int max) {
		this.max = max > 0 ? max : 1;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	/** Sets the progress (clamped to 0..max) and redraws. */
	public void update(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of half the height gives both ends full semicircles.
		float radius = getHeight() / 2f;
		paint.setColor(getResources().getColor(R.color.bg_gray));
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(getResources().getColor(R.color.theme_color));
		// For example, a width of 300 with progress 40 of 100 fills 120 px, and the same rectangle
		// is reused with only its right edge changed.
		rect.right = getWidth() * (float) progress / max;
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
