/*
 * Shows the message centre tab: a paged list of messages read from the local SQLite database,
 * split into four categories that the radio buttons choose and that flag holds. Every load goes
 * through queryData. It calls queryPusherData for goods pushes or queryMessageData for the message
 * table, and both fill the shared list and end in stopListAnimation, which sorts the list, updates
 * the adapter and decides whether more pages may load. Two broadcast receivers reload the list
 * while the tab is visible. A long press on a row enters a multi-select mode that slides in a
 * bottom delete bar and unregisters those receivers until the mode ends. Row buttons confirm
 * signing with the server, delete or hide rows, and open goods details, whose results come back
 * through onActivityResult.
 */
package com.cq.dddh.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.entity.MessageBean;
import com.cq.dddh.entity.MessageComprator1;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.uiadapter.MessageListAdapter;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainTabsActivity: initView, showOption and hideOption cast getActivity() to it
 * to reach its bottom option bar, view pager and tab background.
 */
public class MainTab03 extends Fragment {
	private static final int STOP_ANIMATION = 1234;
	private static final int GOOD_NO_ORDER = 123456;
	private static final int TO_PHONE_WITH_GOODSPUSHER = 3348; 
	
	/**
	 * True while multi-select mode is on; tab clicks and pull-to-refresh do nothing in that mode,
	 * and onDestroyView reads it to know whether the receivers are still registered.
	 */
	public boolean showChoose;
	private RelativeLayout rel_option;
	private TextView tv_choose_all;
	private TextView tv_delete_more;//删除多行数据
	private TextView tv_exit;//退出多选模式
	private TextView tv_choose_all_cancel;
	private TextView tv_choose_num;
	// 消息类型
	private RadioButton rb_msg_goods;
	private RadioButton rb_msg_sign;
	private RadioButton rb_msg_price;
	private RadioButton rb_msg_system;

	private ImageView iv_msg_goods;
	private ImageView iv_msg_sign;
	private ImageView iv_msg_price;
	private ImageView iv_msg_system;
	
	/**
	 * Number of rows currently chosen, recounted from the whole list on every checkbox change.
	 */
	private int choose_num;
	
	private TextView title;
	private HFListView hflistView;//卡片式listview
	/**
	 * The same list object is handed to MessageListAdapter and is filled or cleared in place, so
	 * the adapter must be notified after each change; stopListAnimation does this after every
	 * query.
	 */
	private List<MessageBean> list = new ArrayList<MessageBean>(28);
	private MessageListAdapter adapter;//表格list的adapter
	private GoodInfoBean cgoods;
	private GoodInfoBean openedGoods;
	
	private OkHttpClientManager okHttpManager;
	/**
	 * Reset to zero at the start of each goods-push query and incremented per row read, so it
	 * holds the row count of the last page only.
	 */
	private int pusherMessageCount;//查询时收到货物推送消息的数量
	
	/**
	 * Static and set by setUserVisibleHint; the two receivers and onResume read it to reload only
	 * while this tab is visible.
	 */
	public static  boolean isVisibleToUser;
	/**
	 * True means the next query starts again from the newest row and replaces the list; false
	 * means it appends the page below nextBeginId, as loadMore does.
	 */
	private boolean isRefresh = true;
	
	private Context context;
	
	private final String TAG = "MainTab03";
	private DBHelper dbHelper;
	private SQLiteDatabase mydb;
	
	//最新一次批量查询的起始信息Id，查询时必传。
	private long nextBeginId = -1;
	//标志当前消息模式:
	//1、接收到的货物推送消息	2、签约消息
	//3、物价变动提醒消息		4、系统、个人消息
	private int flag = 1;
	// 服务端的接口名
	private String myurl = "orderform/insertOrderForm.do";
	private OkHttpClientManager okHttpClientManager;
	private UserBean user = new UserBean();
	
	/**
	 * Messages whose what equals STOP_ANIMATION run stopListAnimation on the handler's thread; any
	 * other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_ANIMATION:
				stopListAnimation();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogHelper.d(TAG, "onCreateView");
		// 读取布局文件
		View newsLayout = inflater.inflate(R.layout.main_tab_03, container,
				false);

		// Order matters: initView finds title and hflistView, which initData uses, and initData
		// opens mydb and creates the adapter that queryData and stopListAnimation need.
		initView(newsLayout);
		initData();
		queryData();
		return newsLayout;
	}
	/**
	 * Reloads the logged-in user from the local database by the saved login phone each time the
	 * fragment starts, using mydb opened in initData.
	 */
	@Override
	public void onStart() {
		Main04DB db04 = new Main04DB(mydb);
		user = db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
		super.onStart();
	}

	/**
	 * Static request for a reload; onResume clears it only when it actually reloads, that is while
	 * the tab is visible, otherwise it stays set for a later resume.
	 */
	public static boolean MessageRefresh = false;

	/**
	 * onResume sets it and onStop clears it, so setUserVisibleHint only queries while the views and
	 * database handle are set up.
	 */
	private boolean isAlreadyCreate = false; 

	@Override
	public void onResume() {
		isAlreadyCreate = true;//标记已经初始化完成
		LogHelper.d(TAG, "onResume");
		if (MessageRefresh && isVisibleToUser) {
			MessageRefresh = false;
			isRefresh = true;
			queryData();
		}
		Main04DB db04 = new Main04DB(mydb);
		user = db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
		super.onResume();
	}

	@Override
	public void onStop() {
		isAlreadyCreate = false;//标记尚未初始化完成,以确保数据的加载
		super.onStop();
	}
	//对用户可见时刷新数据
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The static is updated on every call, even before onResume, so the receivers always read
		// the pager's latest visibility.
		MainTab03.isVisibleToUser = isVisibleToUser;
		LogHelper.d(TAG, "setUserVisibleHint");
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab becomes visible after resume, the list is rebuilt from the newest row
		// of the current category.
		if (isAlreadyCreate&&isVisibleToUser) {
			isRefresh = true;
			queryData();
		}
	}
	@Override
	public void onDestroyView() {
		// 注销推送服务
		if (!showChoose) {
			// Unregistered here only outside multi-select mode, because showOption has already
			// unregistered both receivers and Android throws IllegalArgumentException when
			// unregistering a receiver that is not registered.
			getActivity().unregisterReceiver(messagePushReceiver);
			getActivity().unregisterReceiver(heartPushReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * Binds the views and sets up the four category tabs; each tab marks itself with the juxing_9
	 * background and blue text, greys the other three, sets flag and reloads from the newest row.
	 */
	public void initView(View view) {
		//收到的货物推送消息	
		rb_msg_goods = (RadioButton) view.findViewById(R.id.rb_msg_goods);
		// 签约消息	
		rb_msg_sign = (RadioButton) view.findViewById(R.id.rb_msg_sign);
		//物价变动消息	
		rb_msg_price = (RadioButton) view.findViewById(R.id.rb_msg_price);
		//系统、个人消息	
		rb_msg_system = (RadioButton) view.findViewById(R.id.rb_msg_system);

		//竖矩形
		iv_msg_goods = (ImageView) view.findViewById(R.id.iv_msg_goods);
		iv_msg_sign = (ImageView) view.findViewById(R.id.iv_msg_sign);
		iv_msg_price = (ImageView) view.findViewById(R.id.iv_msg_price);
		iv_msg_system = (ImageView) view.findViewById(R.id.iv_msg_system);

		// 设置RadioButton的监听接口
		rb_msg_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//不是多选模式
				if(!showChoose){
					// 设置当前RadioButton的状态
					iv_msg_goods.setBackgroundResource(R.drawable.juxing_9);

					iv_msg_sign.setBackgroundResource(0);
					iv_msg_price.setBackgroundResource(0);
					iv_msg_system.setBackgroundResource(0);

					rb_msg_goods.setTextColor(Color.parseColor("#009fe9"));
					rb_msg_sign.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_price.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_system.setTextColor(Color.parseColor("#5c5c5c"));

					// Values 1 to 4 match the mode list on the flag field; nextBeginId is reset
					// here, but with isRefresh true the query recomputes it from the table maximum
					// anyway.
					flag = 1;
					nextBeginId = 0l;
					list.clear();
					isRefresh = true;
					queryData();
				}
			}
		});
		rb_msg_sign.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if(!showChoose){
					// 设置当前RadioButton的状态
					iv_msg_sign.setBackgroundResource(R.drawable.juxing_9);

					iv_msg_goods.setBackgroundResource(0);
					iv_msg_price.setBackgroundResource(0);
					iv_msg_system.setBackgroundResource(0);

					rb_msg_sign.setTextColor(Color.parseColor("#009fe9"));
					rb_msg_goods.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_price.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_system.setTextColor(Color.parseColor("#5c5c5c"));

					flag = 2;
					nextBeginId = 0l;
					list.clear();
					isRefresh = true;
					queryData();
				}
			}
		});
		rb_msg_price.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if(!showChoose){
					// 设置当前RadioButton的状态
					iv_msg_price.setBackgroundResource(R.drawable.juxing_9);

					iv_msg_sign.setBackgroundResource(0);
					iv_msg_goods.setBackgroundResource(0);
					iv_msg_system.setBackgroundResource(0);

					rb_msg_price.setTextColor(Color.parseColor("#009fe9"));
					rb_msg_sign.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_goods.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_system.setTextColor(Color.parseColor("#5c5c5c"));

					flag = 3;
					nextBeginId = 0l;
					list.clear();
					isRefresh = true;
					queryData();
				}
			}
		});
		rb_msg_system.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if(!showChoose){
					// 设置当前RadioButton的状态
					iv_msg_system.setBackgroundResource(R.drawable.juxing_9);

					iv_msg_sign.setBackgroundResource(0);
					iv_msg_price.setBackgroundResource(0);
					iv_msg_goods.setBackgroundResource(0);

					rb_msg_system.setTextColor(Color.parseColor("#009fe9"));
					rb_msg_sign.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_price.setTextColor(Color.parseColor("#5c5c5c"));
					rb_msg_goods.setTextColor(Color.parseColor("#5c5c5c"));

					flag = 4;
					nextBeginId = 0l;
					list.clear();
					isRefresh = true;
					queryData();
				}
			}
		});


		title = (TextView) view.findViewById(R.id.not_toptext);

		hflistView = (HFListView) view.findViewById(R.id.list_pushdata);
		
		rel_option = (RelativeLayout) view.findViewById(R.id.rel_option);
		tv_choose_all = (TextView) view.findViewById(R.id.tv_choose_all);
		tv_choose_all_cancel = (TextView) view.findViewById(R.id.tv_choose_all_cancel);
		tv_choose_num = (TextView) view.findViewById(R.id.tv_choose_num);
		
		// The delete and exit buttons live in the activity's bottom bar, not in this fragment's
		// layout; their click listeners are bound later in longClickRel.
		tv_delete_more = (TextView) ((MainTabsActivity)getActivity()).getLl_bottom_option().findViewById(R.id.tv_delete_more);
		tv_exit = (TextView) ((MainTabsActivity)getActivity()).getLl_bottom_option().findViewById(R.id.tv_exit);
		
		tv_choose_all.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_choose_all.getPaint().setAntiAlias(true);//抗锯齿
		
		tv_choose_all_cancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_choose_all_cancel.getPaint().setAntiAlias(true);//抗锯齿

		//全选
		tv_choose_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks every loaded row as chosen; only rows already paged into list are
				// affected, not older rows still in the database.
				for(MessageBean bean: list){
					bean.setIsChoose(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		//全不选
		tv_choose_all_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(MessageBean bean: list){
					bean.setIsChoose(false);
				}
				// Resets only the displayed count; choose_num itself is recomputed on the next
				// checkbox change.
				tv_choose_num.setText("已选择0项");
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Opens the local database, loads the current user, wires the list's refresh and load-more
	 * callbacks, attaches the adapter and registers the two push receivers, which stay registered
	 * until showOption or onDestroyView removes them.
	 */
	public void initData() {
		context = getActivity();
		//初始化本地数据库句柄
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		mydb = dbHelper.getWritableDatabase();
		Main04DB db04 = new Main04DB(mydb);
		user = db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
		okHttpClientManager = OkHttpClientManager.getInstance();
		title.setText("消息中心");
		okHttpManager = OkHttpClientManager.getInstance();
		
		hflistView.setHFListViewListener(new HFListView.HFListViewListener() {
			
			@Override
			public void onRefresh() {
				// In multi-select mode pull-to-refresh only stops the spinner, so the chosen rows
				// are not replaced by a reload.
				if(showChoose){
					hflistView.setRefreshing(false);
				}else{
					isRefresh = true;
					queryData();
				}
			}
			
			@Override
			public void loadMore() {
				// Load-more keeps the list and nextBeginId, so the next query fetches the 20 rows
				// just below the last one shown.
				isRefresh = false;
				queryData();
			}
		});
		adapter = new MessageListAdapter(getActivity(), list, messageItemButtonClick);
		hflistView.setAdapter(adapter);

		// 动态注册广播接收者，实时接收推送消息
		messagePushReceiver = new MessagePushReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MessagePush");
		getActivity().registerReceiver(messagePushReceiver, intentFilter);	
		
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("HeartPush");
		heartPushReceiver = new HeartPushReceiver();
		getActivity().registerReceiver(heartPushReceiver, intentFilter2);
	}
	
	/**
	 * Dispatches by flag: 1 reads the goods-push table, while 2, 3 and 4 read the message table
	 * with types 1, 2 and 3; any other value loads nothing and leaves the list as it is.
	 */
	private void queryData() {
		if(flag == 1){
			queryPusherData();
		}else if(flag == 2){
			queryMessageData(1);
		}else if(flag == 3){
			queryMessageData(2);
		}else if(flag == 4){
			queryMessageData(3);
		}
	}
	
	/**
	 * 查询数据库，返回type参数指定的消息
	 */
	private void queryMessageData(int type) {
		// Pages the message table backwards by msgId for the logged-in phone, 20 rows at a time,
		// keeping only the msgType set chosen by type.
		String accountPhone = PreferenceAdapter.loadLoginAccount(context);
		LogHelper.d(TAG, "查询常规消息表");
		if (isRefresh) {
			list.clear();
			// A refresh starts just above the largest msgId in the whole table, so the first page
			// begins with the newest row; for example a maximum of 57 gives nextBeginId 58 and the
			// query returns ids from 57 downward.
			Cursor cursor1 = mydb.rawQuery("select max(msgId) from message", null);
			while (cursor1.moveToFirst()) {
				nextBeginId = cursor1.getInt(cursor1.getColumnIndex("max(msgId)"))+1;		
				break;
			}
			cursor1.close();
			LogHelper.d(TAG, "第一次查询，下一次指示id为:" + nextBeginId);
		}
		String sql = "";
		// Type 1 takes msgType 4, 5 and 6, type 2 takes 7, and type 3 takes 0.
		if(type == 1){//签约，还价同意，还价拒绝
			sql = "select * from message where recvPhone=? and msgId<? and msgType in (4,5,6) order by msgId desc limit 0,20";
		}else if(type == 2){//货物已运走
			sql = "select * from message where recvPhone=? and msgId<? and msgType in (7) order by msgId desc limit 0,20";
		}else if(type == 3){//系统、个人消息
			sql = "select * from message where recvPhone=? and msgId<? and msgType in (0) order by msgId desc limit 0,20";
		}
		// msgId < nextBeginId with descending order and limit 20 makes nextBeginId an exclusive
		// upper bound, so each page continues exactly below the previous one.
		Cursor cursor = mydb.rawQuery(sql, new String[]{
				accountPhone, nextBeginId + ""});
		if (cursor.moveToFirst()) {
			do {
				MessageBean messageBean = new MessageBean();
				messageBean.setMsgId(cursor.getInt(cursor
						.getColumnIndex("msgId")));
				messageBean.setInfoId(cursor.getLong(cursor
						.getColumnIndex("infoId")));
				messageBean.setSendPhone((cursor.getString(cursor
						.getColumnIndex("sendPhone"))));
				messageBean.setRecvPhone((cursor.getString(cursor
						.getColumnIndex("recvPhone"))));
				messageBean.setMsg((cursor.getString(cursor
						.getColumnIndex("msg"))));
				messageBean.setMsgTime(cursor.getString(cursor
						.getColumnIndex("msgTime")));
				messageBean.setMsgType(cursor.getInt(cursor
						.getColumnIndex("msgType")));
				messageBean.setSendUserName(cursor.getString(cursor
						.getColumnIndex("sendUserName")));
				messageBean.setRecvTime(cursor.getString(cursor
						.getColumnIndex("recvTime")));
				// After the loop nextBeginId holds the smallest msgId read, for example 38 after a
				// page from 57 down to 38, and the next loadMore uses it as its bound; an empty
				// page leaves it unchanged.
				nextBeginId = messageBean.getMsgId();
				list.add(messageBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		stopListAnimation();
	}

	/**
	 * 查询数据库，返回最多20条货物推送表的消息
	 * 按货单编号从大到小顺序查询
	 */
	private void queryPusherData() {
		// Same paging scheme as queryMessageData, but over order_of_server_push keyed by infoId
		// and with no filter on the receiving phone.
		if (isRefresh) {
			list.clear();
			Cursor cursor1 = mydb.rawQuery("select max(infoId) from order_of_server_push", null);
			while (cursor1.moveToFirst()) {
				nextBeginId = cursor1.getLong(cursor1.getColumnIndex("max(infoId)"))+1;		
				break;
			}
			cursor1.close();
			LogHelper.d(TAG, "第一次查询，下一次指示id为:" + nextBeginId);
		}
		LogHelper.d(TAG, "查询推送消息表");
		pusherMessageCount = 0;
		// Only rows with message_status 0 are shown; deleteInPusher and the multi-delete set it to
		// 1, which hides a row without removing it.
		Cursor cursor = mydb.rawQuery("select * from order_of_server_push where message_status=? and infoId<? order by infoId desc limit 0,20", new String[]{
				"0",nextBeginId + ""});
		if (cursor.moveToFirst()) {
			do {
				MessageBean messageBean = new MessageBean();
				// Goods pushes have no row in the message table, so each is tagged with msgType
				// 14; the row buttons and the multi-delete use this value to treat the row as
				// goods with a GoodInfoBean instead of a msgId.
				messageBean.setMsgType(14);
				GoodInfoBean goodInfoBean = new GoodInfoBean();
				
				goodInfoBean.setInfoId(cursor.getLong(cursor
						.getColumnIndex("infoId")));
				goodInfoBean.setDistance(cursor.getString(cursor
						.getColumnIndex("distance")));
				goodInfoBean.setEnd_address(cursor.getString(cursor
						.getColumnIndex("endAddress")));
				goodInfoBean.setGoodsType(cursor.getString(cursor
						.getColumnIndex("goodsTypeId")));
				
				goodInfoBean.setReleaseTime(cursor.getString(cursor
						.getColumnIndex("releaseTime")));
				// The release time doubles as the message time of the row.
				messageBean.setMsgTime(goodInfoBean.getReleaseTime());
				messageBean.setRecvTime(cursor.getString(cursor
						.getColumnIndex("recvTime")));
				messageBean.setGoodinfoBean(goodInfoBean);
				
				pusherMessageCount++;
				// Keeps the smallest infoId read as the exclusive bound for the next page.
				nextBeginId = goodInfoBean.getInfoId();
				list.add(messageBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		stopListAnimation();
	}


	//显示底部多选操作栏
	private void showOption() {
		// 注销推送服务
		getActivity().unregisterReceiver(messagePushReceiver);
		// Entering multi-select mode stops both receivers so no broadcast reload replaces the rows
		// being chosen; hideOption registers the same instances again.
		getActivity().unregisterReceiver(heartPushReceiver);
		//设置viewpager不能滑动
		((MainTabsActivity)getActivity()).getmViewPager().setCanScroll(false);
		// Slides the option header down by 40, the tab background down by 12 and the activity's
		// bottom bar up by 50, each multiplied by the screen scale and offset by 0.5, over 300 ms;
		// hideOption animates them back.
		ObjectAnimator.ofFloat(rel_option, "translationY", 40*ScreenUtils.getScreenScale(context) + 0.5f).setDuration(300)
		.start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getActivity()).getTabs_background(), "translationY", 12*ScreenUtils.getScreenScale(context) + 0.5f).setDuration(300)
		.start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getActivity()).getLl_bottom_option(), "translationY", -50*ScreenUtils.getScreenScale(context) + 0.5f).setDuration(300)
		.start();
	}

	/**
	 * Reverses showOption: registers both receivers again, lets the view pager swipe, and animates
	 * the header to 0 and the other two views to 0.5.
	 */
	private void hideOption() {
		//启动推送服务
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MessagePush");
		getActivity().registerReceiver(messagePushReceiver, intentFilter);	
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("HeartPush");
		getActivity().registerReceiver(heartPushReceiver, intentFilter2);
		//设置viewpager可以滑动
		((MainTabsActivity)getActivity()).getmViewPager().setCanScroll(true);
		
		ObjectAnimator.ofFloat(rel_option, "translationY", 0f).setDuration(300)
		.start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getActivity()).getTabs_background(), "translationY", 0*ScreenUtils.getScreenScale(context) + 0.5f).setDuration(300)
		.start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getActivity()).getLl_bottom_option(), "translationY", 0*ScreenUtils.getScreenScale(context) + 0.5f).setDuration(300)
		.start();
	}
	 
	//用户按下物理返回键返回时的处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按返回键
		if(keyCode == KeyEvent.KEYCODE_BACK){
				//重设隐藏多选
				for(MessageBean mb : list){
					// Back leaves multi-select mode with the same steps as the exit button: clears
					// every choice, hides the bars, turns off the checkboxes and restores the
					// load-more state from the last query.
					mb.setIsChoose(false);
				}
				hideOption();
				adapter.setShowChoose(false);
				showChoose = false;
				hflistView.setCanLoadMore(canLoadMore);
				adapter.notifyDataSetChanged();
			return true;
		}
		// Every key, back or not, is reported as handled.
		return true;
	}
	
	private HeartPushReceiver heartPushReceiver;
	/**
	 * Last load-more decision from stopListAnimation; kept so it can be applied to the list again
	 * when multi-select mode ends.
	 */
	private boolean canLoadMore = false;
/**
 * Reloads the current category from its newest row on each HeartPush broadcast, but only while the
 * tab is visible.
 */
class HeartPushReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isVisibleToUser){
				LogHelper.d(TAG, "onReceive and isVisibleToUser");
				isRefresh = true;
				queryData();
			}
		}
	}

	/**
	 * Created and registered in initData; the same instance is unregistered and registered again
	 * as multi-select mode starts and ends.
	 */
	private MessagePushReceiver messagePushReceiver;
	
	/**
	 * 收到推送消息广播时，若当前页面对用户可见则刷新列表
	 */
	class MessagePushReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isVisibleToUser){
				LogHelper.d(TAG, "onReceive and isVisibleToUser");
				isRefresh = true;
				queryData();
			}
		}
	}



	/**
	 * 列表项的监听事件
	 */
	private MessageListAdapter.MessageItemButtonClick messageItemButtonClick = new MessageListAdapter.MessageItemButtonClick() {
		
		// Handles a row's agree and disagree buttons; the view's tag holds the row's position in
		// list.
		@Override
		public void onClick(View v, boolean isAgree) {
			int position = (Integer)v.getTag();
			final TipsDialog.Builder builder = new TipsDialog.Builder(context);
			final MessageBean messageBean = list.get(position);
			messageBean.getSendPhone();
			messageBean.getMsgTime();
			if(isAgree){
				// Agree on a goods push only stores the goods in cgoods for onActivityResult;
				// agree on a sign request (type 4) asks for confirmation and then calls orderSign;
				// other types do nothing on agree.
				if(messageBean.getMsgType() == 14){//接到货物信息推送
					cgoods = messageBean.getGoodinfoBean();
				}else if (messageBean.getMsgType() == 4) {//签约请求
					builder.setTitle("提示").setMessage("是否同意由对方来承运您的货物")
							.setOnPositiveButtonClickListener("同意", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									orderSign(messageBean);
									builder.dismiss();
								}
							}).setDefaultNegativeButtonClickListener(true)
							.setCancelable(false)
							.build().showDialog();
				} 
			}else{//不同意
				// Disagree on a goods push hides it at once without a dialog; system notices (type
				// 0) and all other types ask first and then delete the row from the message table.
				if(messageBean.getMsgType() == 14){//接到货物信息推送
					cgoods = messageBean.getGoodinfoBean();
					deleteInPusher(messageBean.getGoodinfoBean());
					builder.dismiss();
				}else if(messageBean.getMsgType() == 0){//通知类消息，需要告知用户
					builder.setTitle("是否删除消息")
					.setMessage("为了您更清楚的了解平台的最新消息，请先了解系统通知内容后再进行删除")
					.setOnPositiveButtonClickListener("删除", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteInMessage(messageBean);
							builder.dismiss();
						}
					}).setDefaultNegativeButtonClickListener(true)
					.setCancelable(false)
					.build().showDialog();
				}else{
					builder.setTitle("提示").setMessage("是否删除消息?")
						.setOnPositiveButtonClickListener("删除", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								deleteInMessage(messageBean);
								builder.dismiss();
							}
						}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false)
						.build().showDialog();
				}
			}
			
		}

		@Override
		public void clickRel(View v) {
			// Opens the goods detail screen for the row's infoId; openedGoods remembers which
			// goods was opened so onActivityResult can hide it when a result of
			// OrderDetailActivity.RESULT comes back.
			int position = (Integer)v.getTag();
			MessageBean mb = list.get(position);
			openedGoods = mb.getGoodinfoBean();
			Intent intent = new Intent(context,GoodsInfoDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("infoId", mb.getGoodinfoBean().getInfoId());
			intent.putExtras(bundle);
			startActivityForResult(intent, 999);
		}

		@Override
		public void longClickRel(View v) {
			//震动提醒
			Vibrator vibrator = (Vibrator) context.
					getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrates for 100 ms as feedback, then marks the pressed row as chosen and checks its
	        // checkbox directly in the row view before the adapter redraws.
	        vibrator.vibrate(100);
			//显示底部导航栏
			int position = (Integer)v.getTag();
			MessageBean mb = list.get(position);
			mb.setIsChoose(true);
			
			View rl = (View)(v.getParent());
			CheckBox ck_choose = (CheckBox) rl.findViewById(R.id.ck_choose);
			ck_choose.setChecked(true);
			// Turning on the mode sets showChoose, so tab clicks and pull-to-refresh do nothing
			// until exit or back.
			showOption();
			adapter.setShowChoose(true);
			showChoose = true;
			adapter.notifyDataSetChanged();
			// The delete and exit listeners are bound again on every long press, each replacing
			// the previous one on the same activity views.
			tv_delete_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Chosen goods pushes (type 14) are hidden by setting message_status to 1, and
					// chosen rows of type 0, 4, 5 or 6 are deleted from the message table;
					// multi-select mode stays on after the reload.
					for(MessageBean mb : list){
						if(mb.getMsgType() == 14){
							if(mb.getIsChoose()){
								mydb.execSQL("update order_of_server_push set message_status=1 where infoId=?", 
										new Object[]{mb.getGoodinfoBean().getInfoId()});
							}
						}else if(mb.getMsgType() == 0 || mb.getMsgType() == 4 || mb.getMsgType() == 5|| mb.getMsgType() == 6){
							if(mb.getIsChoose()){
								mydb.delete("message", "msgId=?", new String[]{mb.getMsgId()+""});
							}
						}
					}
					
					isRefresh = true;
					queryData();
				}
			});

			// Leaves multi-select mode with the same steps as the back key.
			tv_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for(MessageBean mb : list){
						mb.setIsChoose(false);
					}
					hideOption();
					adapter.setShowChoose(false);
					showChoose = false;
					adapter.notifyDataSetChanged();
					hflistView.setCanLoadMore(canLoadMore);
				}
			});
		}
		@Override
		public void checkBoxChange(View v,boolean isChecked) {
			//清空选择记录，重新计算选中数量
			choose_num = 0;
			// Stores the new checkbox state on the row, then counts chosen rows across the whole
			// list; for example, with three rows chosen, unchecking one shows a count of 2.
			int position = (Integer)v.getTag();
			if(isChecked){
				list.get(position).setIsChoose(true);
			}else{
				list.get(position).setIsChoose(false);
			}
			
			for(MessageBean mb: list){
				if(mb.getIsChoose()){
					choose_num++;
				}
			}
			tv_choose_num.setText("已选择" + choose_num+"项");
		}
		@Override
		public void clickRelOnShowChoose(View v) {
			int position = (Integer)v.getTag();
			MessageBean mb = list.get(position);
			mb.setIsChoose(true);
			View rl = (View)(v.getParent());
			CheckBox ck_choose = (CheckBox) rl.findViewById(R.id.ck_choose);
			ck_choose.setChecked(!ck_choose.isChecked());
		}
	};
	/**
	 * 向服务器确认签约，并通过推送把签约结果通知对方
	 * @param messageBean
	 */
	private  void orderSign(final MessageBean messageBean){
		String url = SystemConstant.URL.SURE_CARRY;
		url += ("?phone=" + PreferenceAdapter.loadLoginAccount(context));
		url += ("&carryphone=" + messageBean.getSendPhone());
		url += ("&infoid=" + messageBean.getInfoId());
		// onError only logs and shows a failure toast, so the request message stays in the list.
		okHttpManager.getGetDelegate().getAsyn(url , new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {
				LogHelper.d(TAG, "申请签约接口访问失败:" + request);
				e.printStackTrace();
				Toast.makeText(context, "发送消息失败", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onResponse(String response) {
				LogHelper.d(TAG, "申请签约服务器的返回:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// result_code 0 means signed, 100 means the request was already signed, and
					// any other value is a failure; a missing field or malformed JSON falls to the
					// JSONException branch.
					int result_code = jsonObject.getInt("result_code");
					JNIUtils jniUtils = new JNIUtils();
					String sendName = PreferenceAdapter.loadLoginUserName(context);
					String msgcontent = messageBean.getInfoId()+"";
					byte[] sendNameByte = null, msgcontentByte = null;
					try {
						// The user name and infoId are encoded as GBK before being passed to the
						// native sendmsg; if that charset were unavailable the array would stay
						// null.
						sendNameByte = sendName.getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						msgcontentByte = msgcontent.getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					//签约成功/成交
					if(0 == result_code){
						// On success the local request row is deleted first, then sendmsg pushes
						// message type 5 from the logged-in phone to the sender; a nonzero return
						// only changes the toast, which then asks the user to tell the other side
						// by phone or SMS.
						deleteInMessage(messageBean);
						// 5：签约成功类型的推送消息
						int jniresult = jniUtils.sendmsg(Long.valueOf(PreferenceAdapter.loadLoginAccount(context)), 
								sendNameByte, Long.valueOf(messageBean.getSendPhone()), 5, msgcontentByte);
						if(jniresult == 0){
							Toast.makeText(context, "签约成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "签约成功，你可以电话或者短信通知对方", Toast.LENGTH_SHORT).show();
						}
					}else if(100 == result_code){//签约失败，该请求已经完成了签约
						// Code 100 offers to delete the stale request instead of notifying anyone.
						final TipsDialog.Builder builder = new TipsDialog.Builder(context);
						builder.setTitle("提示消息").setMessage("签约失败，该请求已经完成了签约，是否删除该消息？")
						.setOnPositiveButtonClickListener("删除", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								deleteInMessage(messageBean);
								builder.dismiss();
							}
						})
						.setDefaultNegativeButtonClickListener(true)
						.setCancelable(false)
						.build()
						.showDialog();
						
					}else{//其他原因，签约失败
						// 6：签约失败类型的推送消息
						jniUtils.sendmsg(Long.valueOf(PreferenceAdapter.loadLoginAccount(context)), 
								sendNameByte, Long.valueOf(messageBean.getSendPhone()), 6, msgcontentByte);
						// Other codes notify the sender with push type 6 and ignore sendmsg's
						// return value.
						Toast.makeText(context, "签约失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "签约失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	//将货物推送消息标记为已删除并刷新列表
	private void deleteInPusher(GoodInfoBean goodinfoBean) {
		// 更新货物消息的数据表状态字段为1
		ContentValues cv=new ContentValues();
		// Goods pushes are never deleted, only marked with message_status 1 so queryPusherData
		// skips them.
		cv.put("message_status","1");
		int result=mydb.update("order_of_server_push", cv, "infoId=?", new String[]{goodinfoBean.getInfoId()+""});
		// The list is reloaded from the newest row only when at least one row changed; an unknown
		// infoId leaves the screen untouched.
		if (result>=1){					
			isRefresh = true;
			queryData();//刷新数据
		}
	}
	
	private void deleteInMessage(MessageBean messageBean){		
		LogHelper.d(TAG, "从本地数据库删除订单id为：" + messageBean.toString() + "的消息数据");
		// Deletes by msgId and reloads only if a row was removed, so deleting a message that is
		// already gone changes nothing on screen.
		int result = mydb.delete("message", "msgId=?", new String[] { messageBean.getMsgId()+"" });
		LogHelper.d(TAG, "删除记录数为:" + result);
		if (result>=1){	
			LogHelper.d(TAG, "删除成功，刷新");
			isRefresh = true;
			queryData();//刷新数据
		}
	}
	
	//签约后，操作数据库并提示
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// For TO_PHONE_WITH_GOODSPUSHER, offers to open OrderAgreementActivity for cgoods, passing
		// its infoId, its phone and the whole bean in a bundle under the key bundle, with request
		// code 144.
		if(requestCode == TO_PHONE_WITH_GOODSPUSHER){
			final TipsDialog.Builder builder = new TipsDialog.Builder(context);
			builder.setTitle("是否现在去邀请签约").setMessage("跳转到签约页面即可发起签约邀请")
			.setOnPositiveButtonClickListener("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转到签约页面
					Intent intent_orderAgreeActivity = new Intent(getActivity(), OrderAgreementActivity.class);
					Bundle bund_order = new Bundle();
					bund_order.putLong("orderinfoid", cgoods.getInfoId());
					bund_order.putString("orderphone", cgoods.getPhone());
					bund_order.putSerializable("cgoods", cgoods);
					intent_orderAgreeActivity.putExtra("bundle", bund_order);
					startActivityForResult(intent_orderAgreeActivity, 144);
					builder.dismiss();
				}
			}).setDefaultNegativeButtonClickListener(true)
			.setCancelable(false)
			.build().showDialog();
		}else if(OrderAgreementActivity.ORDER_AGREE == resultCode){
			// Checked by resultCode alone, whatever the request: ORDER_AGREE hides the goods in
			// cgoods and reloads the list.
			deleteInPusher(cgoods);
			queryData();
		}else if(OrderDetailActivity.RESULT == resultCode){
			deleteInPusher(openedGoods);
		}
	}
	
	private void stopListAnimation() {
		// Only a refresh stops the pull-to-refresh spinner; load-more pages leave it as it is.
		if (isRefresh) {
			hflistView.setRefreshing(false);
		}
		//列表条数为20的整数倍时允许加载更多
		if(list.size()>0 && list.size()%20 == 0){
			canLoadMore = true;
		}else{
			canLoadMore = false;
		}
		hflistView.setCanLoadMore(canLoadMore);
		// The list is sorted with MessageComprator1 after each query, so that comparator sets the
		// display order, not the SQL order.
		Collections.sort(list, new MessageComprator1());
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lets callers read whether multi-select mode is on.
	 */
	public boolean getShowChoose() {
		return showChoose;
	}

}
