/*
 * Checks whether a process named packageName appears in the running-process list the system
 * returns; a null list counts as not running.
 */
package com.cq.dddh.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;

public class SystemUtils {
	/**
	 * 判断应用进程是否在运行
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		if (processInfos == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// Process names are compared exactly with packageName, which must not be null.
			if (packageName.equals(info.processName))
				return true;
		}
		return false;
	}
}
