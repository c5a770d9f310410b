/*
 * A LinearLayout that holds a ViewPager and a row of dots. setPages installs an adapter that
 * builds a fresh holder for each page, and rebuilds the dots if an indicator was set earlier.
 * setPageIndicator may also come first; it then makes no dots until setPages repeats it. Page
 * changes redraw the dots. Auto-turning is a Runnable posted on this view: startTurning posts it,
 * each run advances one page and reposts itself, and touches hold it off until the finger lifts.
 */
package com.cq.dddh.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cq.dddh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a pager of pages made by a CBViewHolderCreator's holders, one per data item, with a row of
 * page indicator dots, optional auto-turning (paused while touched) and a page transition effect.
 */
public class ConvenientBanner<T> extends LinearLayout {
	private final ViewPager viewPager;
	private final LinearLayout pointLayout;
	private final List<ImageView> points = new ArrayList<ImageView>();
	private CBViewHolderCreator<? extends Holder<T>> holderCreator;
	private List<T> datas = new ArrayList<T>();
	private int[] indicatorIds;
	private long turningTime;
	/**
	 * Changed only by startTurning and stopTurning. The turn task and the touch handling check it
	 * before reposting.
	 */
	private boolean canTurn;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			int count = datas.size();
			// Stops with fewer than two pages or after stopTurning. The % count wraps the last
			// page back to the first, so with 3 pages, page 2 goes to 0.
			if (canTurn && count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
				postDelayed(this, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_viewpager, this, true);
		viewPager = (ViewPager) findViewById(R.id.cbLoopViewPager);
		pointLayout = (LinearLayout) findViewById(R.id.loPageTurningPoint);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePoints(position);
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		// A null list becomes empty, so getCount and the dot loop still work. Any other list is
		// held by reference.
		this.datas = datas != null ? datas : new ArrayList<T>();
		viewPager.setAdapter(new BannerAdapter());
		if (indicatorIds != null) {
			// Rebuilding here gives one dot per item of the new data.
			setPageIndicator(indicatorIds);
		}
		return this;
	}

	/** ids[0]: dot of the other pages, ids[1]: dot of the current page. */
	public ConvenientBanner<T> setPageIndicator(int[] ids) {
		indicatorIds = ids;
		pointLayout.removeAllViews();
		points.clear();
		// One dot per item of the current datas; before setPages this is the empty initial list,
		// so no dots are made.
		for (int i = 0; i < datas.size(); i++) {
			ImageView point = new ImageView(getContext());
			point.setPadding(5, 0, 5, 0);
			pointLayout.addView(point);
			points.add(point);
		}
		// indicatorIds needs at least two entries once any dot exists.
		updatePoints(viewPager.getCurrentItem());
		return this;
	}

	private void updatePoints(int current) {
		for (int i = 0; i < points.size(); i++) {
			// Index 1 marks the current page and index 0 the rest, so page 2 of 4 gives 0, 0, 1,
			// 0.
			points.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
		}
	}

	/** Turns to the next page every time ms. */
	public ConvenientBanner<T> startTurning(long time) {
		turningTime = time;
		canTurn = true;
		// Removing first keeps a single pending task, so calling startTurning twice does not
		// double the speed.
		removeCallbacks(turnTask);
		postDelayed(turnTask, time);
		return this;
	}

	public void stopTurning() {
		canTurn = false;
		removeCallbacks(turnTask);
	}

	public boolean isTurning() {
		return canTurn;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Pressing cancels the pending turn. Lifting or a cancel restarts the full interval,
			// but only while turning is on. The event is then passed on as usual.
			removeCallbacks(turnTask);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && canTurn) {
			removeCallbacks(turnTask);
			postDelayed(turnTask, turningTime);
		}
		return super.dispatchTouchEvent(ev);
	}

	public ConvenientBanner<T> setPageTransformer(Transformer transformer) {
		// The boolean is ViewPager's reverseDrawingOrder. It is true for every effect except
		// ForegroundToBackgroundTransformer, which needs the next page drawn above the shrinking
		// current page.
		viewPager.setPageTransformer(transformer != Transformer.ForegroundToBackgroundTransformer,
				new PageEffect(transformer));
		return this;
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	/** A banner page: builds its view once, then shows one data item in it. */
	public interface Holder<T> {
		View createView(Context context);

		void updateUI(Context context, int position, T data);
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are never reused: each gets a new holder and view, and destroyItem removes it.
			// The returned view is the key that isViewFromObject compares.
			Holder<T> holder = holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.updateUI(getContext(), position, datas.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** Page transition effects; getClassName() gives the name valueOf accepts. */
	public enum Transformer {
		/**
		 * DefaultTransformer has no case below, so it keeps the reset values: a plain slide.
		 */
		DefaultTransformer, AccordionTransformer, BackgroundToForegroundTransformer, CubeInTransformer,
		CubeOutTransformer, DepthPageTransformer, FlipHorizontalTransformer, FlipVerticalTransformer,
		ForegroundToBackgroundTransformer, RotateDownTransformer, RotateUpTransformer, StackTransformer,
		ZoomInTransformer, ZoomOutTranformer;

		public String getClassName() {
			return name();
		}
	}

	private static class PageEffect implements ViewPager.PageTransformer {
		private final Transformer type;

		PageEffect(Transformer type) {
			this.type = type;
		}

		@Override
		public void transformPage(View page, float pos) {
			float w = page.getWidth(), h = page.getHeight(), a = Math.abs(pos), s;
			// Reset before every call, so properties from an earlier position or effect never
			// linger. Pages at |pos| 1 or more stay reset.
			page.setRotation(0);
			page.setRotationX(0);
			page.setRotationY(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setPivotX(w / 2);
			page.setPivotY(h / 2);
			page.setTranslationX(0);
			page.setAlpha(1);
			if (a >= 1) {
				return;
			}
			switch (type) {
			case AccordionTransformer:
				// The left page squeezes toward its left edge and the right page toward its right
				// edge; pos -0.25 gives 75% width.
				page.setPivotX(pos < 0 ? 0 : w);
				page.setScaleX(1 - a);
				break;
			case BackgroundToForegroundTransformer: // the next page grows from behind
				if (pos > 0) {
					// translationX -w*pos cancels the pager's slide, so the incoming page stays in
					// place and grows. At pos 0.5 its scale is 1 - 0.25 = 0.75.
					page.setTranslationX(-w * pos);
					page.setScaleX(1 - pos / 2);
					page.setScaleY(1 - pos / 2);
				}
				break;
			case ForegroundToBackgroundTransformer: // the current page shrinks behind the next
				if (pos < 0) {
					// Mirror of the case above for the outgoing page: at pos -0.5 it is held in
					// place at scale 0.75.
					page.setTranslationX(-w * pos);
					page.setScaleX(1 + pos / 2);
					page.setScaleY(1 + pos / 2);
				}
				break;
			case CubeInTransformer:
				// The pivot sits on the edge that touches the other page; at pos 0.5 the right
				// page is turned -45 degrees about its left edge.
				page.setPivotX(pos > 0 ? 0 : w);
				page.setRotationY(-90 * pos);
				break;
			case CubeOutTransformer:
				page.setPivotX(pos < 0 ? w : 0);
				page.setRotationY(90 * pos);
				break;
			case DepthPageTransformer:
				if (pos > 0) {
					// At pos 0.5 the alpha is 0.5 and the scale 0.875, and the page is held in
					// place. The outgoing page (pos < 0) slides normally.
					s = 0.75f + 0.25f * (1 - a);
					page.setAlpha(1 - pos);
					page.setTranslationX(-w * pos);
					page.setScaleX(s);
					page.setScaleY(s);
				}
				break;
			case FlipHorizontalTransformer:
				page.setTranslationX(-w * pos);
				page.setRotationY(180 * pos);
				// A page is hidden once it has turned more than halfway, so only the side facing
				// the viewer shows; pos 0.6 gives 108 degrees and alpha 0.
				page.setAlpha(a < 0.5f ? 1 : 0);
				break;
			case FlipVerticalTransformer:
				page.setTranslationX(-w * pos);
				page.setRotationX(-180 * pos);
				page.setAlpha(a < 0.5f ? 1 : 0);
				break;
			case RotateDownTransformer:
				page.setPivotY(h);
				// Rotates about the bottom edge, reaching 18.75 degrees at pos 1; the case below
				// rotates about the top edge instead.
				page.setRotation(18.75f * pos);
				break;
			case RotateUpTransformer:
				page.setPivotY(0);
				page.setRotation(-15f * pos);
				break;
			case StackTransformer:
				// The left page slides normally while the right page is held in place, so the
				// current page slides off to reveal it.
				page.setTranslationX(pos < 0 ? 0 : -w * pos);
				break;
			case ZoomInTransformer:
				// At pos 0.5 the page is half size.
				page.setScaleX(1 - a);
				page.setScaleY(1 - a);
				break;
			case ZoomOutTranformer:
				// At pos -0.5 the page is 1.5 times its size and half transparent.
				page.setScaleX(1 + a);
				page.setScaleY(1 + a);
				page.setAlpha(1 - a);
				break;
			default:
				break;
			}
		}
	}
}
