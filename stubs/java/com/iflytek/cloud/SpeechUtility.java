// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud): the speech engine's set-up; speech is a device here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }
}
