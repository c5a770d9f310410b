/*
 * Shows and edits the logged-in user's profile, keyed by the login phone from PreferenceAdapter.
 * The profile is read from the local database, and only if no row exists is it fetched from the
 * server on a background thread. Sex and birthday are edited through dialogs, and nickname, folk
 * and address are typed in directly. The update button posts six fields on another thread. All
 * threads report back to the UI through the handler: what 1 means a fetched profile, 2 a network
 * failure, and 3 the update reply, which writes to the local database only when the result code is
 * "0". The database opened in initView stays open until onDestroy.
 */
package com.cq.dddh.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.Result;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.util.GsonUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;

public class Tab04_MyInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView Texttile;
	private Context context;
	private TextView tv_myname; //我的姓名
	private TextView tv_mysfz; //我的身份证
	private EditText tv_mynickname; //我的昵称
	private TextView tv_mysex; //我的性别
	private TextView tv_mybirthday; //我的生日
	private EditText tv_myfolk; //我的名族
	private EditText tv_myaddress; //居住地址
	private Button rightButton; //跳转到我的证书
	private ImageView myQrcodeIV; //我的二维码
	private Button updateButton; //个人信息修改按钮
	/**
	 * Filled on the submit thread with exactly the values sent to the server, then read by handler
	 * case 3, so the local row changes only after the server accepts.
	 */
	private UserBean updateUserBean;
	//dialog
	private CustomProgressDialog.Builder progressBuilder;
	//获取数据库公用类
	private DBHelper dbh;
	/**
	 * Opened writable in initView and closed in onDestroy; main04DB does all its reads and writes
	 * through this one connection.
	 */
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;

	/**
	 * Copied from the views when submit is tapped and read later by the submit thread.
	 */
	String nickName; //我的昵称
	String sex; //我的性别
	String birthday; //我的生日
	String folk; //我的名族
	String address; //地址

	DatePicker datePicker; //生日日历

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_myinfomation);
		// initView must run first, because initData needs main04DB, Texttile and context, which it
		// sets.
		initView();
		initData();
		//添加点击事件
		setClickEvent(updateButton);
		setClickEvent(tv_mysex);
		setClickEvent(tv_mybirthday);
		setClickEvent(myQrcodeIV);

		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/* 设置点击事件 */
	public void setClickEvent(View v) {
		// One anonymous listener per view, dispatched by view id; an id with no case does nothing.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case  R.id.iv_myqrcode: //我的二维码
					Intent it=new Intent(Tab04_MyInfomationActivity.this,DownLoadQrcodeActivity.class);
					startActivity(it);
					break;
				case R.id.tab04_mysex_2: //性别
					// Preselects the current value: the text "男" selects 0, and any other text,
					// including an empty one, selects 1.
					int i = 0;
					if ("男".equals(tv_mysex.getText().toString().trim())) {
						i = 0;
					} else {
						i = 1;
					}
					new AlertDialog.Builder(context)
							.setTitle("性别")
							.setSingleChoiceItems(
									new String[] { "男", "女" },
									i,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											switch (which) {
											case 0:
												tv_mysex.setText("男");
												break;
											case 1:
												tv_mysex.setText("女");
												break;
											}
										}
									}).setNegativeButton("取消", null).show();
					break;
				case R.id.tab04_mybirthday_2: //生日
					// A new picker each time, so the shared datePicker field always points at the
					// dialog now showing.
					datePicker = new DatePicker(context);
					datePicker.setCalendarViewShown(false);
					try {
						birthday = tv_mybirthday.getText().toString().trim();
						// For "1990-05-07" this gives init(1990, 4, 7), because DatePicker months
						// are zero-based. Text that is empty, has fewer than three parts or is not
						// numeric throws, and the catch leaves the picker on its default date.
						String[] births = birthday.split("-");
						datePicker.init(Integer.valueOf(births[0]),
								Integer.valueOf(births[1]) - 1,
								Integer.valueOf(births[2]), null);
					} catch (Exception e) {

					}
					new AlertDialog.Builder(context)
					.setTitle("设置日期")
					.setView(datePicker)
					.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int year = datePicker.getYear();
								// Adds one back to the zero-based month and zero-pads, so 1990, 4,
								// 7 becomes "1990-05-07", the same format that is parsed above.
								int month = datePicker.getMonth() + 1;
								int day = datePicker.getDayOfMonth();
								String birth = year + "-"
										+ (month < 10 ? "0" + month : "" + month)
										+ "-"
										+ (day < 10 ? "0" + day : "" + day);
								tv_mybirthday.setText(birth);
							}
						}).setNegativeButton("取消", null).show();
					break;
				case R.id.btn_updatemyinfomation: //更新到服务器
					nickName = tv_mynickname.getText().toString();
					sex = tv_mysex.getText().toString();
					birthday = tv_mybirthday.getText().toString();
					folk = tv_myfolk.getText().toString();
					address = tv_myaddress.getText().toString();
					// Only nickname, folk and address are checked, and only against the exact
					// empty string, because these values are not trimmed; whitespace-only input
					// passes.
					if ("".equals(nickName)) {
						Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if ("".equals(folk)) {
						Toast.makeText(context, "请输入民族", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if ("".equals(address)) {
						Toast.makeText(context, "请输入居住地址",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 首先显示弹出框
					ShowproDialog("正在修改...");
					// 开启线程提交到服务器
					Thread t = new Thread() {
						@Override
						public void run() {
							// Obtained before the try, so the finally always sends it: what 3 with
							// the response on success, or what 2 with no obj on any exception.
							Message msg = handler.obtainMessage();
							try {
								OkHttpClientManager httpManager =OkHttpClientManager.getInstance();
								OkHttpClientManager.PostDelegate post	=httpManager.getPostDelegate();

								//设置参数
								OkHttpClientManager.Param p1	=new OkHttpClientManager.Param("phone",PreferenceAdapter.loadLoginAccount(context));
								OkHttpClientManager.Param p2	=new OkHttpClientManager.Param("nickName",nickName);
								OkHttpClientManager.Param p3	=new OkHttpClientManager.Param("sex",sex);
								OkHttpClientManager.Param p4	=new OkHttpClientManager.Param("birthday",birthday);
								OkHttpClientManager.Param p5	=new OkHttpClientManager.Param("folk",folk);
								OkHttpClientManager.Param p6	=new OkHttpClientManager.Param("address",address);

								updateUserBean = new UserBean();
								updateUserBean.setPhone(PreferenceAdapter.loadLoginAccount(context));
								updateUserBean.setNickName(nickName);
								updateUserBean.setSex(sex);
								updateUserBean.setBirthday(birthday);
								updateUserBean.setFolk(folk);
								updateUserBean.setAddress(address);

								String resultString	=post.postAsString(
										SystemConstant.HTTP_WEB
												+ "user/updateUserInfo.do",
										new OkHttpClientManager.Param[]{p1,p2,p3,p4,p5,p6}

								);
								// The raw response string goes to the handler, which parses it on
								// the UI thread.
								msg.what = 3;
								msg.obj = resultString;
								super.run();
							} catch (Exception e) {
								msg.what = 2;
							} finally {
								handler.sendMessage(msg);
							}
						}
					};
					t.start();
					break;
				}
			}
		});
	}

	public void initView() {
		this.context = this;
		// DBHelper gives a writable connection held for the activity's lifetime.
		dbh = new DBHelper(this.context);
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);
		Texttile = (TextView) findViewById(R.id.title_text);

		//信息
		tv_myname = (TextView) findViewById(R.id.tab04_myname_2);
		tv_mysfz = (TextView) findViewById(R.id.tab04_mysfz_2);
		tv_mynickname = (EditText) findViewById(R.id.tab04_mynickname_2);
		tv_mysex = (TextView) findViewById(R.id.tab04_mysex_2);
		tv_mybirthday = (TextView) findViewById(R.id.tab04_mybirthday_2);
		tv_myfolk = (EditText) findViewById(R.id.tab04_myfolk_2);
		tv_myaddress = (EditText) findViewById(R.id.tab04_myaddress_2);
		myQrcodeIV = (ImageView) findViewById(R.id.iv_myqrcode);
		updateButton = (Button) findViewById(R.id.btn_updatemyinfomation);

		rightButton = (Button) findViewById(R.id.navigation_right_button);
		rightButton.setText("附件");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						Tab04_MyCertificatesActivity.class);
				startActivity(intent);
			}
		});
	}

	public void initData() {
		Texttile.setText("我的信息");
		//从数据查询
		UserBean user = main04DB.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
		if (user!=null) {
			// 更新ui
			updateUI(user);
		} else  {
			//如果数据没有,就在去服务器获取
			Thread t = new Thread() {
				public void run() {
					try {

						OkHttpClientManager httpManager =OkHttpClientManager.getInstance();
						OkHttpClientManager.PostDelegate post	=httpManager.getPostDelegate();

						/**
						 * 传递手机号给服务器
						 */
						OkHttpClientManager.Param p1=new OkHttpClientManager.Param("phone",PreferenceAdapter.loadLoginAccount(context));
						String resultString = post.postAsString(
								SystemConstant.HTTP_WEB
										+ "user/findUserByPhone.do", new OkHttpClientManager.Param[]{p1}

						);

						// Sent only after postAsString returns. Any exception, including one from
						// the request, sends what 2 instead.
						Message msg = handler.obtainMessage();
						msg.obj = resultString;
						msg.what = 1;
						handler.sendMessage(msg);
				
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
				
				super.run();
			}
		};
		t.start();
		}
	
}

/** 界面变换方法 **/
Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				// The server's profile (no local copy yet): kept in base_user and shown.
				Result<UserBean> result1 = (Result<UserBean>) GsonUtil.buildResultFromJsonStr(msg.obj.toString(), UserBean.class);
				// A code other than "0" is ignored here; no progress dialog was shown for loading,
				// so nothing needs dismissing.
				if ("0".equals(result1.getResult_code())) {
					// Saved before it is displayed, so the next visit finds it in initData's local
					// query instead of calling the server.
					main04DB.saveUserBean(result1.<UserBean>getResult_msg());
					updateUI(result1.<UserBean>getResult_msg());
				}
				break;
			case 2:
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
						.show();
				if(null!=progressBuilder){
					progressBuilder.dismiss();
				}
				break;
			case 3:
				Result<String> result3;
				result3 = (Result<String>) GsonUtil.buildResultFromJsonStr(
						msg.obj.toString(), String.class);
				if ("0".equals(result3.getResult_code())) {
					// 将修改后的信息保存到本地
					int isok = main04DB
							.updateUserBean(updateUserBean);
					if (isok == 1) {
						Toast.makeText(
								context,
								result3.getResult_msg().toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "修改失败".toString(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, result3.getResult_msg().toString(),
							Toast.LENGTH_SHORT).show();
				}
				if(null!=progressBuilder){
					progressBuilder.dismiss();
				}
				break;

			}
		} catch (Exception e) {
			// Reached when, for example, the JSON does not parse; the dialog is dismissed so the
			// screen does not stay blocked.
			Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			if(null!=progressBuilder){
				progressBuilder.dismiss();
			}
		}
	}
};

/**
 * 销毁方法
 */
@Override
protected void onDestroy() {
	// Releases the connection opened in initView.
	if (sqlDB != null) {
		sqlDB.close();
	}
	super.onDestroy();
}

/**
 * 显示请等等待框
 */
public void ShowproDialog(String msg) {
	// Each call replaces progressBuilder, so the handler's dismiss acts on the most recent dialog.
	progressBuilder = new CustomProgressDialog.Builder(
			context);
	progressBuilder
			.setMessage(msg)
			.setCancelable(false)
			.setOnKeyListener(
					new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Back dismisses the dialog even though it is built non-cancelable;
							// returning false does not consume the key event.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								progressBuilder.dismiss();
							}
							return false;
						}
					}).build();
}

@Override
public void onClick(View v) {
	// Only the image_back id is handled, by closing the activity.
	switch (v.getId()) {
	case R.id.image_back:
		finish();
		break;
	}
}

private void updateUI(UserBean user) {
	// The sex and birthday texts set here also decide the sex dialog's preselected item and the
	// date picker's starting date.
	tv_myname.setText(user.getName());
	tv_mysfz.setText(user.getSfz());
	tv_mynickname.setText(user.getNickName());
	tv_mybirthday.setText(user.getBirthday());
	tv_mysex.setText(user.getSex());
	tv_myfolk.setText(user.getFolk());
	tv_myaddress.setText(user.getAddress());
}

}
