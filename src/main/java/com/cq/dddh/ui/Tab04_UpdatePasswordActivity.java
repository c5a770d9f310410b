/*
 * Lets the logged-in user change their password. The three inputs are checked on the UI thread,
 * then a worker thread posts the saved account phone with the old and new passwords to the update
 * endpoint. The worker hands either the raw reply (what=1) or a failure (what=2) to the handler.
 * The handler parses result_code: on zero it saves the new password locally and closes the screen,
 * and on any other code it shows a message looked up by that code. A separate routine logs in
 * again by GET using the saved credentials and opens the main tabs on success.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class Tab04_UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button okButton;
    private Button cancelButton;
    private Context context;
    private TextView Texttile;
    private EditText oldPasspword;
    private EditText newPassword;
    private EditText newPassword2;
    /**
     * Holds the current progress dialog. It is replaced on each ShowproDialog call and dismissed
     * by the handler, the back key or the login callback.
     */
    private CustomProgressDialog.Builder progressBuilder;
    /**
     * Set by the OK click before the worker starts. The worker sends these values and the handler
     * later saves newPwd, so they are shared across threads and must stay unchanged while a
     * request is running.
     */
    String oldPwd,newPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_04_updatepassword);
        initView();
        initData();
        setClickEvent(okButton);
        setClickEvent(cancelButton);
    }

    /**
     * Gives each button the same anonymous listener, which branches on the clicked view's id. The
     * buttons are read from fields, so initView must run before this is called.
     */
    public void setClickEvent(View v) { // 注册监听器

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_updatepassword:
                        oldPwd = oldPasspword.getText().toString();
                        newPwd = newPassword.getText().toString();
                        String newPwd2 = newPassword2.getText().toString();
                        // The checks run in this order and stop at the first failure, so with
                        // every box empty only the old-password prompt appears. The match check
                        // compares the exact strings, spaces included.
                        if ("".equals(oldPwd)) {
                            Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
                        } else if ("".equals(newPwd)) {
                            Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                        } else if ("".equals(newPwd2)) {
                            Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
                        } else if (!newPwd.equals(newPwd2)) {
                            Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is built before the worker starts and stays until a
                            // handler message or the back key dismisses it.
                            ShowproDialog("正在修改...");
                            // Network I/O runs off the UI thread. Results come back only through
                            // handler messages, because toasts and widgets must be touched on the
                            // main thread.
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        OkHttpClientManager httpManager = OkHttpClientManager.getInstance();
                                        OkHttpClientManager.PostDelegate post = httpManager.getPostDelegate();
                                        String url = SystemConstant.URL.UPDATE_PASSWORD;
                                        // The phone number comes from the saved login account, not
                                        // from anything typed on this screen.
                                        String resultString = post.postAsString(url,
                                                new OkHttpClientManager.Param("phone", PreferenceAdapter.loadLoginAccount(context)),
                                                new OkHttpClientManager.Param("oldpwd", oldPwd),
                                                new OkHttpClientManager.Param("newpwd", newPwd));
                                        Log.e("修改密码返回",resultString);
                                        // what=1 carries the raw reply text in obj. what=2 is sent
                                        // on any exception and carries no payload.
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

                        break;
                    case R.id.btn_cancelupdatepassword:
                        finish();
                        break;
                    default: break;
                }
            }
        });
    }


    /**
     * 初始化控件
     */
    public void initView() {

        // Used as the context for toasts, preference access and dialogs, including from the worker
        // thread and the handler.
        context = Tab04_UpdatePasswordActivity.this;
        Texttile = (TextView) findViewById(R.id.title_text);
        okButton = (Button) findViewById(R.id.btn_updatepassword);
        cancelButton = (Button) findViewById(R.id.btn_cancelupdatepassword);
        oldPasspword = (EditText) findViewById(R.id.et_old_pwd);
        newPassword = (EditText) findViewById(R.id.et_new_pwd);
        newPassword2 = (EditText) findViewById(R.id.et_new_pwd_2);
    }


    /**
     * 加载数据
     */
    public void initData() {
        Texttile.setText("修改密码");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the screen when the title bar's back image is the clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Each call makes a new builder and overwrites progressBuilder, so only the latest dialog can
     * be dismissed through the field. onKey returns false, so the back key event is still passed
     * on after the dialog is dismissed.
     */
    public void ShowproDialog(String msg) {
        progressBuilder = new CustomProgressDialog.Builder(context);
        progressBuilder.setMessage(msg).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressBuilder.dismiss();
                }
                return false;
            }
        }).build();
    }

    /**
     * The handler is created during activity construction, so the no-argument Handler binds to the
     * main thread's looper and handleMessage runs there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what){
                    case 1:
                        // A reply that isn't JSON or lacks an integer result_code throws here and
                        // falls to the catch below, which shows the system-error toast.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int result_code = jsonObject.getInt("result_code");
                        // Zero means success. The new password replaces the stored one so later
                        // logins from preferences use it, and then the screen closes.
                        if(result_code == 0) {
                            Toast.makeText(context,"修改成功！",Toast.LENGTH_SHORT).show();
                            PreferenceAdapter.saveLoginPassWord(context,newPwd);
                            if (progressBuilder != null) {
                                progressBuilder.dismiss();
                            }
                            finish();
                        }else {
                            // Other codes are looked up by their decimal text; for example, code
                            // -2 becomes the key "-2".
                            String resultString = DDDHApplication.jniCallBackParam.get(result_code+"");
                            Toast.makeText(context,resultString,Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                        break;
                    default:break;
                }
                // Runs after every handled message, so the dialog also closes after a rejected
                // code or a network failure.
                if (progressBuilder != null) {
                    progressBuilder.dismiss();
                }
            }catch (Exception e){
                Toast.makeText(context,"系统异常",Toast.LENGTH_SHORT).show();
                if (progressBuilder != null) {
                    progressBuilder.dismiss();
                }
            }
        }
    };

    //登录
    public void stealthLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SystemConstant.URL.LOGIN_URL;
                url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
                url += "&password=" + PreferenceAdapter.loadLoginPassWord(context);
                OkHttpClientManager http = OkHttpClientManager.getInstance();
                http.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRes = new JSONObject(response);
                            int result_code = jsonRes.getInt("result_code");
                            jsonRes.optJSONObject("result_msg");
                            // Codes -2 and -3 get fixed messages here. Any other non-zero code is
                            // looked up in the shared code-to-text table, the same way the handler
                            // does it.
                            if (result_code == 0) {
                                Intent intent = new Intent(context, MainTabsActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (result_code == -2) {
                                Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                            } else if (result_code == -3) {
                                Toast.makeText(context, "账号不存在或不可用", Toast.LENGTH_SHORT).show();
                            } else {
                                String reString = DDDHApplication.jniCallBackParam.get(result_code + "");
                                Toast.makeText(context, reString, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "登录失败，请重新登录···", Toast.LENGTH_SHORT).show();
                        }
                        // Dismisses only a dialog that is still showing, unlike the handler, which
                        // dismisses whenever the builder exists.
                        if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
                            progressBuilder.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

}
