package com.cq.dddh.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cq.dddh.service.HeartBeatServer;
import com.cq.dddh.util.LogHelper;

/**
 * Screen on/off and unlock are only delivered to receivers registered at runtime. Each one
 * starts HeartBeatServer again, like AlarmReceiver, so the heartbeat goes on while the phone sleeps.
 */
public class ScreenRecerver extends BroadcastReceiver {
    private static final String TAG = "ScreenRecerver";
    private static Context registeredOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG, intent.getAction());
        context.startService(new Intent(context, HeartBeatServer.class));
    }

    /** Registers once per application, on the application context so it outlives the service. */
    public void registerScreenActionReceiver(Context context) {
        Context app = context.getApplicationContext();
        if (registeredOn == app) {
            return;
        }
        registeredOn = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        app.registerReceiver(this, filter);
    }
}
