/*
 * Vertical index bar holding the letters A to Z and #. Each letter gets an equal share of the
 * height. A touch maps its y position to a letter and reports it to the listener only when the
 * letter changes. While the finger is down, the bar shows that letter in the optional textDialog,
 * highlights it in white and tints the bar. Lifting or cancelling the touch clears all three.
 */
package com.cq.dddh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cq.dddh.R;

/**
 * Vertical A-Z (and #) index bar. Touching or sliding over it reports the letter under the finger
 * and shows it in the text dialog while the finger is down.
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index of the highlighted letter; -1 means no finger is down.
	 */
	private int choose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextDialog(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		// Text fills 80% of the smaller of the cell height and the bar width, so the letters fit
		// in both directions.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.WHITE : getResources().getColor(R.color.side_bar_color));
			// ascent is negative, so subtracting half of ascent plus descent from the cell centre
			// centres each glyph vertically.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// For example, a height of 540 gives cells of 20 px, so y = 45 maps to 45 / 540 * 27 =
		// 2.25, which truncates to 2, or "C". A y outside the bar can give an index out of range,
		// and the check below skips it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		// Ending the gesture clears the highlight and tint and hides the dialog.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Translucent black tint shown while the finger is on the bar.
			setBackgroundColor(0x40000000);
			// Sliding within one letter's cell does not call the listener again.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChange(LETTERS[index]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChange(String s);
	}
}
