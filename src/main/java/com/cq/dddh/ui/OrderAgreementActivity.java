/*
 * Shows an order agreement screen that, once its checkbox is ticked, invites the phone number that
 * sent the order to sign it. The button starts a worker thread that calls the native sendmsg with
 * the logged-in account, the GBK-encoded user name, the order id and message type 4. The worker
 * posts 10000 or 10086 to a main-thread Handler, which closes the progress dialog and shows the
 * tips dialog or a toast. The other side's answer arrives as an "INVIDE_AGREE" broadcast that the
 * receiver turns into INVITE_OK or INVITE_ERR. The receiver is registered in initData and
 * unregistered in onDestroy.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;

import java.io.UnsupportedEncodingException;

/**
 * 订单协议 Activity
 */
public class OrderAgreementActivity extends Activity implements
		View.OnClickListener {
	private String recvGoodsPhone; // 新建 收货的人的手机号
	private Bundle bundle;

	private TextView title;
	private Button agreeButton;
	private CheckBox agreeBox;

	private SQLiteDatabase mydb;
	private DBHelper dbHelper;
	private OrderDB orderDB;
	// 同意此订单协议的标志
	private boolean isAgree;

	/**
	 * Result codes for the calling activity: ORDER_AGREE is set by the tips dialog's button,
	 * ORDER_QUIT by the back image.
	 */
	public static final int ORDER_AGREE = 144;
	public static final int ORDER_QUIT = 155;

	/**
	 * orderinfoId 是发邀请订单的id
	 */
	private long orderinfoId;
	/**
	 * 发出订单的 手机号
	 */
	private String orderphone;

	private String myurl = "msg/addMsg.do";// 处理消息的 接口

	/**
	 * Set to "ok" on the worker thread when sendmsg returns 0.
	 */
	private String signResult;

	private OkHttpClientManager okhttpManager;
	private Context context;

	// 邀请消息等待框
	private CustomProgressDialog.Builder progressBuilder;

	private final String TAG = "OrderAgreementActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_agreement);
		context = this;
		// initView must run first because initData sets text and listeners on the views it looks
		// up.
		initView();
		initData();
		// progressBuilder is only created inside initData, so this line must follow it.
		progressBuilder.setCancelable(false);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		agreeBox = (CheckBox) findViewById(R.id.agreebox);
		agreeButton = (Button) findViewById(R.id.agreebutton);
	}

	private void initData() {
		title.setText("订单协议");
		// The caller must put a "bundle" extra. Without it getBundleExtra returns null and the
		// next line throws. orderphone must be all digits, because sendMsgInJNI parses it with
		// Long.valueOf.
		bundle = getIntent().getBundleExtra("bundle");
		orderinfoId = bundle.getLong("orderinfoid");
		orderphone = bundle.getString("orderphone");
		Log.e(orderinfoId + "", orderphone);
		agreeButton.setOnClickListener(this);

		dbHelper = new DBHelper(this);
		mydb = dbHelper.getWritableDatabase();
		orderDB = new OrderDB(mydb);

		agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// isAgree mirrors the checkbox, and onClick sends only while it is true.
				isAgree = isChecked;
			}
		});

		okhttpManager = OkHttpClientManager.getInstance();

		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage("邀请对方签约...").setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back closes the progress dialog even though it is not cancelable.
						// Returning false leaves the key event to normal handling.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressBuilder.dismiss();
						}
						return false;
					}
				});

		// Built once here and shown only from the handler's 10000 case.
		mDialogBuilder = new TipsDialog.Builder(context);
		mDialogBuilder.setTitle("签约提示")
				.setMessage("邀请签约成功，等待对方同意").setCancelable(false)
				.setOnPositiveButtonClickListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(ORDER_AGREE);
						mDialogBuilder.dismiss();
						finish();
					}
				}).build();

		regReceiver();
	}

	// 邀请签约结果广播接收
	class InvideReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The default of 1 means an intent without the extra counts as a failure. Only 0 maps
			// to INVITE_OK; any other value becomes INVITE_ERR with the "msg" extra as its text.
			int invideResult = intent.getIntExtra("invideResult", 1);
			if (invideResult == 0) {
				handler.sendEmptyMessage(INVITE_OK);
			} else {
				Message msg = new Message();
				msg.what = INVITE_ERR;
				msg.obj = intent.getStringExtra("msg");
				handler.sendMessage(msg);
			}
		}
	}

	private TipsDialog.Builder mDialogBuilder;
	private final static int INVITE_DELAY = 334;
	private final static int INVITE_OK = 521;
	private final static int INVITE_ERR = 534;

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * worker thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVITE_DELAY: // 邀请签约 没有回应
				// The toast appears only while the dialog is still up, so a delay message that
				// arrives after another outcome stays silent.
				if (progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
					Toast.makeText(OrderAgreementActivity.this,
							"邀请签约失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			case INVITE_OK:
				if (progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
				break;
			case INVITE_ERR: // 邀请签约失败，显示原因
				if (progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
				// If the broadcast had no "msg" extra, String.valueOf turns the null into the text
				// "null".
				Toast.makeText(OrderAgreementActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			
			// Sent when sendmsg returns 0. The tips dialog's button then returns ORDER_AGREE and
			// closes this screen. A screen already left shows no dialog.
			case 10000: // app邀请签约成功
				progressBuilder.dismiss();
				if (!isFinishing() && !isDestroyed()) {
					mDialogBuilder.showDialog();
				}
				break;
			
				case 10086: // app邀请签约失败，
					// Unlike the INVITE cases, this dismisses without checking whether the dialog
					// is showing.
					progressBuilder.dismiss();
					Toast.makeText(OrderAgreementActivity.this, "发送签约请求失败，请重试", Toast.LENGTH_SHORT).show();
					break;

			default:
				break;
			}
		}

	};

	/**
	 * 邀请签约 结果广播
	 */
	private InvideReceive invideReceive;

	private void regReceiver() {
		invideReceive = new InvideReceive();
		IntentFilter intentFilter = new IntentFilter("INVIDE_AGREE");
		registerReceiver(invideReceive, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in regReceiver, so broadcasts stop before the activity goes
		// away.
		unregisterReceiver(invideReceive);
		if (progressBuilder.dialogIsShowing()) {
			progressBuilder.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreebutton: // 发送订单协议邀请
			if (isAgree) {                      
				// The progress dialog is built before the send starts, and the handler dismisses
				// it when a result message comes in.
				progressBuilder.build();   // 同意订单协议 进度提示框 构建

				/**
				 * sendmsg(long accounts, byte[] name, long phone, int type,
				 * byte[] msg); accounts 自己账号
				 */
				sendMsgInJNI();            // 调用jni方法 发送msg消息
			} else {
				Toast.makeText(this, "你还未同意此订单协议", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.image_back:
			// The caller gets ORDER_QUIT, so it can tell leaving apart from a sent invitation.
			setResult(ORDER_QUIT);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送jni消息
	 */
	private void sendMsgInJNI() {
		// 使用自己的账号
		long account = Long
				.valueOf(PreferenceAdapter.loadLoginAccount(this));
		// The native send runs off the main thread, and its outcome reaches the UI only through
		// handler messages.
		Thread t = new Thread() 
		{

			@Override
			public void run() 
			{
				JNIUtils jniUtils = new JNIUtils();
				String sendName = PreferenceAdapter
						.loadLoginUserName(context);
				//msgcontent为  订单的id 传过去
				String msgcontent = orderinfoId + "";
				try 
				{
					// For example, orderinfoId 1024 becomes "1024" and then four single-byte GBK
					// characters.
					byte[] sendNameByte = sendName.getBytes("GBK");      
					byte[] msgcontentByte = msgcontent.getBytes("GBK");
					// This logs the array object strings, not the byte contents.
					Log.e(sendNameByte + "", msgcontentByte + "");
					
					int jniresult = jniUtils.sendmsg(account, sendNameByte,
							Long.valueOf(orderphone), 4, msgcontentByte);
					// A return of 0 means success, as the log text below also states.
					if(jniresult == 0){
						signResult = "ok";
						handler.sendEmptyMessage(10000);
					}else {
						handler.sendEmptyMessage(10086);
					}
					
					LogHelper.d(TAG, "jni消息回应,发送成功应该为0:" + jniresult);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A Thread made without a Runnable does nothing in super.run.
				super.run();
			}
		};
		t.start();
	}

	protected long savaInOrder(GoodInfoBean cgoods) {
		return 0;
	}

}
