// Stand-in for Alipay's PayTask (com.alipay.sdk.app): Alipay can't be had here, so pay() answers the result string of a
// user cancel (resultStatus 6001), unless a test called setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    private static String answer = CANCELLED;
    /** The last order string paid, for tests. */
    public static volatile String lastPayInfo;

    /** Tests only: the result string pay() answers from now on (null: cancelled). */
    public static void setAnswer(String result) {
        answer = result == null ? CANCELLED : result;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        lastPayInfo = payInfo;
        return answer;
    }
}
