/*
 * Restarts HeartBeatServer on each alarm broadcast, first taking a wake lock through WakeLockUtil
 * so the device stays awake while the service starts.
 */
package com.cq.dddh.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cq.dddh.service.HeartBeatServer;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.WakeLockUtil;

public class AlarmReceiver extends BroadcastReceiver
{
    private final String TAG="AlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.d(TAG,"与心跳服务配合，做出后台永久沉睡的循环");

        WakeLockUtil.acquireWakeLock(context); //获取电源锁

        Intent i = new Intent(context, HeartBeatServer.class);
        context.startService(i);
    }
}
