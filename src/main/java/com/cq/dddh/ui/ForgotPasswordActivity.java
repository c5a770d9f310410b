/*
 * Lets the user request a password reset for a phone number. A tap on the forgot button validates
 * the number and opens AuthCodeDialog. When the dialog reports a correct code, obtainSMScode shows
 * a progress dialog and sends an asynchronous GET with the phone as a query parameter. Both the
 * server's result_code and the MSG extra of a "RetrievPwd" broadcast reach the handler as
 * ACTION_FORGOTPWD_OK, which dismisses the progress dialog and shows a toast for the code. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cq.dddh.Appation;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.view.dialog.AuthCodeDialog;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements
OnClickListener {
	private Context context;

	private EditText forEditPhone;

	private CustomProgressDialog.Builder progressBuilder;
	/**
	 * Message type used for both result sources, the HTTP reply and the broadcast.
	 */
	private static final int ACTION_FORGOTPWD_OK = 0;

	private FORgotSMCodeBroadcastreceiver forBroadcastreceiver = null;

	private AuthCodeDialog authCodeDialog;
	/**
	 * The dialog calls rightCodeInputed, and this is the only path in this class that reaches
	 * obtainSMScode.
	 */
	private AuthCodeDialog.OnPositiveClickListener onPositiveClickListener = new AuthCodeDialog.OnPositiveClickListener() {
		@Override
		public void rightCodeInputed() {
			obtainSMScode();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_forgotpassword);
		forEditPhone = (EditText) findViewById(R.id.et_phone_forget);
		regBroadcastreceiver();
		authCodeDialog = new AuthCodeDialog(context, onPositiveClickListener);
	}

	private void obtainSMScode() {

		// The phone number is read again when the code is accepted, not taken from the value
		// checked in onClick.
		final String telnum = forEditPhone.getText().toString().trim() + "";
		ShowproDialog("正在获取...");// 进度条
		new Thread(new Runnable() {
			public void run() {
				OkHttpClientManager manger = OkHttpClientManager.getInstance();
				String url = SystemConstant.URL.FORGET_PASSWORD;
				url += "?phone=" + telnum;
				manger.getGetDelegate().getAsyn(url,
						new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								if (progressBuilder != null
										&& progressBuilder.dialogIsShowing()) {
									progressBuilder.dismiss();
								}
								Toast.makeText(context, "网络异常,请检查网络连接！",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(String response) {
								Log.e("找回密码返回", response);
								// result_code is boxed into msg.obj as an Integer, and the handler
								// compares its toString() form.
								Message handler_msg = handler.obtainMessage();
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									int result_code = jsonObject
											.getInt("result_code");
									handler_msg.obj = result_code;
									handler_msg.what = ACTION_FORGOTPWD_OK;
									handler.sendMessage(handler_msg);
								} catch (Exception e) {
									e.printStackTrace();
									if (progressBuilder != null
											&& progressBuilder.dialogIsShowing()) {
										progressBuilder.dismiss();
										Toast.makeText(context, "网络异常,请检查网络连接！",
												Toast.LENGTH_SHORT).show();
									}
								}

							}
						});
			}
		}).start();

	}

	/*
	 * 进度条
	 */
	public void ShowproDialog(String msg) {

		// Each call replaces progressBuilder. The back key dismisses the dialog even though it is
		// not cancelable, and returning false lets the key event continue.
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)
		.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressBuilder.dismiss();
				}
				return false;
			}
		}).build();
	}

	/**
	 * 处理找回密码结果
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ACTION_FORGOTPWD_OK:
				// A result is handled only while the progress dialog is showing; if the user
				// already dismissed it with back, a late reply or broadcast shows nothing.
				if (progressBuilder != null
						&& progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
					String resultCode = msg.obj.toString();
					// "0" means success and "-1" means the user is not registered or not usable;
					// any other code, for example 3, is looked up in jniCallBackParam under the
					// key "3".
					if ("0".equals(resultCode)) {
						Toast.makeText(context, "密码稍后以短信发送到您手机！",
								Toast.LENGTH_SHORT).show();
						break;
					} else if ("-1".equals(resultCode)) {
						Toast.makeText(context, "发送失败，用户未注册或者不可用",
								Toast.LENGTH_SHORT).show();
						break;
					}

					String resultString = DDDHApplication.jniCallBackParam
							.get(msg.obj.toString());

					Toast.makeText(context, resultString, Toast.LENGTH_SHORT)
					.show();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	public class FORgotSMCodeBroadcastreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (intent.getAction().equals("RetrievPwd")) {
					// If the MSG extra is missing, code defaults to 0, which the handler treats as
					// success.
					int code = intent.getIntExtra("MSG", 0);
					Message msg = handler.obtainMessage();
					msg.obj = code;
					msg.what = ACTION_FORGOTPWD_OK;
					handler.sendMessage(msg);

				}
			} catch (Exception e) {
			}
		}

	}

	public void regBroadcastreceiver() {
		forBroadcastreceiver = new FORgotSMCodeBroadcastreceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("RetrievPwd");
		// From Android 13, dynamically registered receivers must declare whether they are
		// exported; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(forBroadcastreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(forBroadcastreceiver, filter);
		}
	}

	public void unRegBroadcastreceiver() {
		unregisterReceiver(forBroadcastreceiver);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; the receiver is registered
		// once per activity instance.
		unRegBroadcastreceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forbtn:
			final String telnum = forEditPhone.getText().toString().trim()
			+ "";
			// The phone must be non-empty and pass Appation.isMobileNO; only then is the auth-code
			// dialog shown.
			if (telnum.equals("")) {
				Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_SHORT)
				.show();
			} else if (!Appation.isMobileNO(telnum)) {
				Toast.makeText(context, "输入有效的手机号码！", Toast.LENGTH_SHORT)
				.show();
			} else {
				authCodeDialog.show();
			}
			break;
		default:
			break;
		}

	}
}
