/*
 * Starts HeartBeatServer for any broadcast it receives, because the intent's action is never
 * checked before the service is started.
 */
package com.cq.dddh.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cq.dddh.service.HeartBeatServer;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i = new Intent(context, HeartBeatServer.class);
        context.startService(i);
    }
}
