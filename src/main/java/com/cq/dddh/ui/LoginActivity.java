/*
 * Login screen that fills the phone and password fields from saved preferences, checks them, and
 * sends them on a background thread to the login URL through OkHttpClientManager, saving the
 * credentials and opening MainTabsActivity when the server answers result_code 0. A second path
 * starts from a "LOGIN" broadcast: its receiver passes the state to the shared Handler, which on
 * success saves the credentials and opens the main screen while a thread refreshes the stored user
 * record from the server. The same Handler drives an APK update download, written by a Runnable
 * into the external download folder, and then launches the installer. onCreate must call initView
 * and initData before initJNI, because initJNI reads the text fields and savePath.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.Appation;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.service.JNIServer;
import com.cq.dddh.util.GsonUtil;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Negative message codes for the Handler, kept apart from the login states 0 to 3, the value
	 * 123 and the download codes.
	 */
	private static final int NETWORK_ERR = -1;
	private static final int SOCKET_TIMEOUT = -2;

	private JNIUtils jniUtils;
	private EditText editName, editpwd;
	private Button btnLogin;
	private Context context;
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;
	private LoginBroadcastreceiver loginBroadcastreceiver;
	private JNIServer jniserver;
	private CustomProgressDialog.Builder progressBuilder;
	/**
	 * Checked after each chunk by the download loop; set by DOWN_OVER or by the back key in the
	 * download dialog to end the loop.
	 */
	private boolean interceptFlag = false;
	// 下载对话框
	private CustomProgressDialog.Builder downDialogBuilder;

	private String apkUrl = "";
	private static final int DOWN_UPDATE = 10000;
	private static final int DOWN_OVER = 20000;
	private static final int DOWN_ERR = 30000;
	private String downloadUrl = "download_app/downloadApp.do";
	/**
	 * Static download folder, filled in by initData before initJNI builds saveFileName from it.
	 */
	private static String savePath = "";

	public String verSion = "";
	/**
	 * Update size in bytes, taken from the saved config; cast to int, it becomes the download
	 * dialog's maximum.
	 */
	private double fileSzie = 0;

	private String saveFileName = "";
	private static final int LOGIN_STSTE_OK = 0;// 登陆成功
	private static final int LOGIN_STSTE_NOTUSER = 1;// 用户无此帐号
	private static final int LOGIN_STSTE_PWDERR = 2;// 用户密码错误
	/**
	 * The value 123 is the Handler code for a failed broadcast login, with the state string
	 * carried in msg.obj.
	 */
	private static final int LOGIN_STSTE_NOTUERHET = 3, login = 123;// 网络未连接
	/**
	 * Byte count written by the download thread and read by the Handler on DOWN_UPDATE.
	 */
	int progress = 0;
	private final String TAG = "LoginActivity";
	private Thread downLoadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TextView text = (TextView) findViewById(R.id.wjmm_text);
		text.setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so each activity instance registers
		// exactly once.
		regLoginBroadcastreceiver();
		context = this;
		initView();
		initData();
		initJNI();

	}

	private void initJNI() {

		String ip = PreferenceAdapter.loadIP(context);
		int port = PreferenceAdapter.loadPort(context);
		// The config counts as loaded only when the IP is non-empty and the port is non-zero;
		// otherwise only an error toast is shown.
		if (!"".equals(ip) && port != 0) {

			// 获取配置信息
			String[] configArray = PreferenceAdapter.loadVersion(context).split("#");
			if (configArray.length > 2) {
				verSion = configArray[0];
				fileSzie = Double.parseDouble(configArray[1]);
				apkUrl = configArray[2];

				// For example, version "2.1" gives savePath + "2.1DDDH.apk", which installApk
				// later opens.
				saveFileName = savePath + verSion + "DDDH.apk";
				// 版本号不同时只计算更新包大小（MB）
				if (!Appation.getVersion(context).equals(verSion)) {

					// Bytes to MB, rounded half-up to two places: 5242880 / 1048576 gives 5.00.
					double M = fileSzie / (1024 * 1024);
					float size = new BigDecimal(M).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

				} else {
					LogHelper.d(TAG, "版本相等，不执行更新");
					String spf_userName = editName.getText().toString().trim() + "";
					String spf_pwd = editpwd.getText().toString().trim() + "";

					// Auto-login happens only when the saved account is a valid mobile number, the
					// password is non-empty and the "login" flag was set by an earlier success; it
					// calls onClick just as a tap would.
					if (!spf_userName.equals("") && Appation.isMobileNO(spf_userName)) {
						if (!spf_pwd.equals("") && DDDHApplication.spf.getBoolean("login", false)) {
							onClick(btnLogin);
						}
					}

				}
			} else {

				String spf_userName = editName.getText().toString().trim() + "";
				String spf_pwd = editpwd.getText().toString().trim() + "";

				if (!spf_userName.equals("") && Appation.isMobileNO(spf_userName) && spf_pwd.equals("")) {
				}
			}
		} else {
			Toast.makeText(context, "加载配置出错", Toast.LENGTH_SHORT).show();
		}

	}

	private void initData() {
		dbh = new DBHelper(context);
		// One writable database backs Main04DB, which the broadcast thread uses to swap the stored
		// user.
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		savePath = sdPath + "/com.cq.dddh/download/";
		File f = new File(savePath);
		if (!f.exists()) {
			f.mkdirs();
		}

	}

	/**
	 * Builds a new dialog each call and replaces the field; the back key dismisses it, and
	 * returning false lets the key event go on to the default handling.
	 */
	private void showLoginNotice(String Msg) {
		progressBuilder = new CustomProgressDialog.Builder(this);
		progressBuilder.setMessage(Msg).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressBuilder.dismiss();
				}
				return false;
			}
		}).build();

	}

	public void initView() {
		editName = (EditText) findViewById(R.id.et_phone_number);
		editpwd = (EditText) findViewById(R.id.et_pawd);
		btnLogin = (Button) findViewById(R.id.btn_login);

		editName.setText(PreferenceAdapter.loadLoginAccount(context));
		// Puts the cursor at the end of the restored account text.
		editName.setSelection(PreferenceAdapter.loadLoginAccount(context).length());
		editpwd.setText(PreferenceAdapter.loadLoginPassWord(context));

	}

	/**
	 * 注册登陆广播
	 */
	public void regLoginBroadcastreceiver() {

		loginBroadcastreceiver = new LoginBroadcastreceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOGIN");
		// From API 33, receivers registered at runtime must declare whether they are exported;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginBroadcastreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginBroadcastreceiver, filter);
		}

	}

	/**
	 * 注销登陆广播
	 */
	public void unregLoginBroadcastreceiver() {

		unregisterReceiver(loginBroadcastreceiver);

	}

	@Override
	protected void onDestroy() {

		unregLoginBroadcastreceiver();

		// Closes a login dialog that is still showing so it does not outlive the activity window.
		if (progressBuilder != null) {
			if (progressBuilder.dialogIsShowing()) {
				progressBuilder.dismiss();
			}
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.wjmm_text:
			Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(forgotPasswordIntent);
			break;
		case R.id.btn_login:
			LogHelper.d("LoginActivity", "登录按钮点击");

			final String name = editName.getText().toString().trim() + "";
			final String pwd = editpwd.getText().toString().trim() + "";

			// The checks run in order: empty phone, invalid phone number, then empty password.
			// Only when all pass is the dialog shown and the request sent.
			if (name.equals("")) {

				Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				if (!Appation.isMobileNO(name)) {

					Toast.makeText(context, "输入有效的手机号码！", Toast.LENGTH_SHORT).show();

				} else {
					if (pwd.equals("")) {

						Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();

					} else {

						showLoginNotice("正在登录...");
						// This thread only builds the URL and queues the asynchronous GET; the
						// result arrives in the callbacks below.
						new Thread(new Runnable() {

							@Override
							public void run() {

								LogHelper.d("LoginActivity", "登录账户为：" + name);
								String url = SystemConstant.URL.LOGIN_URL;
								url += "?phone=" + name;
								// The password is percent-encoded so characters such as & or #
								// don't split the query string.
								url += "&password=" + Uri.encode(pwd);

								final OkHttpClientManager http = OkHttpClientManager.getInstance();
								http.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
										if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
											progressBuilder.dismiss();
										}
									}

									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonRes = new JSONObject(response);
											// A missing result_code makes getInt throw. If
											// result_code is 0 but result_msg is absent, js is
											// null and optString throws. The catch below turns
											// both into the generic failure toast.
											int result_code = jsonRes.getInt("result_code");
											JSONObject js = jsonRes.optJSONObject("result_msg");
											if (result_code == 0) {
												PreferenceAdapter.saveLoginPassWord(context, pwd);
												PreferenceAdapter.saveLoginAccount(context, name);
												PreferenceAdapter.saveUserInviteCode(context, js.optString("userid"));
												DDDHApplication.spf.edit().putBoolean("login", true).commit();
												Intent intent = new Intent(context, MainTabsActivity.class);
												startActivity(intent);
												LoginActivity.this.finish();
											} else if (result_code == -2) {
												Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
											} else if (result_code == -3) {
												Toast.makeText(context, "账号不存在或不可用", Toast.LENGTH_SHORT).show();
											} else {
												// Other codes are looked up as string keys in
												// jniCallBackParam; for example, -5 becomes the key
												// "-5".
												String reString = DDDHApplication.jniCallBackParam.get(result_code + "");
												Toast.makeText(context, reString, Toast.LENGTH_SHORT).show();
											}

										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(context, "登录失败，请重新登录···", Toast.LENGTH_SHORT).show();
										}

										// Runs after every outcome, including errors caught above,
										// so the progress dialog never stays open after a
										// response.
										if (progressBuilder != null) {
											if (progressBuilder.dialogIsShowing()) {
												progressBuilder.dismiss();
											}
										}

									}
								});
							}
						}).start();

						LogHelper.d("LoginActivity", "登陆方法之后");

					}
				}
			}

			break;

		case R.id.btn_reg:
			Intent regUserIntent = new Intent(this, RegUserActivity.class);
			// Request code 1 is the value onActivityResult matches to refill the fields.
			startActivityForResult(regUserIntent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Whatever the result code, the fields are refilled only when both the saved account and
		// the saved password are non-empty.
		if (requestCode == 1) {

			if (!PreferenceAdapter.loadLoginAccount(context).equals("")
					&& !PreferenceAdapter.loadLoginPassWord(context).equals("")) {

				editName.setText(PreferenceAdapter.loadLoginAccount(context));
				editpwd.setText(PreferenceAdapter.loadLoginPassWord(context));

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登陆广播接受器
	 */
	public class LoginBroadcastreceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 获取Action
			String action = intent.getAction() + "";

			if ("LOGIN".equals(action)) {

				LogHelper.d(TAG, "收到登录广播");

				// 获取登录状态返回值
				String state = intent.getStringExtra("Login");
				Log.e("state", state);

				// Only the state "0" means success. Any other value, including null, goes to the
				// Handler as code 123 with the state in msg.obj.
				if ("0".equals(state)) {

					handler.sendEmptyMessage(LOGIN_STSTE_OK);

					Thread t = new Thread() {

						@Override
						public void run() {
							// The local user is read before the network call. When both copies
							// have the same phone, the old row is deleted before the server copy
							// is saved. Any exception is only printed.
							UserBean user = main04DB.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
							OkHttpClientManager http = OkHttpClientManager.getInstance();
							OkHttpClientManager.PostDelegate post = http.getPostDelegate();
							OkHttpClientManager.Param param = new OkHttpClientManager.Param("phone", PreferenceAdapter.loadLoginAccount(context));
							OkHttpClientManager.Param[] params = { param };

							try {
								String resultString = post.postAsString(SystemConstant.HTTP_WEB + "user/findUserByPhone.do", params);
								UserBean userFromServer = (UserBean) GsonUtil.buildResultFromJsonStr(resultString, UserBean.class).getResult_msg();
								if (user != null && userFromServer != null && user.getPhone().equals(userFromServer.getPhone())) {
									main04DB.deleteUserBean(user);
								}
								main04DB.saveUserBean(userFromServer);
								PreferenceAdapter.saveLoginUserName(context, userFromServer.getName());
								PreferenceAdapter.saveLoginUserNickName(context, userFromServer.getNickName());
							} catch (Exception e) {
								e.printStackTrace();
							}

							super.run();
						}
					};
					t.start();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = login;
					msg.obj = state;
					handler.sendMessage(msg);
				}
			}

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key clears the "DDDHConfig" preferences before the default handling closes
			// the activity.
			PreferenceAdapter.clearSharePreferences(context, "DDDHConfig");
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case SOCKET_TIMEOUT:
				if (progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
					Toast.makeText(context, "发送失败,请重新发送！", Toast.LENGTH_SHORT).show();
				}
				break;
			case NETWORK_ERR:// Network no connected
				Toast.makeText(context, "网络连接出错！", Toast.LENGTH_SHORT).show();
				break;

			case LOGIN_STSTE_OK:

				if (progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
				// Saves the raw field text, while the HTTP login path saves trimmed values.
				PreferenceAdapter.saveLoginAccount(LoginActivity.this, editName.getText().toString() + "");
				PreferenceAdapter.saveLoginPassWord(LoginActivity.this, editpwd.getText().toString() + "");
				DDDHApplication.spf.edit().putBoolean("login", true).commit();

				Intent intent = new Intent(LoginActivity.this, MainTabsActivity.class);
				startActivity(intent);

				// Dismissed again and set to null so onDestroy finds no dialog to close.
				if (progressBuilder != null) {
					progressBuilder.dismiss();
					progressBuilder = null;
				}
				finish();

				break;

			case login:
				if (progressBuilder != null) {
					if (progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
						// String.valueOf turns a null state into the key "null". A missing or
						// empty entry falls back to "服务器无响应". The toast appears only if the dialog
						// was still showing.
						String mString = DDDHApplication.jniCallBackParam.get(String.valueOf(msg.obj));
						Log.e("mString", String.valueOf(mString));
						if (TextUtils.isEmpty(mString)) {
							mString = "服务器无响应";
						}
						Toast.makeText(context, mString, Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case DOWN_UPDATE:

				if (downDialogBuilder != null) {

					// Progress is in bytes, which matches the dialog maximum set from fileSzie.
					downDialogBuilder.setProgress(progress);
				}
				break;
			case DOWN_OVER:
				// Setting the flag ends the download loop. The dialog is closed before the
				// installer starts.
				interceptFlag = true;
				if (downDialogBuilder != null) {
					if (downDialogBuilder.dialogIsShowing()) {
						downDialogBuilder.dismiss();
						downDialogBuilder = null;
					}
				}
				installApk();

				break;

			case DOWN_ERR:
				if (downDialogBuilder != null) {
					if (downDialogBuilder.dialogIsShowing()) {
						downDialogBuilder.dismiss();
						downDialogBuilder = null;
						Toast.makeText(context, "下载出错!", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void showNotice(String msg) {

		TipsDialog.Builder builder = new TipsDialog.Builder(context);
		// The positive button builds the progress dialog before it starts the download thread, so
		// progress messages find the dialog.
		builder.setTitle("发现新版本").setMessage(msg).setCancelable(false)
				.setOnPositiveButtonClickListener("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						builder.dismiss();

						downProDilog((int) fileSzie);
						downloadApk();

					}
				}).setDefaultNegativeButtonClickListener(true).build().showDialog();

	}

	// 安装
	private void installApk() {
		File apkfile = new File(saveFileName);
		// If the file is missing, nothing happens and no message is shown.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				// The URL is rebuilt from HTTP_WEB and downloadUrl, replacing the apkUrl read from
				// the config.
				apkUrl = SystemConstant.HTTP_WEB + downloadUrl;
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try {
					conn.connect();
					int length = conn.getContentLength();
					try (InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(new File(saveFileName))) {
						int count = 0;
						byte buf[] = new byte[1024];
						do {
							// Each pass posts a progress update delayed by 100 ms. A read that
							// returns 0 or less counts as the end: it sends DOWN_OVER and leaves
							// the loop without writing.
							int numread = is.read(buf);
							count += numread;
							progress = count;
							handler.sendEmptyMessageDelayed(DOWN_UPDATE, 100);
							if (numread <= 0) {
								handler.sendEmptyMessage(DOWN_OVER);
								break;
							}
							fos.write(buf, 0, numread);
						} while (!interceptFlag);
					}
				} finally {
					// Disconnects in finally, so the connection closes on success, on cancel and
					// on I/O errors.
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				// Both failure kinds post DOWN_ERR, which closes the dialog and shows "下载出错!".
				handler.sendEmptyMessage(DOWN_ERR);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(DOWN_ERR);
				e.printStackTrace();
			}
		}
	};

	// 启动下载
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * The size argument is in bytes and becomes the progress bar maximum.
	 */
	public void downProDilog(int szie) {

		downDialogBuilder = new CustomProgressDialog.Builder(context);
		downDialogBuilder
				.setHasProgress(true)
				.setTitle("正在下载更新")
				.setCancelable(false)
				.setMax(szie)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						try {

							// On the back key, the dialog is closed and cleared, interceptFlag is
							// set and the thread is stopped. Any exception here is ignored.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (downDialogBuilder != null) {
									if (downDialogBuilder.dialogIsShowing()) {
										downDialogBuilder.dismiss();
										downDialogBuilder = null;

										interceptFlag = true;

										downLoadThread.stop();
									}
								}
							}
						} catch (Exception e) {
						}
						return false;
					}
				}).build();

	}

}
