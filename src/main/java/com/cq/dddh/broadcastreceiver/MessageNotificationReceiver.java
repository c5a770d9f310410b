/*
 * Brings the app forward when a message broadcast arrives. It sets the push flag, then fires the
 * package's launch intent if SystemUtils finds the process not running or if
 * MainTabsActivity.appIsRun is false. Otherwise it sets MainTab03's refresh flag and reopens
 * MainTabsActivity.
 */
package com.cq.dddh.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cq.dddh.ui.MainTab03;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.SystemUtils;

public class MessageNotificationReceiver extends BroadcastReceiver
{

    private final String TAG="MessageNotificationReceiver";
    private final String packageName="com.cq.dddh";
    /**
     * Public static flag that is set on every broadcast; nothing here resets it, so it stays true
     * for the rest of the process.
     */
    public static boolean isMessagePush=false;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.d(TAG, "收到了消息");
        isMessagePush=true;
        if(!SystemUtils.isAppAlive(context, packageName))
        {
            LogHelper.d(TAG,"ActivityManager检查到app没有在跑，所以先启动app");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK is required because a receiver's context is not an Activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
        else
        {
            if(MainTabsActivity.appIsRun==false)
            {
                LogHelper.d(TAG,"app自我验证，检查到app没有在跑，所以先启动app");
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
            }
            else
            {
                // Set before the activity is started, so it is already true by the time
                // MainTabsActivity comes forward.
                MainTab03.MessageRefresh=true;
                Intent intent2=new Intent(context,MainTabsActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }
        }
    }
}
