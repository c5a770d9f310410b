/*
 * Shows every adapter item as a child in one left-to-right row, moved by a single offset, scrollX,
 * that stays within 0..maxX after each layout. Drags add to scrollX directly and flings hand it to
 * a Scroller; both only request a layout. onLayout then rebuilds all children from the adapter,
 * measures them, works out maxX and places them shifted left by scrollX. Every touch goes to the
 * children first and then to the GestureDetector, which also maps taps and long presses to the
 * child under the finger. The data-set observer lays out again on change and resets the scroll on
 * invalidation.
 */
package com.cq.dddh.HorizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * AdapterView laying its items out in one horizontal row, scrolled and flung by drags, with item
 * click and long click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the row is shifted left; drags can push it out of range between layouts, and onLayout
	 * clamps it.
	 */
	private int scrollX;
	private int maxX;
	private final Scroller scroller;
	private final GestureDetector gesture;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			scrollX = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling on touch down lets a finger catch a moving row;
				// returning true makes the detector go on to report scroll, fling and tap for this
				// gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the previous x minus the current x, so it is positive when the finger
				// moves left; scrollX then grows and the content follows the finger.
				scrollX += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// vx is negated because a leftward fling has negative velocity but must raise
				// scrollX; the scroller keeps its position within 0..maxX, and onLayout reads it
				// on each pass.
				scroller.fling(scrollX, 0, (int) -vx, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The child index is the adapter position, because onLayout adds exactly one child
				// per item, starting at position 0.
				int i = childAt(e);
				if (i >= 0) {
					performItemClick(getChildAt(i), i, adapter.getItemId(i));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = childAt(e);
				if (i >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(i), i,
							adapter.getItemId(i));
				}
			}
		});
	}

	/** Index of the child (= adapter position) under the event, or -1. */
	private int childAt(MotionEvent e) {
		Rect r = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(r);
			if (r.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its data changes from re-laying out this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollX = 0;
		// Children from the old adapter are dropped here, so onLayout never hands them to the new
		// adapter as convertViews.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the parent does not fix the height, it is taken from item 0 alone, measured with no
		// limit, plus the vertical padding; the other items' heights are not considered.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View first = adapter.getView(0, null, this);
			first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			setMeasuredDimension(getMeasuredWidth(), first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		}
	}

	/** Lays out every item from the left, shifted by the scroll position. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			removeAllViewsInLayout();
			return;
		}
		// A running fling is stepped here and its x is adopted before the children are placed.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
		}
		// The current children are saved by index and detached, so position i gets its own old
		// view back as the convertView in getView.
		int old = getChildCount();
		View[] recycled = new View[old];
		for (int i = 0; i < old; i++) {
			recycled[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, i < old ? recycled[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// A pixel size in the LayoutParams is used exactly. Otherwise the width is
			// unspecified, so the child takes its natural width, and the height is capped at the
			// inner height: exactly for MATCH_PARENT, at most for WRAP_CONTENT.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
									? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
			x += child.getMeasuredWidth();
		}
		// For example, items 900 wide with no padding in a 480-wide view give maxX 420; content
		// narrower than the view gives 0, so there is no scroll.
		maxX = Math.max(0, x + getPaddingRight() - (right - left));
		scrollX = Math.max(0, Math.min(scrollX, maxX));
		// Second pass: for example, with left padding 10 and scrollX 100, the first child starts
		// at -90.
		x = getPaddingLeft() - scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// While a fling is still running, a later layout is posted, so onLayout keeps stepping the
		// scroller frame by frame until it finishes.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so the children still get their own touches; the detector sees every
		// event, and returning true if either handled it keeps this view receiving the gesture.
		boolean handled = super.dispatchTouchEvent(ev);
		return gesture.onTouchEvent(ev) || handled;
	}
}
