/*
 * Registers a new user by phone number in two network steps: requesting an SMS code, then
 * submitting the phone number, SMS code and optional invite code. Tapping the SMS button validates
 * the phone and opens AuthCodeDialog; only a correct entry there starts obtainSMScode. Both HTTP
 * replies and "RegSMS" broadcasts become Messages on `handler`, which closes the shared progress
 * dialog and shows a toast chosen by the result code. A zero registration result saves the account
 * and password, shows the password notice and finishes with result 1. The receiver is registered
 * in onCreate and unregistered in onDestroy, so those calls must stay paired.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cq.dddh.Appation;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.AuthCodeDialog;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class RegUserActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "RegUserActivity";

    private EditText phoneNum;
    private EditText phomeSMS;
    private EditText inviteCode;
    private Context context;
    private AuthCodeDialog authCodeDialog;
    private CustomProgressDialog.Builder progressBuilder;
    /**
     * Message kinds for `handler`: ACTION_REGSTATE_OK carries a Bundle with "PWD" and
     * "resultCode", ACTION_SMS carries an Integer result in `obj`, and NETWORK_ERR only shows a
     * network toast.
     */
    private static final int ACTION_REGSTATE_OK = 0;
    private static final int NETWORK_ERR = -1;
    private static final int ACTION_SMS = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reguser);
        context = this;
        initView();
        // Runs after initView, so broadcasts arrive only once the views and dialogs exist.
        regBroadcastreceiver();
    }

    public void regBroadcastreceiver() {
        regsmBroadcastreceiver = new RegSMCodeBroadcastreceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RegSMS");
        // The flag-taking overload exists from API 33; RECEIVER_NOT_EXPORTED means broadcasts sent
        // by other apps are not delivered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(regsmBroadcastreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(regsmBroadcastreceiver, filter);
        }
    }

    public void unRegBroadcastreceiver() {
        // unregisterReceiver throws if the receiver is not registered, so this must be called once
        // for each regBroadcastreceiver call.
        context.unregisterReceiver(regsmBroadcastreceiver);
    }

    private RegSMCodeBroadcastreceiver regsmBroadcastreceiver;

    /**
     * Turns "RegSMS" broadcasts into the same handler messages that the HTTP callbacks send. The
     * "MSG" extra chooses the kind. Any exception, such as a missing "MSG" extra making msg.equals
     * throw, is swallowed, so a malformed intent is dropped without a message.
     */
    public class RegSMCodeBroadcastreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.d(TAG, "接收发送验证码和是否注册成功的广播，接收到了广播");
            try {
                if (intent.getAction().equals("RegSMS")) {
                    Message handler_msg = handler.obtainMessage();
                    String msg = intent.getStringExtra("MSG");
                    if (msg.equals("GETPWD")) {
                        String pwd = intent.getStringExtra("PWD");
                        // A missing "resultCode" extra defaults to 0, which the handler treats as
                        // a successful registration.
                        int resultCode = intent.getIntExtra("resultCode", 0);
                        Message mes = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("PWD", pwd);
                        bundle.putInt("resultCode", resultCode);
                        mes.setData(bundle);
                        mes.what = ACTION_REGSTATE_OK;
                        handler.sendMessage(mes);
                    } else if (msg.equals("SMS")) {
                        handler_msg.what = ACTION_SMS;
                        handler_msg.obj = intent.getIntExtra("resultCode", 0);
                        handler.sendMessage(handler_msg);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        unRegBroadcastreceiver();
        super.onDestroy();
    }

    public void initView() {
        phoneNum = (EditText) findViewById(R.id.et_phone_number);
        phomeSMS = (EditText) findViewById(R.id.et_phonecode);
        inviteCode = (EditText) findViewById(R.id.invite_code);
        // onPositiveClickListener is a field initializer, so it is already set when the dialog is
        // created here.
        authCodeDialog = new AuthCodeDialog(context, onPositiveClickListener);
    }

    private void obtainSMScode() {
        final String tel = phoneNum.getText().toString().trim() + "";
        // The progress dialog is closed either by the handler's ACTION_SMS branch or by
        // cancelProDialog in the error paths below.
        ShowproDialog("正在获取验证码..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClientManager http = OkHttpClientManager.getInstance();
                String url = SystemConstant.URL.GET_REGCODE_URL;
                // The phone number is appended to the query without encoding, unlike the code and
                // invite code in the registration request.
                url += "?phone=" + tel;
                http.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        cancelProDialog();
                        Toast.makeText(context, "网络异常,请检查网络连接！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("获取验证码返回", response);
                        Message handler_msg = handler.obtainMessage();
                        try {
                            // A reply that is not JSON, or that has no integer "result_code",
                            // throws here and goes to the server-data toast below.
                            int result_code = new JSONObject(response).getInt("result_code");
                            // Sends the same message shape as the "SMS" broadcast, so both sources
                            // share the ACTION_SMS handling.
                            handler_msg.what = ACTION_SMS;
                            handler_msg.obj = result_code;
                            handler.sendMessage(handler_msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cancelProDialog();
                            Toast.makeText(context, "服务器数据异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks that the phone is non-empty, then checks Appation.isMobileNO; only then does
            // the captcha dialog open. The SMS request waits for that dialog's confirmation.
            case R.id.send_sms_btn:
                final String tel01 = phoneNum.getText().toString().trim() + "";
                if (tel01.equals("")) {
                    Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_SHORT)
                            .show();
                } else if (!Appation.isMobileNO(tel01)) {
                    Toast.makeText(context, "输入有效的手机号码！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    authCodeDialog.show();
                }
                break;
            // Registration requires a valid phone number and a non-empty SMS code; the invite code
            // may be empty and is then sent as an empty "requestcode".
            case R.id.btn_regbtn:
                final String telnum = phoneNum.getText().toString().trim() + "";
                final String smcode = phomeSMS.getText().toString().trim() + "";
                final String invitecode = inviteCode.getText().toString().trim() + "";
                if (telnum.equals("")) {
                    Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_SHORT)
                            .show();
                } else if (!Appation.isMobileNO(telnum)) {
                    Toast.makeText(context, "输入有效的手机号码！", Toast.LENGTH_SHORT)
                            .show();
                } else if (smcode.equals("")) {
                    Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    ShowproDialog("正在注册..");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OkHttpClientManager http = OkHttpClientManager.getInstance();
                            String url = SystemConstant.URL.REGISTUSER_URL;
                            url += "?phone=" + telnum;
                            // Uri.encode keeps characters such as '&' or spaces in user input from
                            // breaking the query string.
                            url += "&code=" + Uri.encode(smcode);
                            url += "&requestcode=" + Uri.encode(invitecode);
                            http.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    cancelProDialog();
                                    Toast.makeText(context, "网络异常,请检查网络连接！", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.e("注册返回", response);
                                    handler.obtainMessage();
                                    try {
                                        int result_code = new JSONObject(response).getInt("result_code");
                                        Message mes = new Message();
                                        Bundle bundle = new Bundle();
                                        // The password passed on is a fixed literal, not a server
                                        // value; on success the handler saves it and shows it in
                                        // the notice.
                                        bundle.putString("PWD", "123456");
                                        bundle.putInt("resultCode", result_code);
                                        mes.setData(bundle);
                                        mes.what = ACTION_REGSTATE_OK;
                                        handler.sendMessage(mes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        cancelProDialog();
                                        Toast.makeText(context, "服务器数据异常！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ACTION_REGSTATE_OK:
                    if ((progressBuilder != null) && (progressBuilder.dialogIsShowing())) {
                        progressBuilder.cancelDialog();
                    }
                    // Both senders always put "resultCode"; if it were absent, unboxing the null
                    // would throw.
                    int resultCode = (Integer) msg.getData().get("resultCode");
                    // Fallback text is looked up by the code's decimal string, e.g. code 7 uses
                    // key "7". It is only shown in the final else branch.
                    String resultString_reg = DDDHApplication.jniCallBackParam.get(msg.getData().get("resultCode").toString());
                    // Codes 0, -1, -2, -3 and 4 have fixed messages; any other code shows the
                    // looked-up text.
                    if (resultCode == 0) {
                        Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
                        // Reads the phone field again, so it saves whatever the field holds when
                        // the reply is handled, not the number that was sent.
                        PreferenceAdapter.saveLoginAccount(context, phoneNum.getText().toString().trim());
                        PreferenceAdapter.saveLoginPassWord(context, msg.getData().get("PWD") + "");
                        showNotice(msg.getData().get("PWD") + "");

                    } else if (resultCode == -1) {
                        Toast.makeText(context, "注册码过期", Toast.LENGTH_LONG).show();

                    } else if (resultCode == -2) {
                        Toast.makeText(context, "注册码错误", Toast.LENGTH_LONG).show();

                    } else if (resultCode == -3) {
                        Toast.makeText(context, "手机号已存在", Toast.LENGTH_LONG).show();

                    } else if (resultCode == 4) {
                        Toast.makeText(context, "操作数据库失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, resultString_reg, Toast.LENGTH_LONG).show();
                    }
                    break;
                case NETWORK_ERR:
                    Toast.makeText(context, "请检查网络连接！", Toast.LENGTH_LONG).show();
                    break;
                case ACTION_SMS:
                    if ((progressBuilder != null) && (progressBuilder.dialogIsShowing())) {
                        progressBuilder.cancelDialog();
                    }
                    // Compares the text form of `obj`, so an Integer 0 from either the HTTP reply
                    // or the broadcast counts as success.
                    if ("0".equals(msg.obj.toString())) {
                        Toast.makeText(context, "短信发送成功", Toast.LENGTH_LONG).show();

                    } else {
                        String resultString_code = DDDHApplication.jniCallBackParam.get(msg.obj.toString());
                        Toast.makeText(context, resultString_code, Toast.LENGTH_LONG).show();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing if no dialog was ever built or it is already closed, so error paths can call it
     * without checks.
     */
    private void cancelProDialog() {
        if ((progressBuilder != null) && (progressBuilder.dialogIsShowing())) {
            progressBuilder.cancelDialog();
        }
    }

    /**
     * Each call replaces `progressBuilder`, so later cancel calls affect only the most recent
     * dialog.
     */
    public void ShowproDialog(String msg) {
        progressBuilder = new CustomProgressDialog.Builder(context);
        progressBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The dialog cannot be cancelled by touch, but the back key dismisses it.
                        // Returning false leaves the key event unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            progressBuilder.dismiss();
                        }
                        return false;
                    }
                }).build();
    }

    /**
     * The notice text is the show_notice string resource followed by the password.
     */
    public void showNotice(String pwd) {
        final TipsDialog.Builder builder = new TipsDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(getResources().getString(R.string.show_notice) + pwd)
                .setDefaultNegativeButtonClickListener(true).setOnPositiveButtonClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 tells the calling activity that registration succeeded before this
                // screen finishes.
                setResult(1);
                builder.dismiss();
                finish();
            }
        })
                .build().showDialog();
    }

    /**
     * The captcha dialog calls this only for a correct entry, so obtainSMScode starts only after
     * the captcha passes.
     */
    private AuthCodeDialog.OnPositiveClickListener onPositiveClickListener = new AuthCodeDialog.OnPositiveClickListener() {
        @Override
        public void rightCodeInputed() {
            obtainSMScode();
        }
    };
}
