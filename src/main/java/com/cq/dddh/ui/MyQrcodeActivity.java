/*
 * Shows the signed-in user's QR code with their name and avatar, and lets them scan someone else's
 * code to record a referral. onCreate builds the views and then calls getLogoUrl, which fetches
 * the profile on a worker thread and posts message 1 (success) or 2 (failure) to mHandler. Message
 * 1 runs generateQrcode, which encodes the login account and starts a second thread that downloads
 * the logo and then posts 3 to show the bitmap and close the loading dialog. Scanning goes through
 * CaptureActivity; onActivityResult sends an 11-character result to ShareFriends, whose worker
 * thread reports back through showToast.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.bean.UserHeaderBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.BitmapUtils;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.google.zxing.WriterException;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 *我的二维码
 */
public class MyQrcodeActivity extends Activity implements View.OnClickListener{
    private ImageView myQrcodeIV,iv_Icon;
    private Bitmap qrCodeBitmap,logo;
    private Context context;
    private TextView usernameTV,titleTV;
	private ImageView user_Head;
	private TextView inviteCode_TV;
    private String logoUrl="";
    UserHeaderBean header = new UserHeaderBean();
    private String spreadid="";
    private String userName="";
    private String userPhone="";
    private String shareMoney="0";
    private String shareAmount="0";
	private IWXAPI api;
	WXWebpageObject webpage = new WXWebpageObject();
	private CustomProgressDialog.Builder builder;
	private CustomProgressDialog.Builder inviteBuilder;
	private int viewIdFlag;

    
    /**
     * Runs on the main thread and applies results that worker threads left in fields such as
     * logoUrl and qrCodeBitmap. Case 2 has no break, so after its toast the steps of case 3 also
     * run and dismiss the loading dialog.
     */
    private Handler mHandler =new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Encoding happens only after the profile request succeeds, so the name shown and
				// the logo URL come from the same response.
				generateQrcode();
				usernameTV.setText(String.valueOf(msg.obj));
				Utiles.imageLoaderDisplayHeadImage(context, 5, logoUrl, user_Head, null);
				break;
			case 2:
			    Toast.makeText(context, "生成logo失败", Toast.LENGTH_SHORT).show();
			case 3:
		        myQrcodeIV.setImageBitmap(qrCodeBitmap);
		        if (builder.dialogIsShowing()) {
					builder.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        context = this;
        initView();
        getLogoUrl();
    }
    
    /**
     * Makes the QR view a square that is 80dp narrower than the screen. For example, with density
     * 2.0 and a width of 1080px, the side is 1080 - 160 = 920px.
     */
    public void Size(){
    	  float scale = context.getResources().getDisplayMetrics().density;
    	  Log.e("SCALE",scale+"");
    	  DisplayMetrics dm = new DisplayMetrics();   
    	  getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int screenWidth  = dm.widthPixels; 
        int heightPixels = dm.heightPixels;     
        // Assigning lp.height and lp.width assumes the layout already gives myQrcodeIV
        // LayoutParams.
        int size = (int)(screenWidth-80*scale);  
        ViewGroup.LayoutParams lp = myQrcodeIV.getLayoutParams(); 
        Log.e("size",screenWidth+"");
        lp.height = size;
        lp.width  = size;
        myQrcodeIV.setLayoutParams(lp);
    }
    
    /**
     * 初始化视图
     */
    private void initView(){

		 inviteBuilder = new CustomProgressDialog.Builder(context);
	        inviteBuilder.setMessage("正在获取您的推荐码······")
	                .setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
	                    @Override
	                    public boolean onKey(DialogInterface dialogInterface,
	                                         int i, KeyEvent keyEvent) {
	                        //判断是否点击的是硬件的返回键
	                        if (KeyEvent.KEYCODE_BACK == i) {
	                            // Dismisses the loading dialog held in builder, not this one.
	                            // builder is only assigned later, in getLogoUrl, and is read here
	                            // only when a key is pressed.
	                            builder.dismiss();
	                            finish();
	                        }
	                        return false;
	                    }
	                });
	        
         myQrcodeIV = (ImageView) findViewById(R.id.iv_myqrcode);
         iv_Icon = (ImageView)findViewById(R.id.iv_icon);
         usernameTV=(TextView)findViewById(R.id.tv_username);
         titleTV = (TextView)findViewById(R.id.title_text);
         user_Head = (ImageView)findViewById(R.id.user_head);
         inviteCode_TV = (TextView)findViewById(R.id.invite_code);
         titleTV.setText("我的二维码");
         // The invite code comes from stored preferences, not from the network request.
         inviteCode_TV.setText(PreferenceAdapter.loadUserInviteCode(context));
         // Must run after myQrcodeIV is looked up, because Size reads its layout params.
         Size();
         iv_Icon.setOnClickListener(this);
    }

     /**
      * 生成二维码
      */
    private void generateQrcode() {
        try {
            // The code encodes the login account (the phone number also used in the queries
            // below). If it is empty, no code is drawn and only a toast appears.
            String contentString=PreferenceAdapter.loadLoginAccount(this);
            if (!TextUtils.isEmpty(contentString)) {
                // Encodes at 700 pixels. The view is then sized by Size, not by this number.
                qrCodeBitmap = EncodingHandler.createQRCode(contentString, 700);
         	                            new Thread(){
                            	                               public void run() {
                            	                                   super.run();
                            	                                   // Blocking network download, so it runs off the main
                            	                                   // thread. Message 3 is sent once the call returns,
                            	                                   // and it carries no data.
                            	                                   logo=BitmapUtils.returnBitmap(logoUrl);
                            	                                   mHandler.sendEmptyMessage(3);
                            	                               }
                            	                           }.start();
            } else {
                Toast.makeText(this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    
    private void getLogoUrl() {
        builder = new CustomProgressDialog.Builder(context);
        // Here the back key only dismisses the dialog. The invite dialog's listener also finishes
        // the activity.
        builder.setTitle("请等待").setMessage("加载中...").setHasProgress(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface,
                                         int i, KeyEvent keyEvent) {
                        //判断是否点击的是硬件的返回键
                        if (KeyEvent.KEYCODE_BACK == i) {
                            builder.dismiss();
                        }
                        return false;
                    }
                }).setCancelable(false).build();
        // The profile query is a blocking GET, so it runs on its own thread. Whatever happens,
        // exactly one message is sent at the end.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = mHandler.obtainMessage();
                OkHttpClientManager http = OkHttpClientManager.getInstance();
                OkHttpClientManager.GetDelegate post = http.getGetDelegate();
                OkHttpClientManager.Param param = new OkHttpClientManager.Param("phone", PreferenceAdapter.loadLoginAccount(context));
                try {
                    String resultString = post.getAsString(SystemConstant.URL.QUERY_USER + "?phone=" + URLEncoder.encode(String.valueOf(PreferenceAdapter.loadLoginAccount(context)), "UTF-8"));
Log.e("用户信息",resultString);
                    JSONObject rec = new JSONObject(resultString);
                    // getInt throws if result_code is missing. The catch turns that into message
                    // 2.
                    int result_code = rec.getInt("result_code");
                    JSONObject result_msg = rec.optJSONObject("result_msg");
                    UserBean user = new UserBean();
                    // Profile fields and the header bean are copied only when result_code is 0.
                    // optString and optInt give empty strings or 0 for keys that are absent.
                    if (result_code == 0 ) {
                        user.setName(result_msg.optString("name"));
                        user.setSfz(result_msg.optString("sfz"));
                        user.setCr_value(result_msg.optInt("cr_value"));
                        user.setD_money(result_msg.optInt("d_money"));
                        user.setE_value(result_msg.optInt("e_value"));
                        user.setSfzFlag(result_msg.optInt("sfz_flag"));
                        user.setUsingFlag(result_msg.optInt("using_flag"));
                        user.setPhone(result_msg.optString("phone"));
                        user.setSex(result_msg.optString("sex"));
                        header.setPhone(result_msg.optString("phone"));
                        header.setUrl(result_msg.optString("headurl"));
                        user.setUserHeaderBean(header);
                    }

                    header = user.getUserHeaderBean();
                    UserHeaderBean header = user.getUserHeaderBean();
                    // headurl is treated as a relative path and put after the HTTP_HEAD prefix.
                    logoUrl = SystemConstant.HTTP_HEAD + header.getUrl();
                    msg.what = 1;
                    msg.obj = user.getName();
                    userName=user.getName();
                    userPhone = user.getPhone();
                } catch (Exception e) {
                    // Any exception, whether from the network, encoding or JSON, leads to the
                    // failure toast and not to message 1.
                    msg.what = 2;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.image_back:
			finish();
			break;
		case R.id.iv_icon:
			// Request code 0. onActivityResult does not check it and acts on any RESULT_OK.
			Intent it = new Intent(this, CaptureActivity.class);
			startActivityForResult(it, 0);
			break;
		}
	}
	

	/**
	 * 接收二维码扫描结果
	 * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { 
			// Expects the scanner to return its text under the "result" extra.
			Bundle bundle = data.getExtras(); 
			String result = bundle.getString("result"); 
			Log.i("result", result);
			// A result of exactly 11 characters is sent to the referral request as the other
			// user's phone. The one fixed download-page URL is opened with ACTION_VIEW. Anything
			// else shows a failure toast.
			if (result.length() == 11) {
				ShareFriends(result);
			}else if (result.equals("http://www.download-host.example/download/downloadapp.html")) {
				Uri uri = Uri.parse(result);   
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
				startActivity(intent);   
			}else {
				Toast.makeText(context, "扫描二维码失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	  /**
     * 分享好友
     */
    public void ShareFriends(final String goodstypeid)  {
		// The scanned value is sent as phone and the current login account as spreadphone. Both
		// are URL-encoded, and the request runs on a worker thread.
		new Thread() {
			public void run() {
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				OkHttpClientManager.GetDelegate get = http.getGetDelegate();
				try {
					String url =  SystemConstant.URL.SHARE_FRIENDS;
					url += "?phone="+URLEncoder.encode(goodstypeid, "UTF-8");
					url += "&spreadphone="+URLEncoder.encode(String.valueOf(PreferenceAdapter.loadLoginAccount(context)), "UTF-8");
					
					String str =  get.getAsString(url
							);
					// A null body is reported as a timeout or refused connection. Exceptions are
					// only printed and give the user no toast.
					if (str != null) {
						Log.e("推荐返回",str);
						JSONObject json = new JSONObject(str);
						int result_code = json.getInt("result_code");
						if (result_code==0) {
							showToast("被推荐成功");
						}else if (result_code==-1) {
							showToast("已推荐用户不可再次被推荐");
						}else {
							// For codes other than 0 and -1, the message text is looked up by the
							// code's string form in DDDHApplication.jniCallBackParam.
							String reString = DDDHApplication.jniCallBackParam.get(result_code+"");
							showToast(reString);
						}
					}else {
						showToast("连接超时或访问被拒绝");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		       }
		    }.start();
    }

	/**
	 * Called from worker threads, so the toast is posted to the UI thread.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
    
}
