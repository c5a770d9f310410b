/*
 * Polls a server once a minute for the logged-in account's messages, stores each returned message
 * in the local message table, and then either tells a visible message screen to refresh or posts a
 * status-bar notification. onCreate reads the account phone once into the request parameters,
 * opens the database and schedules a daemon Timer that fires at once and then every 60 seconds.
 * Each tick posts asynchronously, and a reply whose result_code is 0 goes to addToTable, which
 * parses and inserts on a new thread. Inserts and the close in onDestroy lock the service
 * instance, and the insert checks isOpen first, so a worker still running after destruction stops
 * instead of writing.
 */
package com.cq.dddh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.broadcastreceiver.MessageNotificationReceiver;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.entity.MessageBean;
import com.cq.dddh.ui.MainTab03;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.SystemUtils;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提示：如果消息界面可见则通知刷新显示消息，否则按通知栏方式提示
 * 
 */
public class MessageServer extends Service {

	private DBHelper dbHelper;
	private SQLiteDatabase mydb;
	private Timer timer;
	private TimerTask timerTask;
	private final String TAG = "MessageServer";

	private Context context;
	private OkHttpClientManager okhttpManager;
	private Map<String, String> params;
	/**
	 * Cleared on create and destroy, and set true when the first timer tick begins.
	 */
	private static boolean isRun = false;
	private String myurl = "msg/queryMyMsg.do";
	/**
	 * Static, so the count covers every notification posted in this process. The first ticker has
	 * no number; later ones are prefixed with the count so far, so the third one starts with "2 ".
	 */
	public static int messageNums = 0;// 提示消息数目

	private final String packageName = "com.cq.dddh";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static synchronized boolean getIsRun() {
		return isRun;
	}

	@Override
	public void onCreate() {
		isRun = false;
		LogHelper.d(TAG, "onCreate");
		context = this;
		dbHelper = new DBHelper(this);
		mydb = dbHelper.getWritableDatabase();
		okhttpManager = OkHttpClientManager.getInstance();
		params = new HashMap<String, String>();
		// The phone is read only here, so a later change of account does not reach the requests
		// until the service is created again.
		String accountPhone = PreferenceAdapter.loadLoginAccount(this);
		LogHelper.d(TAG, "向服务器请求号码为:" + accountPhone);
		params.put("phone", accountPhone);
		// A daemon timer; a delay of 0 with a period of 60000 ms runs the first poll at once.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				LogHelper.d(TAG, "timerTasg任务执行开始");
				isRun = true;
				okhttpManager.getPostDelegate().postAsyn(
						SystemConstant.URL.QUERY_MESSAGE, params,
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								LogHelper.d(TAG, "请求数据错误:" + request);
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LogHelper.d(TAG, "服务器回应为:" + response);
								try {
									JSONObject jsonRes = new JSONObject(
											response);
									int result_code = jsonRes.optInt(
											"result_code");
									// optInt returns 0 for a missing result_code, so such a reply
									// is also stored.
									if (result_code == 0) {
										addToTable(jsonRes);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

			}
		};
		timer.schedule(timerTask, 0, 60 * 1000);
		super.onCreate();
	}

	/**
	 * 将收到的数据存到数据库
	 * 
	 * @param jsonRes
	 */
	protected void addToTable(JSONObject jsonRes) {
		LogHelper.d(TAG, "收到数据向数据库添加中");
		final JSONArray resultList = jsonRes.optJSONArray("result_msg");
		// A null or empty list starts no worker thread.
		if (resultList != null && resultList.length() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SimpleDateFormat simple = new SimpleDateFormat(
							"yy-MM-dd HH:mm:ss");
					for (int i = 0; i < resultList.length(); i++) {
						try {
							MessageBean message = new MessageBean();
							ContentValues values = new ContentValues();
							JSONObject item = resultList.optJSONObject(i);
							message.setMsg(item.optString("msg"));
							message.setSendPhone(item.optString("sendphone"));
							/* 时间处理：去掉小数秒部分 */
							String msgTime = item.optString("msgtime");
							// Removes fractional seconds, for example "12:30:45.0" becomes
							// "12:30:45"; a time with no dot passes unchanged.
							int index = msgTime.indexOf(".");
							String subTime = index >= 0 ? msgTime.substring(0, index) : msgTime;
							LogHelper.d(TAG, "解析出来的时间:" + subTime);
							Calendar calendar = Calendar.getInstance();
							// A time that fails to parse throws ParseException, which the per-item
							// catch takes, so only that item is skipped and the loop continues.
							calendar.setTime(simple.parse(subTime));
							String timeTemp = null;
							String time = null;
							if (calendar.get(Calendar.MINUTE) < 10) {
								timeTemp = "0" + calendar.get(Calendar.MINUTE);
							} else {
								timeTemp = calendar.get(Calendar.MINUTE) + "";
							}
							// Same display format as JNIServer: months shifted from 0-based and
							// only the minute zero-padded.
							time = (calendar.get(Calendar.MONTH) + 1) + "月"
									+ calendar.get(Calendar.DAY_OF_MONTH) + "日"
									+ " " + calendar.get(Calendar.HOUR_OF_DAY)
									+ ":" + timeTemp;
							message.setMsgTime(time);
							message.setMsgId(item.optInt("msgid"));
							message.setMsgType(item.optInt("msgtype"));
							message.setRecvPhone(item.optString("recvphone"));
							message.setSendUserName(item
									.optString("name"));
							message.setInfoId(item.optInt("infoId"));

							values.put("msgId", message.getMsgId());
							values.put("infoId", Long.valueOf(message.getInfoId()));
							values.put("sendPhone", message.getSendPhone());
							values.put("recvPhone", message.getRecvPhone());
							values.put("msg", message.getMsg());
							values.put("msgTime", message.getMsgTime());
							values.put("msgType", message.getMsgType());
							values.put("sendUserName",
									message.getSendUserName());
							values.put("isServer", 1);

							// Locks the same object as onDestroy's close. The return ends the
							// whole loop, so no later item in the batch is stored or announced.
							synchronized (MessageServer.this) {
								if (!mydb.isOpen()) {
									return;
								}
								mydb.insert("message", null, values);
							}
							// The sender's phone is passed as the name parameter, so the ticker
							// shows the phone number.
							sendNotification(message.getMsg(),
									message.getSendPhone());
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				}
			}).start();

		}

	}

	/* 发送通知栏本地通知 */
	protected void sendNotification(String msg, String sendUserName) {
		// The notification branch runs only when the app process is not alive or the message tab
		// is not visible.
		if (SystemUtils.isAppAlive(context, packageName)
				&& MainTab03.isVisibleToUser) {
			Intent intentBroadcast = new Intent("MessagePush");// 定义广播
			context.sendBroadcast(intentBroadcast);// 发送广播
		} else {
			NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			Notification notification = null;
			if (messageNums == 0) {
				notification = new Notification(R.drawable.ic_launcher, "用户:"
						+ sendUserName + "向您" + msg, System.currentTimeMillis());
			} else {
				notification = new Notification(R.drawable.ic_launcher,
						messageNums + " 用户:" + sendUserName + "向您" + msg,
						System.currentTimeMillis());
			}
			// 图标，标题，时间
			notification.defaults = Notification.DEFAULT_ALL;// 总是提醒
			Intent intent = new Intent(context,
					MessageNotificationReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("优搭速配")
					.setContentText("有人向你发来了新的消息").setContentIntent(pi).build();
			manager.notify(2, notification); // id 作为对其的标记做删除和加入时使用
			messageNums++;

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogHelper.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops future ticks only; a post already in flight can still deliver its
		// response and start a worker.
		timer.cancel();
		timer = null;
		isRun = false;
		synchronized (this) {
			dbHelper.close();
		}
		super.onDestroy();
	}
}
