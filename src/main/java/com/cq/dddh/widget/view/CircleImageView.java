/*
 * ImageView whose drawable is scaled to cover a circle, centred and cropped, then drawn through a
 * BitmapShader. An optional ring of border_width and border_color is stroked on top. With
 * border_overlay the image fills the whole circle under the ring; otherwise it shrinks inside it.
 */
package com.cq.dddh.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cq.dddh.R;

/**
 * ImageView drawing its image centre-cropped into a circle, with an optional ring (border_width,
 * border_color; border_overlay draws the ring over the image instead of around it).
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private int borderWidth;
	private boolean borderOverlay;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Returns null when there is no drawable or the view has no size yet; only the ring is
		// drawn then.
		Bitmap bitmap = toBitmap(getDrawable());
		float cx = getWidth() / 2f, cy = getHeight() / 2f, outer = Math.min(cx, cy);
		if (bitmap != null) {
			float r = borderOverlay ? outer : outer - borderWidth;
			// The larger of the two scales covers the diameter, like centre-crop. For example, a
			// view of 200x200 with a border of 10 gives r = 90, and a 300x600 bitmap then gives s
			// = max(0.6, 0.3) = 0.6, a 180x360 image translated by (10, -80).
			float s = Math.max(2 * r / bitmap.getWidth(), 2 * r / bitmap.getHeight());
			shaderMatrix.setScale(s, s);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * s / 2, cy - bitmap.getHeight() * s / 2);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, r, bitmapPaint);
		}
		if (borderWidth > 0) {
			// The stroke is centred on its path, so a radius of outer - width/2 puts its outer
			// edge on the view's inscribed circle.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable d) {
		if (d == null || getWidth() == 0 || getHeight() == 0) return null;
		if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
		// Drawables with no intrinsic size, which report -1, are rasterised at the view's size.
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}
}
