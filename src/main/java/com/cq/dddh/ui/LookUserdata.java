/*
 * Shows another user's profile, chosen by the "phone" intent extra, and lets the viewer text, dial
 * or open that user's evaluations. onCreate loads the logged-in user from the local database, then
 * runs Size, InitView, QueryData and initLoader in that order. QueryData posts the phone to the
 * server, and on success its callback builds a LookUserDataBean and calls InitData to fill the
 * views. InitData uses the loader and options that initLoader sets. The message and call buttons
 * only act when the logged-in user's type, using flag and ID flag pass the check in onClick.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.LookUserDataBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.util.OkHttpClientManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LookUserdata extends Activity implements View.OnClickListener {
	
	private ImageLoader loader;
	private DisplayImageOptions options;
	private DiskCache diskCache;
	
	/**
	 * Default bean, replaced in onCreate by the logged-in user's database row; onClick reads it to
	 * decide whether messaging and calling are allowed.
	 */
	private UserBean user = new UserBean();

	private Context context;
	private LookUserDataBean Ludbean;
	private DBHelper dbHelper;
	private SQLiteDatabase mydb;

	private Intent intent;
	private Bundle bundle;
	private OkHttpClientManager okHttpClientManager;

	/**
	 * Request codes passed with the SMS and dial intents through startActivityForResult.
	 */
	private int TO_MESSAGE = 5002;
	private int TO_CALL = 5223;

	private ImageView LUD_back, LUD_xinyudu, LUD_head;
	private TextView LUD_name, LUD_exp, LUD_userid, LUD_xinxiliang,
			LUD_jiaoyiliang, LUD_jiaoyimoney, LUD_xiaoxi, LUD_call;
	private ProgressBar LUD_progressbar;
	private RelativeLayout LUD_pingjia;

	/**
	 * Phone of the profile being viewed; it is the query key, the extra for the evaluation screen
	 * and the fallback number for the message and call buttons.
	 */
	private String phone = "";
	private ArrayList<LookUserDataBean> list = new ArrayList<LookUserDataBean>(
			20);
	Map<String, String> resultMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookuserdata);
		context = LookUserdata.this;
		Ludbean = new LookUserDataBean();
		dbHelper = new DBHelper(this);
		// The database is opened only for this lookup and closed right after, so later code works
		// from the returned bean.
		mydb = dbHelper.getWritableDatabase();
		Main04DB db04 = new Main04DB(mydb);
		user = db04.queryUserBeanByPhone(PreferenceAdapter
				.loadLoginAccount(this));
		mydb.close();
		okHttpClientManager = OkHttpClientManager.getInstance();

		intent = getIntent();
		bundle = intent.getExtras();
		phone = bundle.getString("phone");

		Size();
		InitView();
		QueryData();
		initLoader();
	}

	/**
	 * Logs the display density; the width and height it reads stay local to this method.
	 */
	public void Size() {
		float scale = context.getResources().getDisplayMetrics().density;
		Log.e("SCALE", scale + "");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

	}

	public void QueryData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// Posts the phone as the only parameter to user/queryUserTransaction.do under
		// SystemConstant.HTTP_WEB; the reply is handled in the callback below.
		okHttpClientManager.getPostDelegate().postAsyn(SystemConstant.HTTP_WEB
				+ "user/queryUserTransaction.do", params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						// On a network error only a toast is shown, and the views keep their
						// layout defaults.
						Toast.makeText(LookUserdata.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRes = new JSONObject(response);
							// getInt throws when result_code is missing; that exception lands in
							// the catch below and is only printed. 0 means success, and any other
							// code shows the server-error toast.
							int result_code = jsonRes.getInt("result_code");
							Log.e("result_code", result_code + "");
							if (result_code == 0) {
								JSONObject resultMsg = jsonRes
										.optJSONObject("result_msg");
								// Fields are read with opt methods, so a missing key gives 0 or an
								// empty string instead of an exception.
								LookUserDataBean querybean = new LookUserDataBean();
								querybean.setCr_value(resultMsg
										.optInt("cr_value"));
								querybean.setE_value(resultMsg
										.optInt("e_value"));
								querybean.setHeadUrl(resultMsg
										.optString("headUrl"));
								querybean.setLjfhl(resultMsg.optString("ljfhl"));
								querybean.setLjjyje(resultMsg
										.optString("ljjyje"));
								querybean.setLjjyl(resultMsg.optString("ljjyl"));
								querybean.setName(resultMsg.optString("name"));
								querybean.setPhone(resultMsg.optString("phone"));
								querybean.setSfzFlag(resultMsg
										.optInt("sfzFlag"));
								// Replaces the empty bean made in onCreate. Until this runs, the
								// message and call buttons use the phone extra.
								Ludbean = querybean;
								InitData();
							} else {
								Toast.makeText(LookUserdata.this, "查询失败，服务器遇到了一个错误",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Looks up every view used later and registers this activity as the click handler for back,
	 * evaluation, message and call.
	 */
	public void InitView() {
		LUD_back = (ImageView) findViewById(R.id.lookuserdata_back);
		LUD_name = (TextView) findViewById(R.id.lookuserdata_name);
		LUD_xinyudu = (ImageView) findViewById(R.id.lookuserdata_xinyongdengji);
		LUD_exp = (TextView) findViewById(R.id.lookuserdata_exp);
		LUD_progressbar = (ProgressBar) findViewById(R.id.progressBar);
		LUD_pingjia = (RelativeLayout) findViewById(R.id.lookuserdata_pingjia);
		LUD_userid = (TextView) findViewById(R.id.lookuserdata_renzheng);
		LUD_xinxiliang = (TextView) findViewById(R.id.lookuserdata_xinxiliang);
		LUD_jiaoyiliang = (TextView) findViewById(R.id.lookuserdata_jiaoyiliang);
		LUD_jiaoyimoney = (TextView) findViewById(R.id.lookuserdata_jiaoyimoney);

		LUD_xiaoxi = (TextView) findViewById(R.id.lookuserdata_xiaoxi);
		LUD_call = (TextView) findViewById(R.id.lookuserdata_phone);
		LUD_head = (ImageView) findViewById(R.id.lookuserdata_head);

		LUD_pingjia.setOnClickListener(this);
		LUD_back.setOnClickListener(this);
		LUD_xiaoxi.setOnClickListener(this);
		LUD_call.setOnClickListener(this);
	}

	public void InitData() {
		if (Ludbean != null) {
			LUD_name.setText(Ludbean.getName());
			loader.displayImage(SystemConstant.HTTP_WEB
					+ Ludbean.getHeadUrl(), LUD_head, options, null);
			SetCrvalue(Ludbean.getCr_value());
			// Experience is shown out of a fixed 1000 and the bar uses the same maximum; e.g.
			// e_value 350 shows "350/1000" with the bar 35% full.
			LUD_exp.setText(Ludbean.getE_value() + "" + "/" + 1000);
			LUD_progressbar.setMax(1000);
			LUD_progressbar.setProgress(Ludbean.getE_value());
           if(Ludbean.getSfzFlag()==1){
        	   LUD_userid.setText("已认证");
           }else{
        	   LUD_userid.setText("未认证");
           }

			DecimalFormat decimalFormat = new DecimalFormat("0");
			// The second count is derived from ljfhl as value/10*9, rounded to a whole number by
			// DecimalFormat's default half-even rule; e.g. "25" gives 22.5, which shows as "22". A
			// non-numeric ljfhl throws NumberFormatException, which reaches the catch in
			// onResponse.
			String ljjyl = decimalFormat.format((Float.valueOf(Ludbean.getLjfhl())/10f)*9f);//format 返回的是字符串 
			LUD_xinxiliang.setText(Ludbean.getLjfhl()); 
			LUD_jiaoyiliang.setText(ljjyl);
			LUD_jiaoyimoney.setText(getMoneyType(Ludbean.getLjjyje()));
		} else {
			Toast.makeText(context, "未获取到用户信息，请重新打开改页面！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parses the text as a double and formats it with the China currency format, giving the yuan
	 * sign, digit grouping and two decimals; e.g. "1234.5" becomes 1,234.50 with the sign. Text
	 * that is not a number throws NumberFormatException.
	 */
	public static String getMoneyType(String moneyText) {
		Double numDouble = Double.parseDouble(moneyText);
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
		String numString = format.format(numDouble);
		return numString;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lookuserdata_back:
			finish();
			break;
		case R.id.lookuserdata_xiaoxi:// 发送短信
			// Allowed only when the logged-in user has a positive user type, using flag 1 and ID
			// flag 1; otherwise a toast explains the account has not passed review.
			if (user.getUserType() > 0 && user.getUsingFlag() == 1
					&& user.getSfzFlag() == 1) {
				// Uses the server's phone once the response has replaced Ludbean, and falls back
				// to the extra while the bean from onCreate is still in place.
				Uri uri = Uri.parse("smsto:" + (Ludbean.getPhone() != null ? Ludbean.getPhone() : phone));
				Intent intentmsg = new Intent(Intent.ACTION_SENDTO, uri);
				startActivityForResult(intentmsg, TO_MESSAGE);
			} else {
				Toast.makeText(context, "您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.lookuserdata_phone:// 拨打电话
			if (user.getUserType() > 0 && user.getUsingFlag() == 1
					&& user.getSfzFlag() == 1) {
				Uri uri = Uri.parse("tel:" + (Ludbean.getPhone() != null ? Ludbean.getPhone() : phone));
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent intentcall = new Intent(Intent.ACTION_DIAL, uri);
				startActivityForResult(intentcall, TO_CALL);
			} else {
				Toast.makeText(context, "您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.lookuserdata_pingjia:// 查看评价
			startActivity(new Intent(context, VoiceUserEvaluateActivity.class).putExtra("phone", phone));
			break;
		}
	}

	/**
	 * 设置信用头像
	 * 
	 * @param xyd_value
	 */
	private void SetCrvalue(int xyd_value) {
		// Maps the credit value to one of eleven badge drawables in contiguous ranges starting at
		// 0; e.g. 50 falls in 36 to 55 and gets xinyudu_liangxingban. A negative value matches no
		// branch and leaves the background unchanged.
		if (xyd_value >= 0 && xyd_value <= 2) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_wu);
		} else if (xyd_value >= 3 && xyd_value <= 5) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_banxing);
		} else if (xyd_value >= 6 && xyd_value <= 10) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_yixing);
		} else if (xyd_value >= 11 && xyd_value <= 20) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_yixingban);
		} else if (xyd_value >= 21 && xyd_value <= 35) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_liangxing);
		} else if (xyd_value >= 36 && xyd_value <= 55) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_liangxingban);
		} else if (xyd_value >= 56 && xyd_value <= 80) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_sanxing);
		} else if (xyd_value >= 81 && xyd_value <= 110) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_sanxingban);
		} else if (xyd_value >= 111 && xyd_value <= 145) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_sixing);
		} else if (xyd_value >= 146 && xyd_value <= 185) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_sixingban);
		} else if (xyd_value >= 186) {
			LUD_xinyudu.setBackgroundResource(R.drawable.xinyudu_wuxing);
		}
	}

	/** 初始化 */
	private void initLoader() {
		// Avatars are cached on disk and in memory, and a 360-pixel corner radius makes them
		// display as circles at the usual avatar sizes.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(360)).build();

		loader = ImageLoader.getInstance();
		// Universal Image Loader keeps its first configuration, so this call only takes effect the
		// first time the singleton is set up.
		loader.init(ImageLoaderConfiguration.createDefault(this));
		diskCache = loader.getDiskCache();
	}
}
