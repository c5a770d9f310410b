/*
 * Horizontally scrolling row of tab views tied to a ViewPager. The pager's scroll callbacks update
 * currentPosition and currentOffset, which both scrollToTab and onDraw read. scrollToTab keeps the
 * active tab centred, and onDraw slides the indicator drawable between two tabs. A page change
 * marks the chosen tab as selected. Without a pager, or with disableViewPager, a tap only selects
 * its tab.
 */
package com.cq.dddh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cq.dddh.R;

/**
 * Row of tab views for a ViewPager. The current tab is selected (setSelected) and the slidingBlock
 * drawable follows the pager under the tabs. allowWidthFull spreads the tabs over the whole width;
 * disableViewPager keeps a tab tap from turning the pager (the tab is only selected).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsLayout;
	private Drawable slidingBlock;
	private boolean allowWidthFull;
	private boolean disableViewPager;
	private ViewPager viewPager;
	private int currentPosition;
	/**
	 * Fraction 0..1 of the way from currentPosition to the next tab; selectTab resets it to 0.
	 */
	private float currentOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		slidingBlock = a.getDrawable(R.styleable.PagerSlidingTabStrip_slidingBlock);
		allowWidthFull = a.getBoolean(R.styleable.PagerSlidingTabStrip_allowWidthFull, false);
		disableViewPager = a.getBoolean(R.styleable.PagerSlidingTabStrip_disableViewPager, false);
		a.recycle();
		setHorizontalScrollBarEnabled(false);
		// Along with the weight of 1 given in addTab, this stretches the row to the view width and
		// shares the leftover space among the tabs.
		setFillViewport(allowWidthFull);
		// A ViewGroup skips onDraw unless this is cleared, so the sliding block would never be
		// drawn.
		setWillNotDraw(false);
		tabsLayout = new LinearLayout(context);
		tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addTab(View tab) {
		// The tab's index is its position when added, so tabs must be added in page order.
		final int index = tabsLayout.getChildCount();
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null && !disableViewPager) {
					// The pager then calls onPageSelected, which selects the tab, so selectTab is
					// not called here.
					viewPager.setCurrentItem(index);
				} else {
					selectTab(index);
				}
			}
		});
		tab.setSelected(index == currentPosition);
		tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, allowWidthFull ? 1 : 0));
	}

	/**
	 * pager must not be null. The tab matching the pager's current item is selected at once.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// Stores the live drag state so the centring scroll and the indicator follow the
				// finger between pages.
				currentPosition = position;
				currentOffset = offset;
				scrollToTab();
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		currentPosition = position;
		currentOffset = 0;
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			tabsLayout.getChildAt(i).setSelected(i == position);
		}
		scrollToTab();
		invalidate();
	}

	private void scrollToTab() {
		View tab = tabsLayout.getChildAt(currentPosition);
		if (tab != null) {
			// Centres the tab, moved by the drag fraction. For example, a tab at left 300 with
			// width 100, offset 0.5 and a view width of 500 gives 300 + 50 - 200 = 150.
			// HorizontalScrollView clamps the result to the scroll range.
			scrollTo((int) (tab.getLeft() + currentOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsLayout.getChildAt(currentPosition);
		if (slidingBlock == null || tab == null) {
			return;
		}
		// Tab coordinates are relative to tabsLayout, so tabsLayout.getLeft() is added below.
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabsLayout.getChildAt(currentPosition + 1);
		if (currentOffset > 0 && next != null) {
			// Interpolates both edges toward the next tab. For example, a current tab at 0..100, a
			// next tab at 100..220 and an offset of 0.25 give 25..130.
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		slidingBlock.setBounds((int) left + tabsLayout.getLeft(), 0, (int) right + tabsLayout.getLeft(), getHeight());
		// Drawn in onDraw, before the children, so the block sits behind the tabs and spans the
		// full height.
		slidingBlock.draw(canvas);
	}
}
