/*
 * Loads the native library "monitor" and exposes one native call that takes an order id. When the
 * native side calls ndkNotify, the class wakes the device and starts the heartbeat service.
 */
package com.cq.dddh.jni;

import android.content.Context;
import android.content.Intent;

import com.cq.dddh.service.HeartBeatServer;
import com.cq.dddh.util.WakeLockUtil;

public class JNIUtilsMonitor {

	static {
		System.loadLibrary("monitor");
	}

	public static Context context;

	// 原生层回调：唤醒并启动心跳服务
	public static synchronized void ndkNotify() {

		// context must be assigned before the native callback fires, because both the wake lock
		// and startService use it.
		WakeLockUtil.acquireWakeLock(context);
		Intent i = new Intent(context, HeartBeatServer.class);
		context.startService(i);

	}

	public native int monitor(String orderId);
}
