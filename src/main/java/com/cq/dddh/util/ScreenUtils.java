/*
 * Gives screen measures from two sources. Width and height come from the default display's metrics
 * via WindowManager. Density and status-bar height come from the context's resources, and dip2px
 * builds on the density.
 */
package com.cq.dddh.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

	private static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/** 屏幕密度(dp到px的倍数) */
	public static float getScreenScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 状态栏高度(px)，取不到时为0 */
	public static int getStatusHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The dimension is looked up by name in the platform's own resources; an id of 0 means it
		// was not found.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest px for non-negative values: 7 dp at
		// density 1.5 is 10.5, plus 0.5 gives 11 px.
		return (int) (dpValue * getScreenScale(context) + 0.5f);
	}
}
