package com.cq.dddh.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * 禁止休眠
 */
public class WakeLockUtil {
	private static PowerManager.WakeLock wakelock = null;

	/**
	 * 获取禁止休眠
	 * @param context
	 */
	@SuppressLint("Wakelock")
	public static void acquireWakeLock(Context context) {
		// Not reference-counted: the receivers and the heartbeat may each acquire it, and the one
		// releaseWakeLock at the end of the heartbeat's round releases it.
		if (wakelock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakelock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "HEMSService");
			wakelock.setReferenceCounted(false);
			if (wakelock != null)
				wakelock.acquire();
		} else {
			wakelock.acquire();
		}
	}

	/**
	 * 取消禁止休眠
	 * 注意：在需要取消禁止休眠的时候调用（如Activity和Service结束时）
	 */
	public static void releaseWakeLock() {
		if (wakelock != null) {
			wakelock.release();
			wakelock = null;
		}
	}
}
