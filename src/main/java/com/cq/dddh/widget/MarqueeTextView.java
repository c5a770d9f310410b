/*
 * Single-line TextView that scrolls its text in an endless marquee even when it lacks focus.
 */
package com.cq.dddh.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView that keeps scrolling (marquee) without holding the focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 asks TextView to repeat the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs its marquee only for a focused view, so always reporting focus keeps the
		// text scrolling.
		return true;
	}
}
