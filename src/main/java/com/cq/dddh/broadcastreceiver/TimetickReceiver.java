/*
 * Counts time broadcasts in a static counter and forwards every fifth one to AlarmReceiver.
 */
package com.cq.dddh.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimetickReceiver extends BroadcastReceiver
{
    /**
     * Starts at 1, so the 5th, 10th and 15th broadcasts trigger.
     */
    private static int i=1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 每收到5次时间广播，触发一次AlarmReceiver
        if(i%5==0)
        {
            Intent i=new Intent(context,AlarmReceiver.class);
            context.sendBroadcast(i);
        }
        i++;
    }
}
