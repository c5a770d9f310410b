/*
 * Shows a referral screen with the signed-in user's name and avatar, a QR code for the app
 * download page with a logo laid over it, the totals earned from invited users, and buttons that
 * share the user's invite code. Worker threads do the database and HTTP work and report back
 * through mHandler by message code: 1 when user info has loaded, 2 when loading it threw, 3 when
 * the QR logo is decoded, and 4 when the invite totals are stored in DDDHApplication. onCreate
 * opens the database and calls initView before it starts those threads, because they use main04DB
 * and their handler cases touch the views. Scanning a code either records the scanned phone as
 * invited or opens the download page. When DDDHApplication.wxshare_return equals RESULT_YES, the
 * next resume asks the server for the first-share reward.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.bean.UserHeaderBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.pay.wxpay.WeixinPayConfigUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.GetDelegate;
import com.cq.dddh.util.Util;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.wxapi.WXEntryActivity;
import com.google.zxing.WriterException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载二维码页
 */
public class DownLoadQrcodeActivity extends Activity implements View.OnClickListener {

	private ImageView myQrcodeIV;// 二维码
	private TextView usernameTV;
	private ImageView iv_Icon ,user_Head;
	private TextView titleTV;// 页面标题
	private TextView share_Reward,share_Numberof,share_Weixin,share_Pengyouquan,share_Message;
	private RelativeLayout rela_Reward,rela_Numberof;
	private Context context;
	/**
	 * Avatar address, built from SystemConstant.HTTP_HEAD plus the head path. The getLogoUrl
	 * worker sets it before sending message 1, so handler case 1 reads the filled value.
	 */
	private String logoUrl = "";
	private int share_return = 0;
	private Bitmap logo;
	UserHeaderBean header = new UserHeaderBean();
	private String spreadid = "";//我的邀请码
	/**
	 * Filled by the getLogoUrl worker thread. Until then ShareFriend's SMS body uses the empty
	 * default.
	 */
	private String userName = "";//用户名
	private String userPhone = "";//用户电话
	private String shareMoney = "0";//分享的有帮币
	private String shareAmount = "0";//分享的人数
	
	private CustomProgressDialog.Builder builder;//加载提示框
	private CustomProgressDialog.Builder inviteBuilder;//正在获取邀请码提示框
	private Bitmap qrCodeBitmap;// 二维码bitmap
	/**
	 * Which share button was tapped last. onClick sets it just before ShareFriend, which switches
	 * on it.
	 */
	private int viewIdFlag;
	private IWXAPI api;// 应用号
	
	/**
	 * One page object wrapped by both WeChat message types. Its URL is set in onCreate.
	 */
	WXWebpageObject webpage = new WXWebpageObject();
	/**数据库*/
	private DBHelper dbh;
	private Main04DB main04DB;
	private SQLiteDatabase sqlDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_app);
		context = DownLoadQrcodeActivity.this;
		dbh = new DBHelper(context);
		
		// The same open database backs main04DB for the user lookup in getLogoUrl. onDestroy
		// closes it through dbh.
		sqlDB=dbh.getWritableDatabase();
        main04DB= new Main04DB(sqlDB);
		initView();
		webpage.webpageUrl = "http://www.download-host.example/download/downloadapp.html";
		api = WXAPIFactory.createWXAPI(this, WeixinPayConfigUtil.APP_ID);// 应用号
		getLogoUrl();
		queryInvitedToRecord ();
	}

	/**
	 * 设置控件尺寸
	 */
	public void Size() {
		// The QR view is made square with a side of screen width minus 80 dp. For example, a 1080
		// px wide screen at density 3 gives 1080 - 240 = 840 px. This needs myQrcodeIV to be found
		// already, which is why initView calls it after the findViewById calls.
		float scale = context.getResources().getDisplayMetrics().density;
		Log.e("SCALE", scale+"");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		int size = (int) (screenWidth - 80 * scale );
		ViewGroup.LayoutParams lp = myQrcodeIV.getLayoutParams();
		Log.e("size", screenWidth+"");
		lp.height = size ;
		lp.width = size ;
		myQrcodeIV.setLayoutParams(lp);
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		/**邀请码数据正在获取提示框*/
		inviteBuilder = new CustomProgressDialog.Builder(context);
		inviteBuilder.setMessage("正在获取您的推荐码······")
		.setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key closes the loading dialog and the page. Returning false leaves the
				// key event unconsumed.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					builder.dismiss();
					finish();
				}
				return false;
			}
		});
		
		myQrcodeIV = (ImageView) findViewById(R.id.iv_myqrcode);
		iv_Icon = (ImageView) findViewById(R.id.iv_icon);
		usernameTV = (TextView) findViewById(R.id.tv_username);
		titleTV = (TextView) findViewById(R.id.title_text);
		user_Head = (ImageView) findViewById(R.id.user_head);
		share_Reward = (TextView) findViewById(R.id.share_reward);
		share_Numberof = (TextView) findViewById(R.id.share_number_of);
		share_Weixin = (TextView) findViewById(R.id.weixin_share);
		share_Pengyouquan = (TextView) findViewById(R.id.pengyouquan_share);
		share_Message = (TextView) findViewById(R.id.message_share);
		rela_Reward = (RelativeLayout)findViewById(R.id.relative_reward);
		rela_Numberof = (RelativeLayout)findViewById(R.id.relative_numberof);
		titleTV.setText("推荐好友");
		Size();
		iv_Icon.setOnClickListener(this);
		share_Weixin.setOnClickListener(this);
		share_Pengyouquan.setOnClickListener(this);
		share_Message.setOnClickListener(this);
		rela_Reward.setOnClickListener(this);
		rela_Numberof.setOnClickListener(this);
	}
	/**
	 * 生成二维码
	 */
	private void generateQrcode() {
		try {
			String contentString = "http://www.download-host.example/download/downloadapp.html";
			if (!TextUtils.isEmpty(contentString)) {
				// The QR is encoded on the calling thread, which is the UI thread via handler case
				// 1, and is stored before the logo thread starts. This way case 3 always has a
				// bitmap to put the logo on.
				qrCodeBitmap = EncodingHandler.createQRCode(contentString, 700);
				Thread t = new Thread() {
					public void run() {
						super.run();
						Resources resource = context.getResources();
						// Only the logo is decoded off the UI thread. Message 3 then hands it to
						// the handler, which overlays it and shows the result.
						logo = BitmapFactory.decodeResource(resource, R.drawable.download_logo);
						mHandler.sendEmptyMessage(3);
					}
				};
				t.start();
			} else {
				Toast.makeText(this, "生成下载链接二维码失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息及头像地址
	 */
	private void getLogoUrl() {
		builder = new CustomProgressDialog.Builder(context);
		builder.setTitle("请等待").setMessage("加载中...").setHasProgress(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					builder.dismiss();
				}
				return false;
			}
		}).setCancelable(false).build();
		Thread thread = new Thread() {
			public void run() {
				super.run();
				Message msg = mHandler.obtainMessage();
				Map<String, String> ma = new HashMap<String, String>();
				// A local user row found by the saved login phone is used first. The server is
				// asked only when no row exists.
				UserBean user = main04DB.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
				if(user != null){
					msg.what = 1;
					msg.obj = user.getName();
					userName = user.getName();
					userPhone = user.getPhone();
					logoUrl = SystemConstant.HTTP_HEAD + user.getHeadUrl();
				}else {
					OkHttpClientManager http = OkHttpClientManager.getInstance();
					GetDelegate post = http.getGetDelegate();
					try{
						String resultString = post.getAsString(SystemConstant.URL.QUERY_USER + "?phone=" + PreferenceAdapter.loadLoginAccount(context));
						Log.e("用户信息",resultString);
						JSONObject rec = new JSONObject(resultString);
						int result_code = rec.getInt("result_code");
						JSONObject result_msg = rec.optJSONObject("result_msg");
						UserBean user1 = new UserBean();
						// Fields are copied only when result_code is 0, and the shared header
						// field is filled at the same time. Any exception in this block turns the
						// message into code 2.
						if (result_code == 0) {
							user1.setName(result_msg.optString("name"));
							user1.setSfz(result_msg.optString("sfz"));
							user1.setCr_value(result_msg.optInt("cr_value"));
							user1.setD_money(result_msg.optInt("d_money"));
							user1.setE_value(result_msg.optInt("e_value"));
							user1.setSfzFlag(result_msg.optInt("sfz_flag"));
							user1.setUsingFlag(result_msg.optInt("using_flag"));
							user1.setPhone(result_msg.optString("phone"));
							user1.setSex(result_msg.optString("sex"));
							header.setPhone(result_msg.optString("phone"));
							header.setUrl(result_msg.optString("headurl"));
							user1.setUserHeaderBean(header);// 头像信息
						}
						header = user1.getUserHeaderBean();//在user中取出头像
						// This local variable shadows the header field just assigned above. Both
						// refer to the object user1 returned.
						UserHeaderBean header = user1.getUserHeaderBean();
						logoUrl = SystemConstant.HTTP_HEAD + header.getUrl();
						msg.what = 1;
						msg.obj = user1.getName();
						userName = user1.getName();
						userPhone = user1.getPhone();
					}catch (Exception e) {
						msg.what = 2;
					}
				}
				// The message is sent whichever branch ran. It carries code 1 with the user's
				// name, or code 2 after an exception.
				mHandler.sendMessage(msg);
			};

		};
		thread.start();
	}
	
	/**
	 * 推荐用户信息列表
	 * */
	public void queryInvitedToRecord () {
		new Thread() {
			@Override
			public void run() {
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				GetDelegate get = http.getGetDelegate();
				Message msg = mHandler.obtainMessage();
				try {
					String url = SystemConstant.URL.INVITED_RECORD;
					// The totals are fetched for the saved login phone.
					url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
					String resultString = get.getAsString(url);
					if (resultString != null) {
						Log.e("推荐用户奖励", resultString);
						JSONObject rec = new JSONObject(resultString);
						int result_code = rec.getInt("result_code");
						if (result_code == 0) {
							JSONArray array = rec.getJSONArray("result_msg");
							// Each entry overwrites the same two static values, so the last entry
							// wins. For example, with two entries the second one's money and
							// amount are shown.
							for (int i = 0; i < array.length(); i++) {
								JSONObject alist = array.optJSONObject(i);
								DDDHApplication.U_coin = alist.optString("money");
								DDDHApplication.shareNumber = alist.optString("amount");
							}
						} 
						// Code 4 is set only when a response arrived. On a null response or an
						// exception the message keeps what = 0, falls to the handler's default,
						// and the labels stay unchanged.
						msg.what = 4;
					}else {
						showToast("邀请记录获取失败");
					}
				} catch (Exception e) {
					showToast("邀请记录获取失败");
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
			
		}.start();
	}
	
	/**
	 * Runs on the UI thread through handler case 4. It shows what queryInvitedToRecord stored in
	 * DDDHApplication.
	 */
	public void updataUI () {
		shareMoney = DDDHApplication.U_coin;
		// An empty or not yet loaded coin string is shown as "0". The share count is shown exactly as stored.
		if (shareMoney != null && shareMoney.length() > 0) {
			share_Reward.setText(shareMoney);
		}else {
			share_Reward.setText("0");
		}
		share_Numberof.setText(DDDHApplication.shareNumber);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:
			Intent it = new Intent(this, CaptureActivity.class);
			// The scanner is started with request code 0. onActivityResult handles whatever it
			// returns without checking that code.
			startActivityForResult(it, 0);
			break;
		case R.id.weixin_share:
			viewIdFlag = R.id.weixin_share;
			ShareFriend();
			break;
		case R.id.pengyouquan_share:
			viewIdFlag = R.id.pengyouquan_share;
			ShareFriend ();
			break;
		case R.id.message_share:
			viewIdFlag = R.id.message_share;
			ShareFriend ();
			break;
		case R.id.relative_numberof://人数
			Intent intent = new Intent(this, ShowShareFriends.class);
			startActivity(intent);
			break;
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private String buildTransaction(final String type) {
		// The transaction id is the type followed by the current millisecond count. With a null
		// type it is the count alone. Both WeChat shares pass "webpage".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}//时间戳
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			Log.i("result", result);
			// An 11-character result is sent to ShareFriends as the invited user's phone. Only the
			// exact download URL opens the browser. Anything else counts as a failed scan.
			if (result.length() == 11) {
				ShareFriends(result);
			} else if(result.equals("http://www.download-host.example/download/downloadapp.html")){
				Uri uri = Uri.parse(result);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			else {
				Toast.makeText(context,"扫描二维码失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 通过二维码分享好友
	 * */
	public void ShareFriends (final String goodstypeid) {
		new Thread () {
			public void run() {
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				GetDelegate post = http.getGetDelegate();
				try{
					String url = SystemConstant.URL.SHARE_FRIENDS;
					// The scanned value goes in as phone, and the logged-in account goes in as
					// spreadphone, the one who did the inviting.
					url += "?phone=" + goodstypeid;
					url += "&spreadphone=" + PreferenceAdapter.loadLoginAccount(context);
					Log.e("推荐url", url);
					String resultString = post.getAsString(url);
					// Toasts are posted to the UI thread, since this worker has no Looper of its
					// own.
					if (resultString != null) {
						Log.e("推荐返回", resultString);
						JSONObject rec = new JSONObject(resultString);
						int result_code  = rec.getInt("result_code");
						if ( result_code == 0) {
							showToast("被推荐成功");
							// A successful invite starts a fresh totals query, so the reward and
							// count labels update through message 4.
							queryInvitedToRecord ();
						}
						else if(result_code == -1)
						{
							showToast("已推荐用户不可再次被推荐");
						}else {
							// Any other code is turned into text through the jniCallBackParam map,
							// keyed by the code as a string, for example "-3".
							String reString = DDDHApplication.jniCallBackParam.get(result_code+"");
							showToast(reString);
						}
					} else {
						showToast("连接超时或访问被拒绝");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * 分享好友，微信
	 * */
	public void ShareFriend () {
		inviteBuilder.build();
		// The invite code comes from preferences each time, so a code saved after the page opened
		// is still used.
		spreadid = PreferenceAdapter.loadUserInviteCode(context);
		Log.e("邀请码", spreadid);
		switch (viewIdFlag) {
		case R.id.weixin_share:
			// Each branch closes the invite dialog before handing off to WeChat or the SMS app.
			if(inviteBuilder != null && inviteBuilder.dialogIsShowing()) {
				inviteBuilder.dismiss();
			}
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "优搭速配";
			msg.description = "让同城配送更加方便\n" + "好友推荐码："  + spreadid;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_share);
			msg.thumbData = Util.bmpToByteArray(bitmap, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// A session scene sends to a single chat. The timeline branch below uses the same page
			// with a different title and scene.
			req.scene =  SendMessageToWX.Req.WXSceneSession;//分享的场景,这里是朋友
			api.sendReq(req);
			break;
		case R.id.pengyouquan_share:
			if(inviteBuilder != null && inviteBuilder.dialogIsShowing()) {
				inviteBuilder.dismiss();
			}
			WXMediaMessage msg1 = new WXMediaMessage(webpage);
			msg1.title = "优搭速配---好友推荐码：" + spreadid;
			msg1.description = "让同城配送更加方便---" + "好友推荐码："  + spreadid;
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.icon_share);
			msg1.thumbData = Util.bmpToByteArray(bitmap1, true);

			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("webpage");
			req1.message = msg1;
			req1.scene =  SendMessageToWX.Req.WXSceneTimeline;//分享的场景,这里是朋友圈
			api.sendReq(req1);
			break;
		case R.id.message_share:
			if(inviteBuilder != null && inviteBuilder.dialogIsShowing()) {
				inviteBuilder.dismiss();
			}
			// ACTION_SENDTO with a bare "smsto:" URI leaves the recipient empty. The body carries
			// the invite code and the user's name and phone as loaded by getLogoUrl.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO );
			sendIntent.setData(Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body","好友推荐码为：" + spreadid + "\n" +userName +"(" + userPhone  +")" + "邀请你加入优搭速配同城配送平台，android版：http://www.download-host.example/download/ydsp.apk \niphone版：https://itunes.apple.com/us/app/example-app/id0000000000?l=zh&ls=1&mt=8");
			startActivity(sendIntent);
			break;
		default:
			if(inviteBuilder != null && inviteBuilder.dialogIsShowing()) {
				inviteBuilder.dismiss();
			}
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset to 0 before the request starts, so each time it is set to RESULT_YES
		// the first-share request is sent only once, even across later resumes.
		if (DDDHApplication.wxshare_return ==WXEntryActivity.RESULT_YES) {
			DDDHApplication.wxshare_return = 0;
			ShareSuccess ();
		}
	}

	@Override
	protected void onDestroy() {
		dbh.close();
		super.onDestroy();
	}

	private void showToast(final String text) {
		// Called from worker threads, which cannot show a Toast themselves. runOnUiThread runs it
		// at once if the caller is already on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 首次分享成功有好币
	 * */
	public void ShareSuccess () {
		new Thread () {
			@Override
			public void run() {
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				GetDelegate get = http.getGetDelegate();
				try {
					// Reports the first share for the login phone. The reply decides which toast
					// appears.
					String url = SystemConstant.URL.FIRSTTIME_SHARE;
					url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
					Log.e("获取U币url", url);
					String resultString = get.getAsString(url);
					// Same pattern as the invite request: toasts are posted to the UI thread.
					if (resultString != null) {
						Log.e("推荐返回", resultString);
						JSONObject rec = new JSONObject(resultString);
						int result_code = rec.getInt("result_code");
						if (result_code == 0) {
							 JSONArray array = rec.getJSONArray("result_msg");
							// On success, the text shown is the "msg" field of the first element
							// in result_msg. A -1 result still shows a plain share-succeeded
							// toast, and a null response shows nothing.
							JSONObject ui = array.optJSONObject(0);
							String msg_string = ui.optString("msg");
							showToast(msg_string);
						} else if (result_code == -1) {
							showToast("分享成功");
						} else {
							String reString = DDDHApplication.jniCallBackParam.get(result_code+"");
							showToast(reString);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The QR and logo steps start only after user info succeeds. Case 3 later closes
				// the loading dialog.
				generateQrcode();
				usernameTV.setText(String.valueOf(msg.obj));
				Utiles.imageLoaderDisplayHeadImage(context, 5,  logoUrl, user_Head, null);
				break;
			case 2:
				Toast.makeText(context, "用户信息获取失败",Toast.LENGTH_SHORT).show();
			case 3:
				qrCodeBitmap = EncodingHandler.addLogo(qrCodeBitmap, logo);
				myQrcodeIV.setImageBitmap(qrCodeBitmap);
				if (builder.dialogIsShowing()) {
					builder.dismiss();
				}
				break;
			case 4:
				updataUI ();
				break;
			default:
				break;
			}
			
		};
		
	};

}
