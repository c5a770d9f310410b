/*
 * Prefixes every tag with DDDH and forwards debug and error messages to Log while isDebug is set;
 * otherwise returns 0.
 */
package com.cq.dddh.util;

import android.util.Log;

public class LogHelper {
	private static final String TAG = "DDDH";
	private static boolean isDebug= true;
	
	public static int d(String subTAG,String msg) {
		if(isDebug)
			return Log.d(TAG + "." + subTAG, msg);
		return 0;
	}
	
	public static int e(String subTAG,String msg) {
		if(isDebug)
			return Log.e(TAG + "." + subTAG, msg);
		return 0;
	}
	
	
}
