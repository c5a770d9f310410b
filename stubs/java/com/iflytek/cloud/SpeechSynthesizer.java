// Stand-in for iFlytek's SpeechSynthesizer (com.iflytek.cloud): text to speech. The speaker is a device here: a text
// is spoken at once (kept in `spoken` for tests) and the listener is told it began and completed.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    /** Every text spoken, for tests. */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> params = new HashMap<String, String>();

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (synthesizer == null) synthesizer = new SpeechSynthesizer();
        if (listener != null) listener.onInit(ErrorCode.SUCCESS);
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        spoken.add(text);
        if (listener != null) {
            int n = text == null ? 0 : text.length();
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, n, null);
            listener.onSpeakProgress(100, 0, n);
            listener.onCompleted(null);
        }
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
    }

    public boolean isSpeaking() {
        return false;
    }

    public boolean destroy() {
        synchronized (SpeechSynthesizer.class) {
            synthesizer = null;
        }
        return true;
    }
}
