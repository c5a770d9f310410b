/*
 * Keeps a sticky foreground service running that reports the logged-in account to a native layer.
 * It sends the account without coordinates on each start, and again with coordinates once the
 * location client gets a fix. onCreate schedules a device-waking alarm that broadcasts to
 * AlarmReceiver every minute. When publishing is enabled, each start restarts location updates
 * and, once the first fix has been handled, runs the polling chain. searchData fetches nearby
 * goods, which insertToSql filters, stores and announces on a worker thread; queryMyMsg then
 * fetches messages, which addToTable stores and sendNotification announces; onDestroy restarts the
 * service unless exitFlag is non-zero.
 */
package com.cq.dddh.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cq.dddh.Location;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.broadcastreceiver.AlarmReceiver;
import com.cq.dddh.broadcastreceiver.MessageNotificationReceiver;
import com.cq.dddh.broadcastreceiver.ScreenRecerver;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.entity.MessageBean;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.jni.JNIUtilsMonitor;
import com.cq.dddh.ui.MainTab03;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.MyLog;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.SpeechSynthesizerUtil;
import com.cq.dddh.util.SystemUtils;
import com.cq.dddh.util.WakeLockUtil;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳服务,上报服务器自己的状态
 * 
 */
@SuppressLint("NewApi")
public class HeartBeatServer extends Service{
	private final String TAG = "HeartBeatServer";
	private static final byte[] CMD_HEARTBEAT = new byte[2]; // 心跳上报
	private byte[] SEQUANCE_NUM = new byte[4];
	/**
	 * Static flag set true by every start command and false by onDestroy; other classes read it
	 * through the synchronized getIsRun.
	 */
	private static boolean isRun = false;
	/**
	 * Coordinates as strings, filled from lastLocation on each accepted fix and appended by
	 * searchData to its query string.
	 */
	private String longitude = "";
	private String latitude = "";
	private LocationClient mlocationClient;
	private BDLocationListener mlocationListener = new MyLocationListener();
	/**
	 * Replaced only by a fix at least 50 metres away from it, so small jitter leaves the reported
	 * position unchanged.
	 */
	private BDLocation lastLocation;
	private Context context;

	private JNIUtils jniUtils;
	/** 消息提醒的BroadcastReceiver */
	public static final String RECEIVE_MSG_ACTION = "receive_msg";
	public AlarmManager manager;
	private Intent i;
	public PendingIntent pIntent;
	private PendingIntent pendingIntent;
	private Notification noti;
	private final String packageName="com.cq.dddh";
	/**
	 * Incremented once per sendNotification call and never reset within this class.
	 */
	public static int messageNums = 0;
	private DBHelper dbHelper;
	private SQLiteDatabase mydb;
	private OrderDB orderDB;
	/**
	 * onDestroy restarts the service while this stays 0, so it must be set non-zero before
	 * stopping the service for good.
	 */
	public static int exitFlag = 0;
	private boolean needRun = true;
	/**
	 * Static; reset to true by onCreate and onDestroy and cleared by the first fix that reaches
	 * the heartbeat, which then runs searchData once; later polls come from onStartCommand.
	 */
	public static boolean isFirst;
	/**
	 * Reused buffer for each nearby-goods reply; insertToSql receives a new list built from it, so
	 * a later clear does not empty the list the worker thread is filtering.
	 */
	private List<GoodInfoBean> pushlist = new ArrayList<GoodInfoBean>();
	private SpeechSynthesizerUtil speechUtil;
	OkHttpClientManager myOkHttpClientManager;
	private String myurl = "goods/pushGoodsInfo.do";
	private String mymsgurl = "msg/queryMyMsg.do";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public synchronized static boolean getIsRun(){
		return isRun;
	}

	@Override
	public void onCreate() {
		LogHelper.d(TAG, "onCreate");
		context = this;
		isFirst = true;
		needRun = true;
		speechUtil = new SpeechSynthesizerUtil(context);
		mlocationClient = new LocationClient(getApplicationContext());
		mlocationClient.registerLocationListener(mlocationListener);
		initLocation();
		myOkHttpClientManager = OkHttpClientManager.getInstance();
		dbHelper=new DBHelper(context);
		mydb=dbHelper.getWritableDatabase();
		orderDB = new OrderDB(mydb);
		jniUtils = new JNIUtils();
		JNIUtilsMonitor.context = context;
        manager = (AlarmManager)getSystemService(ALARM_SERVICE);  
        i = new Intent(this,AlarmReceiver.class);  
        pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent notificationIntent = new Intent(this,AlarmReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(this,0,notificationIntent,0);
		noti = new Notification();
        // The alarm first fires one minute after creation and then every minute; elapsed-realtime
        // timing is unaffected by wall-clock changes, and the WAKEUP type wakes a sleeping device.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+60*1000, 60 * 1000, pendingIntent);
        ScreenRecerver sr = new ScreenRecerver();
        sr.registerScreenActionReceiver(context);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The wake lock taken on each start is released once the message query answers, when
		// either request fails, when no publishing is needed, or when the service is destroyed.
		WakeLockUtil.acquireWakeLock(context);
		LogHelper.d(TAG, "onStartCommand");
		isRun = true;
		// The fixed id means repeated start commands update one foreground notification instead of
		// adding more.
		startForeground(12346, noti);
		// Sends a heartbeat with zero coordinates on every start, so the native layer hears from
		// the account before any fix; a non-numeric account makes Long.valueOf throw
		// NumberFormatException.
		if(PreferenceAdapter.loadLoginAccount(context) != null && !"".equals(PreferenceAdapter.loadLoginAccount(context)))
			jniUtils.active(Long.valueOf(PreferenceAdapter.loadLoginAccount(context)),0,0);
		if(PreferenceAdapter.getNeedPublish(this)){
			LogHelper.d(TAG, "需要发送消息");
			// The listener stops the client again after it reports a fix for a logged-in account,
			// so each start asks for one fresh position.
			mlocationClient.start();
			// On the first start the poll waits for the first fix, so its query carries real
			// coordinates.
			if (!isFirst) {
				MyLog.i(TAG, "onStartCommand开始查询消息");
				searchData();
			}
		}else{
			LogHelper.d(TAG, "不需要发送消息");
			WakeLockUtil.releaseWakeLock();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private void searchData() {
        String url = SystemConstant.URL.QUERY_NEAR_GOODSINFO;
        // Builds a query such as "?phone=<account>&lng=106.5&lat=29.5", with the values appended
        // as they are.
        url += ("?phone="+PreferenceAdapter.loadLoginAccount(context));
        url += ("&lng="+longitude);
        url += ("&lat="+latitude);

		myOkHttpClientManager.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Log.d(TAG, "服务器错误返回");
				e.printStackTrace();
				WakeLockUtil.releaseWakeLock();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "服务器正确返回:"+response);
				try {
					JSONObject object = new JSONObject(response);
					int resultCode = object.optInt("result_code");
					// Only result_code 0 is parsed; any other code skips straight to the finally
					// block.
					switch (resultCode) {
					case 0:
						// 获取成功,解析附近的货源信息
						JSONArray dataList = object.optJSONArray("result_msg");
						if (dataList!=null && dataList.length()>0) {
							//此处将消息放到数据库中
							pushlist.clear();
							for (int i = 0; i < dataList.length(); i++) {
								GoodInfoBean goods = new GoodInfoBean();
								JSONObject goodObj = dataList.getJSONObject(i);
								goods.setDistance(goodObj.optString("distance"));
								goods.setEnd_address(goodObj.optString("end_address"));
								String infoidlong = goodObj.optString("infoid");
								// A missing or non-numeric infoid throws NumberFormatException,
								// which the JSONException catch does not handle, though the
								// finally block still runs.
								goods.setInfoId(Long.valueOf(infoidlong));
								goods.setGoodsType(goodObj.optString("goodstypeid"));
								goods.setReleaseTime(goodObj.optString("releasetime"));
								pushlist.add(goods);
							}
							insertToSql(new ArrayList<GoodInfoBean>(pushlist));
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The finally block moves the chain on to queryMyMsg after every successful
					// reply, whatever its content, and that method is what releases the wake lock.
					queryMyMsg();
				}
			}
		});
	}

	// 将推送的货源信息存入数据库
	protected void insertToSql(final List<GoodInfoBean> pushedGoods) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<GoodInfoBean> localList = new ArrayList<GoodInfoBean>();
				GoodInfoBean good;
				// Loads every stored pushed item, reading only infoId, releaseTime and recvTime,
				// to expire old rows and detect duplicates.
				Cursor cursor=mydb.query("order_of_server_push", null, null, null, null, null, null);
				if(cursor.moveToFirst()){
					do {
						good = new GoodInfoBean();
						good.setInfoId(cursor.getLong(cursor.getColumnIndex("infoId")));
						good.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
						good.setRecvTime(cursor.getString(cursor.getColumnIndex("recvTime")));
						localList.add(good);
					} while (cursor.moveToNext());
				}
				cursor.close();
	            long currentTime = System.currentTimeMillis();
	            // One two-digit-year pattern parses both the stored recvTime and the server's
	            // releasetime and formats new recvTime values; an unparsable releasetime lands in
	            // the catch, so that item stays in the push list and is stored.
	            SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				Date recvTime;
				Iterator<GoodInfoBean> localIter = localList.iterator();
				while(localIter.hasNext()){
					try {
						GoodInfoBean localGood = localIter.next();
						recvTime = simple.parse(localGood.getRecvTime());
						// Age in whole seconds is compared with 432000. For example, a row
						// received six days ago gives 518400, so it is deleted. Rows with an
						// unparsable recvTime are kept.
						if((currentTime/1000)-(recvTime.getTime()/1000)>(60*60*24*5)){
							//超过了5天,将数据从数据中中删除
							LogHelper.d(TAG, "超过了5天，执行删除");
							mydb.delete("order_of_server_push", "infoId=?", new String[]{localGood.getInfoId()+""});
							// Dropping the expired row from localList as well lets a re-pushed
							// item with the same infoId be stored again below.
							localIter.remove();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				Iterator<GoodInfoBean> pushIter = pushedGoods.iterator();
				while (pushIter.hasNext()) {
					GoodInfoBean pushGood = pushIter.next();
					Date goodReleaseTime;
					try {
						goodReleaseTime = simple.parse(pushGood.getReleaseTime());
						// An item released 432000 seconds or less ago is checked against stored
						// rows; an older one is dropped without notice.
						if ((currentTime/1000)-(goodReleaseTime.getTime()/1000)>(60*60*24*5)) {
							//超过了5天,将数据从推送列表中移除
							LogHelper.d(TAG, "发货时间超过了5天，不提示用户");
							pushIter.remove();
						}else {
							// Items whose infoId is already stored are dropped, so each goods item
							// is stored and announced once.
							for (int i = 0; i < localList.size(); i++) {
								if (pushGood.getInfoId()==localList.get(i).getInfoId()) {
									pushIter.remove();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only newly stored items trigger the notification, broadcasts and speech, so a
				// batch with nothing new stays silent.
				if (pushedGoods.size()>0) {
					for (int i = 0; i < pushedGoods.size(); i++) {
						GoodInfoBean good2 = pushedGoods.get(i);
						ContentValues values = new ContentValues();
						values.put("infoId", good2.getInfoId());
						values.put("distance", good2.getDistance());
						values.put("endAddress", good2.getEnd_address());
						values.put("goodsTypeId", good2.getGoodsType());
						values.put("releaseTime", good2.getReleaseTime());
						values.put("message_status", "0");
						values.put("recvTime", simple.format(new Date()));
						mydb.insert("order_of_server_push", null, values);
					}
					Intent intentNoti = new Intent(context, MessageNotificationReceiver.class);
					PendingIntent pi2 = PendingIntent.getBroadcast(context, 2, intentNoti, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context);
					notifiBuilder.setContentTitle("优搭速配消息");
					notifiBuilder.setTicker("您的周边有新的货源信息");
					notifiBuilder.setContentIntent(pi2);
					notifiBuilder.setSmallIcon(R.drawable.ic_launcher);
					Notification notification = notifiBuilder.build();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_ALL;
					// Id 1 is reused for every batch, so a new batch replaces the previous goods
					// notification.
					manager.notify(1, notification);
					// The in-app "HeartPush" broadcast goes out only when the app process is alive
					// and MainTab03 reports itself visible.
					if (SystemUtils.isAppAlive(context, packageName)&&MainTab03.isVisibleToUser) {
						Intent intentBroadcast=new Intent("HeartPush");
						context.sendBroadcast(intentBroadcast);
					}
					Intent msgIntent = new Intent(RECEIVE_MSG_ACTION);
					// The count is the number of items actually inserted, not the size of the
					// server reply.
					msgIntent.putExtra("newMsgNum", pushedGoods.size());
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msgIntent);
					speechUtil.startSpeech("您周边有新的货源信息");
				}
			}
		}).start();
	}

	// 初始化LocationClientOption
	private void initLocation() {
		mlocationClient.setLocOption(Location.getDefaultLocationClientOption());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates and releases the wake lock, so a pending request or fix cannot
		// outlive this instance's state.
		mlocationClient.stop();
		WakeLockUtil.releaseWakeLock();
		needRun = false;
		isRun = false;
		isFirst = true;
		stopForeground(true);
 		// Starts a fresh instance of this same service class, which recreates the alarm and
 		// location client in onCreate.
 		if(exitFlag==0){
			Intent it = new Intent(context, getClass());
			startService(it);
		}
	}
	
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only non-null fixes accepted by Location.isFix update the position.
				if (Location.isFix(location)) {
					if (lastLocation==null) {
						lastLocation = location;
					}else{
						float[] distance = new float[1]; 
						// Straight-line distance in metres between the kept fix and the new one.
						android.location.Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
						if (distance[0]>=50) {
							lastLocation = location;
						}
					}
					longitude = String.valueOf(lastLocation.getLongitude());
					latitude = String.valueOf(lastLocation.getLatitude());
					if("".equals(longitude)){
						longitude = "0";
					}
					if("".equals(latitude)){
						latitude = "0";
					}
					// jni层发送心跳包		
					if(PreferenceAdapter.loadLoginAccount(context) != null && !"".equals(PreferenceAdapter.loadLoginAccount(context))){	
						jniUtils.active(Long.valueOf(PreferenceAdapter.loadLoginAccount(context)),Double.valueOf(latitude),Double.valueOf(longitude));
						LogHelper.d(TAG,"最新的定位结果,经度为："+longitude+"\n纬度为："+latitude);
						// Saves the reported coordinates to preferences, then stops the client
						// until the next start command restarts it.
						PreferenceAdapter.setLngAndLat(context, longitude, latitude);
						mlocationClient.stop();                                                         
						if (isFirst) {
							isFirst = false;
							searchData();
						}
					}				
				}			
			}
		}
	}
	
	/**
	 * 获取未读消息
	 */
	private void queryMyMsg() {
		String url = SystemConstant.URL.QUERY_MY_MESSAGE;
		// The message query carries only the account number.
		url += ("?phone=" + PreferenceAdapter.loadLoginAccount(context));
		myOkHttpClientManager.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogHelper.d(TAG, "请求数据错误:"+request);
				e.printStackTrace();
				WakeLockUtil.releaseWakeLock();
			}

			@Override
			public void onResponse(String response) {
				LogHelper.d(TAG, "服务器回应为:"+response);
				JSONObject jsonRes;
				try {
					jsonRes = new JSONObject(response);
					int result_code = jsonRes.optInt("result_code");
					switch (result_code) {
						case 0:
							// 添加到表中
							addToTable(jsonRes);
							//发送新消息广播
							JSONArray resultList = jsonRes.optJSONArray("result_msg");
							if (resultList!=null && resultList.length()>0) {
								Intent i = new Intent(RECEIVE_MSG_ACTION);
								i.putExtra("newMsgNum", resultList.length());
								LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Releases the wake lock for every parsed or unparsable reply, ending the
					// chain started by the start command.
					WakeLockUtil.releaseWakeLock();
				}
			}
		});
	}
	
	protected void addToTable(JSONObject jsonRes) {
		LogHelper.d(TAG, "收到数据向数据库添加中");
		final JSONArray resultList = jsonRes.optJSONArray("result_msg");
		if (resultList != null && resultList.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < resultList.length(); i++) {
						// Each message has its own try block, so a bad entry skips only itself.
						try {
							MessageBean message= new MessageBean();
							ContentValues values = new ContentValues();
							JSONObject msgObj = resultList.optJSONObject(i);
							message.setSendUserName(msgObj.optString("name"));
							message.setMsg(msgObj.optString("msg"));
							message.setSendPhone(msgObj.optString("sendphone"));
							String msgTime = msgObj.optString("msgtime");
							LogHelper.d(TAG, "解析出来的时间:"+msgTime);
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(new Date());
							String minute;
							// Pads the minute to two digits, so minute 5 becomes "05"; the hour is
							// not padded, so nine o'clock shows as "9:05".
							if (calendar.get(Calendar.MINUTE) < 10) {
								minute = "0" + (calendar.get(Calendar.MINUTE));
							} else {
								minute = (calendar.get(Calendar.MINUTE)) + "";
							}
							// recvTime is the local receipt time as month, day, hour and minute,
							// while msgTime keeps the server's own text.
							String time = (calendar.get(Calendar.MONTH) + 1)	+ "月" + calendar.get(Calendar.DAY_OF_MONTH)	+ "日" + " " + calendar.get(Calendar.HOUR_OF_DAY)	+ ":" + minute;
							message.setRecvTime(time);
							message.setMsgTime(msgTime);
							message.setMsgId(msgObj.optInt("msgid"));
							message.setMsgType(msgObj.optInt("msgtype"));
							message.setInfoId(msgObj.optInt("infoId"));
							values.put("msgId", message.getMsgId());
							// 系统消息不关联货源
							if (msgObj.getInt("msgtype") == 0) {
								values.put("infoId", 0);
							} else {
								values.put("infoId", message.getInfoId());
							}
							values.put("sendPhone", message.getSendPhone());
							values.put("recvPhone", PreferenceAdapter.loadLoginAccount(context));
							values.put("msg", message.getMsg());
							values.put("msgTime", message.getMsgTime());
							values.put("msgType", message.getMsgType());
							values.put("sendUserName", message.getSendUserName());
							values.put("isServer", 1);
							values.put("recvTime", message.getRecvTime());
							mydb.insert("message", null, values);
							// One notification per stored message; a null sender name becomes an
							// empty string.
							sendNotification("发来消息",message.getSendUserName()==null?"":message.getSendUserName(), message.getMsgType());
							if (message.getMsgType() == 5) {
								// For type 5 the message text is parsed as an order id and that
								// order deleted; a non-numeric text throws after the row was
								// stored and the notice shown.
								orderDB.deleteOrder(Long.valueOf(message.getMsg()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	protected void sendNotification(String msg,String sendUserName, int msgType) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String all_msg="";
		// Type 0 gets a fixed system-message text; types 4, 5 and 6 replace the action word
		// ("invite to sign" for 4, "respond to signing" for 5 and 6), and other types keep the
		// caller's wording.
		if(msgType==0){
			all_msg="优搭速配发来系统消息";
		}else{
			if(msgType==4){
				msg="邀请签约";
			}else if(msgType==5){
				msg="响应签约";
			}else if(msgType == 6){
				msg="响应签约";
			}
			all_msg = "优搭速配，有用户"+sendUserName+"向您"+msg;
		}
		Notification notification = new Notification(R.drawable.ic_launcher, all_msg,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		Intent intent = new Intent(context, MessageNotificationReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder turns the constructed notification, with its icon, ticker text and
		// defaults, into a builder so the title, text and tap intent can be added.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("优搭速配").setContentText("有人向你发来了新的消息").setContentIntent(pi).build();
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		// Id 2 is shared by all messages, so each one replaces the last on screen, while
		// messageNums keeps the running count.
		manager.notify(2, notification);
		messageNums++;
		if (SystemUtils.isAppAlive(context, packageName)&&MainTab03.isVisibleToUser) {
			Intent intentBroadcast=new Intent("MessagePush");
			context.sendBroadcast(intentBroadcast);
		}
		// Speaks the same text used as the notification ticker.
		speechUtil.startSpeech(all_msg);
	}

}
