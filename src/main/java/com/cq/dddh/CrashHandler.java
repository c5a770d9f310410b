/*
 * A process-wide singleton that, once init has run, is the default handler for uncaught exceptions
 * and keeps the handler it replaced. On a crash it logs the thread name, the app version and the
 * stack trace. It then forwards the same thread and exception to that earlier handler, so the
 * platform's usual crash handling still runs.
 */
package com.cq.dddh;

import android.content.Context;
import android.util.Log;

/**
 * Logs any exception no one caught, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // The identity check stops a second init from storing this object as its own predecessor,
        // which would make uncaughtException call itself with no end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + thread.getName() + " (version " + Appation.getVersion(context) + ")", ex);
        // When no handler was installed before init, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
