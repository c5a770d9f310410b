package com.cq.dddh.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cq.dddh.widget.MarqueeTextView;

/**
 * Single-line TextView that keeps scrolling (marquee) without holding the focus.
 */
public class MyMarqueeTextView extends MarqueeTextView {

	public MyMarqueeTextView(Context context) {
		this(context, null);
	}

	public MyMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
