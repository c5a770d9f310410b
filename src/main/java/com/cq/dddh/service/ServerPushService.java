/*
 * On each start command, passes the absolute path of an app-named directory under external storage
 * to a native monitor created in onCreate. MessageThread is a loop that wakes every 10 seconds,
 * checks getServerMessage and, on "yes", rebuilds the stored notification with the shared pending
 * intent and posts it under a rising id.
 */
package com.cq.dddh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.cq.dddh.jni.JNIUtilsMonitor;

/**
 * 推送服务，启动时通过JNI监控外部存储下的应用目录
 * 
 */
public class ServerPushService extends Service {

	/**
	 * Static, so each onCreate replaces the instance held for the process.
	 */
	private static JNIUtilsMonitor jniUtilsMonitor;

	/* 监听消息时使用的参数 */
	private MessageThread messageThread = null; // 负责监听消息的线程(Thread)对象
	private Intent messageIntent = null; // Intent对象
	private PendingIntent messagePendingIntent = null; // PendingIntent对象
	private int messageNotificationID = 1000; // 消息的ID(每次收到消息时该值加1)
	private Notification messageNotification = null; // Notification对象
	private NotificationManager messageNotificationManager = null; // NotificationManager对象

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		jniUtilsMonitor = new JNIUtilsMonitor();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start command, so repeated starts pass the same path to the monitor again.
		jniUtilsMonitor.monitor(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/com.cq.dddh");
		return super.onStartCommand(intent, flags, startId);
	}

	// 判断是否收到消息，目前总是返回yes
	public String getServerMessage() {
		return "yes";
	}

	class MessageThread extends Thread // 调用getServerMessage方法，判断是否收到消息
	{
		public boolean isRunning = true;

		public void run() {
			// Exceptions, including an interrupted sleep, are caught inside the loop, so only
			// clearing isRunning ends it.
			while (isRunning) {
				try {
					sleep(10000);
					String serverMessage = getServerMessage();
					if (serverMessage.equals("yes")) {
						messageNotification = Notification.Builder.recoverBuilder(ServerPushService.this, messageNotification)
								.setContentTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2!")
								.setContentText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd=" + messageNotificationID)
								.setContentIntent(messagePendingIntent).build(); // 设置一个Notification对象

						messageNotificationManager.notify(
								messageNotificationID, messageNotification); // 把 Notification 传递给 NotificationManager

						// Each post gets a new id, so notifications stack instead of replacing one
						// another.
						messageNotificationID = messageNotificationID + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
