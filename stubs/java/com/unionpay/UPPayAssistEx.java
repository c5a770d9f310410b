// Stand-in for UnionPay's UPPayAssistEx (com.unionpay): the UnionPay payment control can't be had here, so startPay
// answers the calling Activity's onActivityResult (posted on the main looper) with extra "pay_result" = "cancel",
// unless a test called setAnswer ("success", "fail").
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    private static String answer = "cancel";
    /** The last trade number and mode paid, for tests. */
    public static volatile String lastTn, lastMode;

    /** Tests only: the pay_result answered from now on (null: cancel). */
    public static void setAnswer(String payResult) {
        answer = payResult == null ? "cancel" : payResult;
    }

    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        lastMode = mode;
        final Intent data = new Intent().putExtra("pay_result", answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, 10, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return 0;
    }
}
