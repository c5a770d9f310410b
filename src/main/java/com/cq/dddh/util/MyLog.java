/*
 * Wraps only the info level, passing the caller's tag and message to android.util.Log.
 */
package com.cq.dddh.util;

import android.util.Log;

/**
 * 日志开关，isDebug为false时不输出
 */
public class MyLog {
	private static boolean isDebug = true;

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}
}
