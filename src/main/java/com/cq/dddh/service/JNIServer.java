/*
 * Bound service whose AIDL binder calls native routines through JNIUtils for registration codes,
 * user registration, login and password retrieval, and reports each integer result as a broadcast.
 * The same binder receives forwarded real-time messages in toSendBroadcast: command 100 carries a
 * pipe-separated string that is stored in the local message table and followed by a notification,
 * a speech announcement and a local broadcast, while command 10100 carries JSON that is
 * rebroadcast as an invitation result. onCreate opens the database and speech helper on the main
 * thread but builds JNIUtils on a separate thread, so binder calls that arrive before that thread
 * finishes find jniUtils null and skip the native call and its broadcast. The static
 * jniServerIsStart flag is set in onStartCommand and cleared in onDestroy.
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
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.aidl.IJNI_AIDL;
import com.cq.dddh.broadcastreceiver.MessageNotificationReceiver;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.ui.MainTab03;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.SpeechSynthesizerUtil;
import com.cq.dddh.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JNIServer extends Service {

	/* 用于外部服务器转发回调的命令 */
	private static final int REGCODE_CMD = 10001;
	private static final int REGUSER_CMD = 10002;
	private static final int LOGIN_CMD = 10003;
	private static final int FORGOT_PASSWORD_CMD = 10004;
	/**
	 * Value 100 marks an incoming message routed to recvInvideSign; value 10100 marks the reply to
	 * a sent message routed to goInvideSign.
	 */
	private static final int RECVMSG_CMD = 100;
	private static final int SENDMSG_CMD = 10100;
	private static final String TAG = "JNIServer";
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with the local manager in
	 * this process receive it.
	 */
	public static final String RECEIVE_MSG_ACTION = "receive_msg";

	private Context context;

	private JNIUtils jniUtils;

	private DBHelper dbHelper;
	private SQLiteDatabase mydb;
	private OrderDB orderDB;

	private SpeechSynthesizerUtil speechUtil;

	private final String packageName = "com.cq.dddh";
	/* 是否开启服务 */
	public static boolean jniServerIsStart = false;

	/**
	 * Each binder method runs its native call synchronously and broadcasts only after the call
	 * returns.
	 */
	private final IJNI_AIDL.Stub mbinder = new IJNI_AIDL.Stub() {
		/**
		 * 这个是服务器转发实时消息调用的方法(及作为广播调用的方法)
		 */
		@Override
		public void toSendBroadCast(long phone, final int cmd,
				String resultString) throws RemoteException {
			LogHelper.d(TAG, "回调方法发回来的字符串：" + resultString);
			// Commands other than the two handled cases are logged and otherwise ignored.
			switch (cmd) {
			case RECVMSG_CMD:
				recvInvideSign(phone, resultString);
				break;
			case SENDMSG_CMD:
				LogHelper.d(TAG, "实时消息发送回调");
				goInvideSign(resultString);
				break;
			default:
				break;
			}

		}

		@Override
		public void reguser(long phone, String code) throws RemoteException {
			// Uses the same "RegSMS" action as regcode, which sends MSG "SMS", so receivers tell
			// the two results apart by the MSG extra; this one is also limited to this package by
			// setPackage.
			if (jniUtils != null) {
				int result = jniUtils.reguser(phone, code);
				Intent intent = new Intent();
				intent.putExtra("resultCode", result);
				intent.putExtra("MSG", "GETPWD");
				intent.putExtra("PWD", "123456");
				intent.setPackage(context.getPackageName());
				intent.setAction("RegSMS");
				context.sendBroadcast(intent);
				LogHelper.d(TAG, "注册用户信息提交如果成功，数字为0。这里数字为:"
						+ result);
			}

		}

		@Override
		public void regcode(long phone) throws RemoteException {
			if (jniUtils != null) {
				int resultCode = jniUtils.regcode(phone);
				Intent intent = new Intent();
				intent.putExtra("MSG", "SMS");
				intent.putExtra("resultCode", resultCode);
				intent.setAction("RegSMS");
				LogHelper.d(TAG, "发送获取验证码广播");
				context.sendBroadcast(intent);
			}

		}

		@Override
		public void login(long phone, String pwd) throws RemoteException {
			if (jniUtils != null) {
				/**
				 * 发送登录请求，并获得返回结果
				 */
				int loginCode = jniUtils.login(phone, pwd);
				/**
				 * 确定登录广播的发送
				 */
				Intent intent = new Intent("LOGIN");
				// The code is sent as a string, so a result of 0 arrives as "0" and receivers must
				// parse it.
				intent.putExtra("Login", loginCode + "");
				LogHelper.d(TAG, "发送登录广播");
				context.sendBroadcast(intent);

			} else {
				LogHelper.d(TAG, "jniUtils为空，还未初始化");
			}

		}

		@Override
		public void getpwd(long phone) throws RemoteException {
			if (jniUtils != null) {
				int res = jniUtils.getpwd(phone);
				Intent intent = new Intent();
				intent.setAction("RetrievPwd");
				// Here MSG holds the int result, unlike the string MSG extras of the "RegSMS"
				// broadcasts.
				intent.putExtra("MSG", res);
				context.sendBroadcast(intent);
				LogHelper.d(TAG, "找回密码信息提交如果成功，数字为0。这里数字为：" + res);
			}
		};

	};

	@Override
	public IBinder onBind(Intent intent) {
		LogHelper.d(TAG, "JNI服务绑定");
		return mbinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		LogHelper.d(TAG, "JNI服务启动");
		/* 初始化JNI */
		new Thread(new Runnable() {

			@Override
			public void run() {
				jniUtils = new JNIUtils();
				LogHelper.d(TAG, "jni库加载完毕");
			}
		}).start();
		context = this;
		dbHelper = new DBHelper(context);
		// One writable database is shared by this service and orderDB, and it is closed through
		// dbHelper in onDestroy.
		mydb = dbHelper.getWritableDatabase();
		orderDB = new OrderDB(mydb);
		speechUtil = new SpeechSynthesizerUtil(context);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		jniServerIsStart = true;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		jniServerIsStart = false;
		dbHelper.close();
		super.onDestroy();
	}

	/**
	 * 邀请签约方生成时的调用回调
	 * 
	 * @param resultString
	 */
	private void goInvideSign(String resultString) {
		try {
			JSONObject res = new JSONObject(resultString);
			// optInt yields 0 when "err" is absent, so a reply without that key is reported as
			// success.
			int err = res.optInt("err");
			res.optInt("");
			LogHelper.d(resultString, "err的数字是多少:" + err);
			Intent intent = new Intent();
			String msg = res.optString("msg");
			// Both branches send the same action; invideResult carries 0 on success or the error
			// code itself, for example err 3 gives invideResult 3.
			if (err == 0) {
				intent.setAction("INVIDE_AGREE");
				intent.putExtra("invideResult", 0);
				intent.putExtra("msg", msg);

			} else {
				intent.setAction("INVIDE_AGREE");
				intent.putExtra("invideResult", err);
				intent.putExtra("msg", msg);
			}
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			// A malformed JSON string is only printed, and no broadcast is sent.
			e.printStackTrace();
		}

	}

	/**
	 * 别人邀请签约的回调
	 * 
	 * @param sendPhone
	 * @param result
	 */
	private void recvInvideSign(long sendPhone, String result) {
		try {
			addToTable(sendPhone, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将收到的数据存到数据库
	 * 
	 * @param sendPhone
	 * @param sendResult
	 */
	protected void addToTable(long sendPhone, String sendResult) {
		LogHelper.d(TAG, "收到数据向数据库添加中");
		// The type comes first, for example "4|123|abc" gives type 4, infoId 123 and sender name
		// abc. A string with no pipe yields a single element, so the types that read index 1
		// throw, the outer catch takes over, and nothing is stored or announced.
		String[] resultArray = sendResult.split("\\|");
		try {
			if (resultArray.length > 0) {

				/**
				 * 类型为5时删除原有的转单信息
				 */
				if ("5".equals(resultArray[0])) {
					// For type 5 the earlier transfer rows with this infoId are deleted before the
					// new message row is inserted.
					mydb.delete("order_of_transfer", "infoId=?",
							new String[] { resultArray[1] });
				}

				ContentValues values = new ContentValues();
				/* 发送方的手机号 */
				String sendPhoneLong = sendPhone + "";
				values.put("sendPhone", sendPhoneLong);
				/* 接收方的手机号 */
				String mPhone = PreferenceAdapter.loadLoginAccount(context);
				values.put("recvPhone", mPhone);
				/**
				 * 根据不同的type，对msg进行不同的处理
				 */
				String msg = "";
				// infoId stays "0" for type 0 and for unknown types. Type 0 stores field 1 as the
				// text, and an unknown type stores an empty msg.
				String infoid = "0";
				if ("4".equals(resultArray[0])) {
					msg = "邀请签约";
					infoid = resultArray[1];

				} else if ("5".equals(resultArray[0])) {
					msg = "响应签约";
					infoid = resultArray[1];

				} else if ("6".equals(resultArray[0])) {
					msg = "响应签约";
					infoid = resultArray[1];

				} else if ("0".equals(resultArray[0])) {
					msg = resultArray[1];

				}
				values.put("infoId", infoid);
				values.put("msg", msg);
				/**
				 * 分析时间
				 */
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String msgTime = sdf.format(new Date());
				values.put("msgTime", msgTime);
				/* 消息类型 */
				String type = resultArray[0];
				values.put("msgType", type);
				/* 发送方的昵称 */
				String sendUserName;
				if (resultArray.length > 2) {
					sendUserName = resultArray[2];
				} else {
					sendUserName = "";
				}
				values.put("sendUserName", sendUserName);
				// 0 marks rows that came in through this push path; the polling service writes 1.
				values.put("isServer", 0);

				/* 接收时间 */
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				String time = null;
				String minute = null;
				// Only the minute is zero-padded and Calendar months start at 0, so five past nine
				// on a March day gives "3月<day>日 9:05".
				if (calendar.get(Calendar.MINUTE) < 10) {
					minute = "0" + calendar.get(Calendar.MINUTE);
				} else {
					minute = calendar.get(Calendar.MINUTE) + "";
				}

				time = (calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DAY_OF_MONTH) + "日" + " "
						+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute;
				values.put("recvTime", time);

				mydb.insert("message", null, values);
				LogHelper.d(TAG, "插入在第几行");
				// 通知栏通知
				sendNotification(msg, sendUserName, resultArray[0]);
				// 发送消息
				Intent i = new Intent(RECEIVE_MSG_ACTION);
				// Each stored message announces exactly one new message.
				i.putExtra("newMsgNum", 1);
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(i); // 当添加消息时发送消息

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 发送通知栏本地通知 */
	protected void sendNotification(String msg, String sendUserName, String type) {
		NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String all_msg;
		// Type "0" is treated as a system message with a fixed ticker. Every other type builds the
		// ticker from the sender name and the text chosen in addToTable.
		if ("0".equals(type)) {
			/* 如果是系统消息看这里 */
			all_msg = "优搭速配发来系统消息";
		} else {
			/* 普通消息看这里 */
			all_msg = "优搭速配，有用户" + sendUserName + "向您" + msg;
		}

		Notification notification = new Notification(R.drawable.ic_launcher,
				all_msg, System.currentTimeMillis()); /* 图标，标题，时间 */
		notification.defaults = Notification.DEFAULT_ALL;// 总是提醒
		Intent intent = new Intent(context, MessageNotificationReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder (API 24 and later) rebuilds a Builder from the legacy Notification,
		// keeping its icon, ticker and defaults, and then the title, text and tap intent are set
		// on top.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("优搭速配")
				.setContentText("有人向你发来了新的消息").setContentIntent(pi).build();
		// A fixed id makes each new notification replace the previous one. MessageServer posts
		// under the same id, so both services share one notification slot.
		manager.notify(2, notification); // id 作为对其的标记做删除和加入时使用

		/**
		 * 向手机端特定的Activity发送所发来的消息，动态更新列表
		 */
		if (SystemUtils.isAppAlive(context, packageName)
				&& MainTab03.isVisibleToUser) {
			Intent intentBroadcast = new Intent("MessagePush");// 定义广播
			context.sendBroadcast(intentBroadcast);// 发送广播
		}
		/* 语音播报消息 */
		speechUtil.startSpeech(all_msg);

	}
}
