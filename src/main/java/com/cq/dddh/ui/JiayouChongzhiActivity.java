/*
 * Runs a fuel-card top-up screen: the user types or picks a saved card number, chooses a preset or
 * typed amount and a payment channel, and must pay before a countdown closes the screen. Tapping
 * pay makes a fresh order ID and posts the order to the server on a worker thread. The reply goes
 * through the shared handler, which calls pay() to start WeChat Pay, Alipay or UnionPay according
 * to the spinner position. The handler is also the main-thread sink for countdown ticks, Alipay
 * results and WeChat prepay messages, and OrderID, oilcar_id, cardList and progressBuilder carry
 * state between these steps.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.ChongzhiSpinnerAdapter;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant.URL;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.JiaYouChongZhiDB;
import com.cq.dddh.pay.alipay.AlipayPayResult;
import com.cq.dddh.pay.alipay.AlipayResultActivity;
import com.cq.dddh.pay.unionpay.UnionpayResultActivity;
import com.cq.dddh.pay.wxpay.WXPayParamsBean;
import com.cq.dddh.pay.wxpay.WeixinPayCommonUtil;
import com.cq.dddh.pay.wxpay.WeixinPayConfigUtil;
import com.cq.dddh.pay.wxpay.WeixinPayUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.util.TopScreenJiayouMenuUtil;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.MarqueeTextView;
import com.cq.dddh.widget.view.MyMarqueeTextView;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JiayouChongzhiActivity extends Activity implements OnClickListener {

	private Context context;
	private ImageView mImage_back;
	private EditText mEdt_cardID;
	private TextView mTex_money1;
	private TextView mTex_money2;
	private TextView mTex_money3;
	private Button mBut_pay;
	private TextView mtex_countdown, mTex_yuan;
	private String OrderID;
	private MarqueeTextView mTex_orderID;
	private Spinner mSpin_payWay;
	private EditText mEdt_inputmoney;
	private TextView mTex_amount;
	private JiaYouChongZhiDB jyczDB;
	private DBHelper dbh;
	private ListView only_listview;
	private PopupWindow popupWindow;
	private EditTextListViewAdapter adapter;
	private List<String> cardList;
	private ImageView iv_zhangdan;
	private LinearLayout ll_xuanxiang;
	private CustomProgressDialog.Builder progressBuilder;
	private String oilcar_id;
	private ChongzhiSpinnerAdapter spinnerAdapter;
	private TopScreenJiayouMenuUtil topMenuUtil;
	private Dialog topMenuDialog;
	private IWXAPI wxapi;
	private TipsDialog.Builder builder;
	private MyMarqueeTextView tv_oil_price;
	// 设置启动时间9分钟,秒数59
	private int minute = 9;
	/**
	 * Written by the timer thread and read by the handler on the main thread; together with minute
	 * they drive the countdown shown in mtex_countdown.
	 */
	private int seconds = 59;
	/**
	 * Created with the activity and cancelled in onDestroy or when the countdown reaches zero; a
	 * cancelled Timer cannot be scheduled again.
	 */
	Timer timer = new Timer();
	/**
	 * Parallel arrays feeding the spinner: index 0 is WeChat, 1 Alipay, 2 UnionPay, and pay() and
	 * the order request both rely on this same position order.
	 */
	private int payimage[] = { R.drawable.weixin_pay, R.drawable.zhifubao_pay, R.drawable.yinlian_pay };
	private String payString[] = { "微信支付", "支付宝支付", "银联支付" };
	/**
	 * Message codes posted to handler from the order worker thread; CALL_ALIPAY carries the raw
	 * Alipay result string in msg.obj.
	 */
	private final int CREATE_ORDERFORM_SUCCESS = 10;
	private final int CREATE_ORDERFORM_FAIL = 20;
	private final int CREATE_ORDERFORM_FAIL2 = 4450;
	private final int CALL_ALIPAY = 20000000;
	/**
	 * Passed unchanged as the last argument of UPPayAssistEx.startPay.
	 */
	private final String payMode = "00";

	/**
	 * initView must run before initData because initData fills the views and the DB object that
	 * initView creates; the first countdown tick arrives one second after start, then once per
	 * second.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiayouchongzhi);
		context = this;
		wxapi = WXAPIFactory.createWXAPI(context, WeixinPayConfigUtil.APP_ID);
		initView();
		initData();
		getOilPrice();
		timer.schedule(task, 1000, 1000);
	}

	private void initView() {
		tv_oil_price = (MyMarqueeTextView) findViewById(R.id.tv_oil_price);
		dbh = new DBHelper(context);
		jyczDB = new JiaYouChongZhiDB(dbh.getWritableDatabase());
		// Inflated without a parent so it can become the content view of the card-number popup.
		only_listview = (ListView) LayoutInflater.from(context).inflate(R.layout.only_listview, null);
		View headerView = LayoutInflater.from(context).inflate(R.layout.only_textview4, null);
		TextView tv_clear = (TextView) headerView.findViewById(R.id.tv_clear);
		TextView tv_close = (TextView) headerView.findViewById(R.id.tv_close);
		tv_clear.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_clear.getPaint().setAntiAlias(true);
		tv_close.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_close.getPaint().setAntiAlias(true);
		// Clears the card field and reloads the list with an empty query; setting the text also
		// fires the card field's TextWatcher, which queries again.
		tv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEdt_cardID.setText("");
				cardList = jyczDB.queryChongZhiOilCard("");
				adapter.setObjects(cardList);
				adapter.notifyDataSetChanged();
			}
		});
		tv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Because of this header, the popup needs a non-empty card list to be worth showing, which
		// is why every show call checks cardList.size() first.
		only_listview.addHeaderView(headerView);
		mImage_back = (ImageView) findViewById(R.id.image_back);
		mEdt_cardID = (EditText) findViewById(R.id.chongzhi_cardnum);
		TextView tv1 = (TextView) findViewById(R.id.tv_1);
		int w = tv1.getLayoutParams().width;
		mTex_orderID = (MarqueeTextView) findViewById(R.id.chongzhi_ordernum);
		mSpin_payWay = (Spinner) findViewById(R.id.chongzhi_spinner);
		mTex_money1 = (TextView) findViewById(R.id.chongzhi_money1);
		mTex_money2 = (TextView) findViewById(R.id.chongzhi_money2);
		mTex_money3 = (TextView) findViewById(R.id.chongzhi_money3);
		mEdt_inputmoney = (EditText) findViewById(R.id.chongzhi_edt_money);
		mTex_amount = (TextView) findViewById(R.id.chongzhi_amount);
		mBut_pay = (Button) findViewById(R.id.chongzhi_but_pay);
		mTex_yuan = (TextView) findViewById(R.id.text_yuan);
		// Popup width is screen width minus the label width w minus 20 scaled units, so it lines
		// up under the input field; height is 150 scaled units.
		popupWindow = new PopupWindow(only_listview, ScreenUtils.getScreenWidth(context) - w - (int) (ScreenUtils.getScreenScale(context) * 20), (int) (ScreenUtils.getScreenScale(context) * 150));
		popupWindow.getContentView().setPadding(0, 0, 0, 0);
		popupWindow.getContentView().setBackgroundResource(R.drawable.corner5);
		mtex_countdown = (TextView) findViewById(R.id.chongzhi_countdown);
		mTex_orderID.setEnabled(true);
		mTex_orderID.requestFocus();
		// Defaults the amount to the first preset, matching a first preset that starts out
		// selected.
		mTex_amount.setText(mTex_money1.getText().toString().trim());
		// Shows "09:59" at start; minute is padded to two digits here, seconds is not, which is
		// fine only while seconds is 59.
		mtex_countdown.setText("剩余支付时间：" + ((minute < 10) ? ("0" + minute) : minute) + ":" + seconds);
		spinnerAdapter = new ChongzhiSpinnerAdapter(context, payimage, payString);
		mSpin_payWay.setAdapter(spinnerAdapter);
		iv_zhangdan = (ImageView) findViewById(R.id.iv_zhangdan);
		ll_xuanxiang = (LinearLayout) findViewById(R.id.ll_xuanxiang);
		mTex_orderID.setOnClickListener(this);
		mEdt_cardID.setOnClickListener(this);
		mImage_back.setOnClickListener(this);
		mTex_money1.setOnClickListener(this);
		mTex_money2.setOnClickListener(this);
		mTex_money3.setOnClickListener(this);
		mBut_pay.setOnClickListener(this);
		mEdt_inputmoney.setOnClickListener(this);
		ll_xuanxiang.setOnClickListener(this);
	}

	/**
	 * Prefills the card field with the first saved card, puts the cursor at its end, then loads
	 * the suggestion list filtered by that text and builds the first order ID.
	 */
	private void initData() {
		cardList = jyczDB.queryChongZhiOilCard("");
		if (cardList.size() > 0) {
			mEdt_cardID.setText(cardList.get(0));
		}
		mEdt_cardID.setSelection(mEdt_cardID.getText().toString().length());
		cardList = jyczDB.queryChongZhiOilCard(mEdt_cardID.getText().toString());
		adapter = new EditTextListViewAdapter(context, R.layout.only_textview3, R.id.only_tv3, cardList);
		only_listview.setAdapter(adapter);
		createOrderID();
		mEdt_inputmoney.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mTex_money1.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
				mTex_money2.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
				mTex_money3.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
				mEdt_inputmoney.setBackgroundResource(R.drawable.chongzhimoney_xuanzhong);
				mEdt_inputmoney.setCursorVisible(true);
			}
		});
		mEdt_inputmoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty custom amount clears the payable amount and hides the currency label;
				// otherwise the typed text becomes the amount shown and later sent.
				if ("".equals(mEdt_inputmoney.getText().toString().trim())) {
					mTex_amount.setText("");
					mTex_yuan.setVisibility(View.GONE);
				} else {
					mTex_amount.setText(mEdt_inputmoney.getText().toString().trim());
					mTex_yuan.setVisibility(View.VISIBLE);
				}
			}
		});
		mEdt_cardID.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The popup opens on focus only when there are suggestions and closes whenever the
				// field loses focus.
				if (hasFocus) {
					if (cardList.size() > 0) {
						popupWindow.showAsDropDown(mEdt_cardID, 0, -(int) (10 * ScreenUtils.getScreenScale(context)));
					}
				} else {
					popupWindow.dismiss();
				}
			}
		});
		mEdt_cardID.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The show check uses the list from the previous query; the list is refreshed only
				// afterwards, filtered by the new text.
				if (!popupWindow.isShowing()) {
					if (cardList.size() > 0) {
						popupWindow.showAsDropDown(mEdt_cardID, 0, -(int) (10 * ScreenUtils.getScreenScale(context)));
					}
				}
				cardList = jyczDB.queryChongZhiOilCard(s.toString());
				adapter.setObjects(cardList);
				adapter.notifyDataSetChanged();
			}
		});
		// 自定义弹出框
		topMenuUtil = new TopScreenJiayouMenuUtil(context, menuOnclickListener);
		// Built once here and reused by the "more" button in onClick.
		topMenuDialog = topMenuUtil.getScreen();
	}

	/**
	 * Loads today's fuel prices for the logged-in account and its province and shows them in the
	 * marquee; any error, non-zero result_code or bad JSON hides the view.
	 */
	private void getOilPrice() {
		String url = URL.GET_OIL_PRICE;
		url += ("?phone=" + PreferenceAdapter.loadLoginAccount(context));
		url += ("&provinceid=" + PreferenceAdapter.loadLocalProvinceId(context));
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				tv_oil_price.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("result_code") == 0) {
						tv_oil_price.setVisibility(View.VISIBLE);
						// result_msg holds a JSON object encoded as a string, so it is parsed a
						// second time to read the four price fields.
						JSONObject j = new JSONObject(jo.optString("result_msg"));
						String text = "今日油价：";
						text += ("90号汽油(<font color=\"#009FE9\">￥" + j.optString("b90_price") + "</font>)");
						text += ("、93号汽油(<font color=\"#009FE9\">￥" + j.optString("b93_price") + "</font>)");
						text += ("、97号汽油(<font color=\"#009FE9\">￥" + j.optString("b97_price") + "</font>)");
						text += ("、0号柴油(<font color=\"#009FE9\">￥" + j.optString("b0_price") + ")</font>");
						// The font tags color each price; Html.fromHtml turns the built string
						// into styled text.
						tv_oil_price.setText(Html.fromHtml(text));
					} else {
						tv_oil_price.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tv_oil_price.setVisibility(View.GONE);
				}
			}
		});
	}

	// OrderID = 65681 + 手机号码 + 年月日时分秒 + 2位随机数
	@SuppressLint("SimpleDateFormat")
	public void createOrderID() {
		// The date pattern yields "yyyyMMddHHmmss" once every non-digit is stripped, i.e. 14
		// digits; each trailing random digit comes from nextInt(9), so it is 0 to 8. The result
		// replaces OrderID and the shown order number.
		String orderid_1 = "65681";
		String orderid_2 = PreferenceAdapter.loadLoginAccount(context);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		String orderid_3 = m.replaceAll("").trim();
		Random r1 = new Random();
		int i1 = r1.nextInt(9);
		Random r2 = new Random();
		int i2 = r2.nextInt(9);
		String orderid_4 = "" + i1 + i2;
		OrderID = "" + orderid_1 + orderid_2 + orderid_3 + orderid_4;
		mTex_orderID.setText(OrderID);
	}

	/**
	 * Stops the countdown so the handler no longer gets ticks after the screen is gone, and closes
	 * the DB helper that jyczDB uses.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		dbh.close();
	}

	/**
	 * On return, for example from a payment app, closes the card popup and any progress dialog
	 * left open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
			progressBuilder.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// 更多按钮
		case R.id.ll_xuanxiang:
			topMenuDialog.show();
			break;
		case R.id.chongzhi_cardnum:
			if (!popupWindow.isShowing()) {
				if (cardList.size() > 0) {
					popupWindow.showAsDropDown(mEdt_cardID, 0, -(int) (10 * ScreenUtils.getScreenScale(context)));
				}
			}
			break;
		case R.id.chongzhi_ordernum:
			mTex_orderID.setEnabled(true);
			mTex_orderID.requestFocus();
			break;
		case R.id.chongzhi_money1:
			mTex_money1.setBackgroundResource(R.drawable.chongzhimoney_xuanzhong);
			mTex_money2.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mTex_money3.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mEdt_inputmoney.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			// The custom field is cleared before the amount is set because clearing fires its
			// TextWatcher, which would blank the amount and hide the currency label if the order
			// were reversed.
			mEdt_inputmoney.setCursorVisible(false);
			mEdt_inputmoney.setText("");
			mTex_amount.setText(mTex_money1.getText().toString().trim());
			mTex_yuan.setVisibility(View.VISIBLE);
			break;
		case R.id.chongzhi_money2:
			mTex_money1.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mTex_money2.setBackgroundResource(R.drawable.chongzhimoney_xuanzhong);
			mTex_money3.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mEdt_inputmoney.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mEdt_inputmoney.setCursorVisible(false);
			mEdt_inputmoney.setText("");
			mTex_amount.setText(mTex_money2.getText().toString().trim());
			mTex_yuan.setVisibility(View.VISIBLE);
			break;
		case R.id.chongzhi_money3:
			mTex_money1.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mTex_money2.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mTex_money3.setBackgroundResource(R.drawable.chongzhimoney_xuanzhong);
			mEdt_inputmoney.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mEdt_inputmoney.setCursorVisible(false);
			mEdt_inputmoney.setText("");
			mTex_amount.setText(mTex_money3.getText().toString().trim());
			mTex_yuan.setVisibility(View.VISIBLE);
			break;
		case R.id.chongzhi_edt_money:
			mTex_money1.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mTex_money2.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mTex_money3.setBackgroundResource(R.drawable.chongzhimoney_weixuanzhong);
			mEdt_inputmoney.setBackgroundResource(R.drawable.chongzhimoney_xuanzhong);
			mEdt_inputmoney.setCursorVisible(true);
			break;
		// Each pay tap gets a new order ID so a retry is never sent with an ID the server has
		// already seen.
		case R.id.chongzhi_but_pay:
			oilcar_id = mEdt_cardID.getText().toString().trim();
			if ("".equals(oilcar_id)) {
				Toast.makeText(context, "请输入正确的加油卡号", 0).show();
			} else {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				createOrderID();
				// Stores a new progressBuilder; the handler and pay() later update or dismiss this
				// one instance.
				ShowproDialog("准备支付...");
				Thread t = new Thread() {
					@Override
					public void run() {
						super.run();
						String result;
						try {
						Param p1 = new Param("phone", PreferenceAdapter.loadLoginAccount(context));
						Param p2 = new Param("orderformid", OrderID);
						Param p3 = new Param("oilcardid", oilcar_id);
						// The amount must be a whole number of yuan; text such as "" or "50.5"
						// throws, is caught below and reported as CREATE_ORDERFORM_FAIL.
						int p = Integer.valueOf(mTex_amount.getText().toString());
						// The server gets the amount in fen, e.g. 50 yuan is sent as "5000".
						Param p4 = new Param("orderformmoney", p * 100 + "");
						Param p5 = new Param("orderformip", WeixinPayConfigUtil.CREATE_IP);
						int position = mSpin_payWay.getSelectedItemPosition();
						// The trade type is the spinner position plus one: WeChat 1, Alipay 2,
						// UnionPay 3.
						Param p6 = new Param("tradetype", (position + 1) + "");
							result = OkHttpClientManager.getInstance().getPostDelegate().postAsString(URL.OILCARD_ORDERFORM, p1, p2, p3, p4, p5, p6);
							JSONObject jo = new JSONObject(result);
							// result_code 0 passes on the "tn" value from result_msg when present
							// (UnionPay needs it), -1 means the card number is unknown, and
							// anything else is a generic failure.
							if (jo.getInt("result_code") == 0) {
								Message msg = handler.obtainMessage();
								msg.what = CREATE_ORDERFORM_SUCCESS;
								if (jo.has("result_msg")) {
									msg.obj = new JSONObject(jo.optString("result_msg")).getString("tn");
								}
								handler.sendMessage(msg);
							} else if (jo.getInt("result_code") == -1) {
								handler.sendEmptyMessage(CREATE_ORDERFORM_FAIL2);
							} else {
								handler.sendEmptyMessage(CREATE_ORDERFORM_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CREATE_ORDERFORM_FAIL);
						}
					}
				};
				t.start();
			}
			break;
		}
	}

	/**
	 * Called on the main thread after the server accepted the order; saves the card number,
	 * records the order for result screens, then starts the channel picked in the spinner. tn is
	 * used only by the UnionPay branch.
	 */
	private void pay(String tn) {
		jyczDB.addCarId(oilcar_id);
		int position = mSpin_payWay.getSelectedItemPosition();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Order number, time and amount go into static fields of DDDHApplication so other screens
		// can read them; the amount gets ".00" added, e.g. "50" becomes "50.00".
		DDDHApplication.out_trade_no = OrderID;
		DDDHApplication.out_trade_time = formatter.format(new Date());
		DDDHApplication.out_trade_money = mTex_amount.getText().toString() + ".00";
		if (position == 0) {
			// 微信支付
			// 获取微信统一下单请求的参数bean
			WXPayParamsBean params = new WXPayParamsBean();
			// 应用ID
			params.setAppid(WeixinPayConfigUtil.APP_ID);
			// 商户号
			params.setMch_id(WeixinPayConfigUtil.MCH_ID);
			// 交易类型
			params.setTrade_type("APP");
			// 商品描述
			params.setBody("优搭速配加油卡");
			// 通知地址
			params.setNotify_url(WeixinPayConfigUtil.NOTIFY_URL);
			// 总金额 单位为分
			int p = Integer.valueOf(mTex_amount.getText().toString());
			params.setTotal_fee(p * 100 + "");
			// 商户订单号
			params.setOut_trade_no(OrderID);
			// 终端ip
			params.setSpbill_create_ip(WeixinPayConfigUtil.CREATE_IP);
			// 交易时间
			params.setTrade_time(formatter.format(new Date()));

			// 随机字符串：当前时间后段 + 三组随机数
			String currTime = WeixinPayCommonUtil.getCurrTime();
			// The nonce is built from getCurrTime() minus its first eight characters, followed by
			// three buildRandom(4) values.
			String strTime = currTime.substring(8, currTime.length());
			String strRandom1 = WeixinPayCommonUtil.buildRandom(4) + "";
			String strRandom2 = WeixinPayCommonUtil.buildRandom(4) + "";
			String strRandom3 = WeixinPayCommonUtil.buildRandom(4) + "";
			String nonce_str = strTime + strRandom1 + strRandom2 + strRandom3;
			params.setNonce_str(nonce_str);

			// doPay1 receives this activity's handler, and the handler's 10000000, 10000001 and
			// 10000002 cases treat msg.obj as the prepay id or the error detail.
			WeixinPayUtil wptu = new WeixinPayUtil(wxapi);
			wptu.doPay1(handler, params);
		} else if (position == 1) {
			// 支付宝支付
			// 这里的价格是以元为单位，微信支付是以分为单位
			int p = Integer.valueOf(mTex_amount.getText().toString());
			// Alipay takes the price in whole yuan, so 50 is sent as "50", not as fen.
			final String orderinfo = getOrderInfo("优搭速配加油卡", "优搭速配加油卡", p + "");
			Param p1 = new Param("phone", PreferenceAdapter.loadLoginAccount(context));
			Param p2 = new Param("data", orderinfo);
			// The server signs the unsigned order string; the signature it returns must be
			// attached before PayTask gets the order.
			OkHttpClientManager.getInstance().getPostDelegate().postAsyn(URL.RSA_SIGN, new Param[] { p1, p2 }, new ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					progressBuilder.dismiss();
					Toast.makeText(context, "获取签名信息失败", 0).show();
				}

				@Override
				public void onResponse(String response) {
					JSONObject jo;
					try {
						jo = new JSONObject(response);
						if (jo.getInt("result_code") == 0) {
							// The signature is URL-encoded and placed in quotes so it fits the
							// same key="value"&key="value" format as the order string.
							String sign = URLEncoder.encode(jo.optString("result_msg"), "UTF-8");
							final String payInfo = orderinfo + "&sign=\"" + sign + "\"&" + getSignType();
							// PayTask.pay blocks until the Alipay flow ends, so it runs on its own
							// thread and hands its result string to the handler as CALL_ALIPAY.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(JiayouChongzhiActivity.this);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo, true);
									Message msg = new Message();
									msg.what = CALL_ALIPAY;
									msg.obj = result;
									handler.sendMessage(msg);
								}
							};
							// 在子线程中调用支付
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} else {
							progressBuilder.dismiss();
							Toast.makeText(context, "获取签名信息失败", 0).show();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						progressBuilder.dismiss();
						Toast.makeText(context, "获取签名信息失败", 0).show();
					}
				}
			});
		} else {
			// 银联支付
			progressBuilder.setMessage("正在发起支付......");
			// Without a tn from the order response, UnionPay cannot start and only a toast is
			// shown.
			if (tn != null && !"".equals(tn)) {
				UPPayAssistEx.startPay(this, null, null, tn, payMode);
			} else {
				Toast.makeText(context, "创建订单信息失败", 0).show();
			}
			// Dismissed right after startPay returns; the outcome arrives later through
			// onActivityResult.
			progressBuilder.dismiss();
		}
	}

	/**
	 * Handles the UnionPay result: the "pay_result" extra equal to "cancel" (case ignored) shows a
	 * cancel toast, and any other value opens UnionpayResultActivity. A null Intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (data.getExtras().getString("pay_result").equalsIgnoreCase("cancel")) {
				Toast.makeText(context, "用户取消支付", 0).show();
			} else {
				Intent it = new Intent(context, UnionpayResultActivity.class);
				startActivity(it);
			}
		}
	}

	/**
	 * 获取签名方式
	 * 
	 * @return
	 */
	private String getSignType() {
		// Appended after the signature in the Alipay pay string.
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER_ID\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=\"seller@mail.example\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + OrderID + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=\"http://203.0.113.10:8088/usvr.fcgi-tradeZFB\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"10m\"";

		// Result is a chain of key="value" pairs joined by "&", e.g.
		// ...&out_trade_no="<OrderID>"&total_fee="50"&...; pay() sends it unsigned to the server
		// and then adds the sign and sign_type to it.
		return orderInfo;
	}

	/**
	 * Replaces any earlier builder with a new non-cancelable progress dialog; only the back key
	 * dismisses it by hand.
	 */
	public void ShowproDialog(String msg) {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false).setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressBuilder.dismiss();
				}
				// Returning false leaves the back key event unconsumed after the dialog is
				// dismissed.
				return false;
			}
		}).build();
	}

	/**
	 * Runs on the Timer thread, so it only decrements seconds and leaves display and minute
	 * rollover to the handler on the main thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			seconds--;
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created on the main thread as a field, so every case runs there; the try/catch means a bad
	 * message, such as a null msg.obj, is logged and not thrown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 倒计时
				case 1:
					// Shows the values after the tick; when seconds reaches 0 this shows e.g.
					// "09:00", and the rollover below sets 59 and minute 8, so the next tick shows
					// "08:58".
					mtex_countdown.setText("剩余支付时间：" + ((minute < 10) ? ("0" + minute) : minute) + ":" + ((seconds < 10) ? ("0" + seconds) : seconds));
					// At "00:00" the timer is cancelled and the screen closes, ending the payment
					// window.
					if (seconds <= 0 && minute <= 0) {
						timer.cancel();
						finish();
					} else {
						if (seconds <= 0) {
							seconds = 59;
							if (minute > 0) {
								minute--;
							}
						}
					}
					break;
				// Moves the progress text to the paying stage and starts the chosen channel,
				// passing an empty tn when the server sent none.
				case CREATE_ORDERFORM_SUCCESS:
					progressBuilder.setMessage("正在支付...");
					String tn = "";
					if (msg.obj != null) {
						tn = msg.obj.toString();
					}
					pay(tn);
					break;
				case CREATE_ORDERFORM_FAIL:
					if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
					Toast.makeText(context, "获取订单信息失败，请重试", 0).show();
					break;
				// Sent when the server answers result_code -1, shown as an unknown card number.
				case CREATE_ORDERFORM_FAIL2:
					if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
					Toast.makeText(context, "您输入的加油卡卡号不存在", 0).show();
					break;
				// 支付宝
				case CALL_ALIPAY:
					// The branches follow the toast texts: "4000" reports that Alipay failed to
					// start, "6001" a user cancel, and any other status opens AlipayResultActivity
					// to show the outcome.
					AlipayPayResult result = new AlipayPayResult((String) msg.obj);
					String resultStatus = result.getResultStatus();
					if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(context, "启动支付宝失败", 0).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(context, "用户取消支付", 0).show();
					} else {
						Intent it = new Intent(context, AlipayResultActivity.class);
						startActivity(it);
					}
					if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
					break;
				// 调起微信支付
				case 10000000:
					// msg.obj is the prepay id; it goes into the PayReq that is then signed and
					// sent to WeChat.
					String prepay_id = msg.obj.toString();
					PayReq request = new PayReq();
					request.appId = WeixinPayConfigUtil.APP_ID;
					request.partnerId = WeixinPayConfigUtil.MCH_ID;
					request.prepayId = prepay_id;
					request.packageValue = "Sign=WXPay";
					// 随机字符串：当前时间后段 + 随机数
					String currTime = WeixinPayCommonUtil.getCurrTime();
					// The same nonce method as in pay(), but with a single random part.
					String strTime = currTime.substring(8, currTime.length());
					String strRandom = WeixinPayCommonUtil.buildRandom(4) + "";
					request.nonceStr = strTime + strRandom;
					// The timestamp is whole seconds since the epoch.
					request.timeStamp = (int) (System.currentTimeMillis() / 1000) + "";

					// A TreeMap keeps the keys in ascending order, so createSign gets appid,
					// noncestr, package, partnerid, prepayid, timestamp in that order.
					SortedMap<Object, Object> packageParams2 = new TreeMap<Object, Object>();
					packageParams2.put("appid", request.appId);
					packageParams2.put("partnerid", request.partnerId);
					packageParams2.put("prepayid", request.prepayId);
					packageParams2.put("package", request.packageValue);
					packageParams2.put("noncestr", request.nonceStr);
					packageParams2.put("timestamp", request.timeStamp);

					// 生成第二次签名
					String sign = WeixinPayCommonUtil.createSign("UTF-8", packageParams2, WeixinPayConfigUtil.API_KEY);
					request.sign = sign;
					// sendReq returning false means WeChat could not be opened; the dialog is
					// closed and a toast is shown, while on success the dialog stays up until
					// onResume.
					if (!wxapi.sendReq(request)) {
						if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
							progressBuilder.dismiss();
						}
						Toast.makeText(context, "启动微信支付失败", 0).show();
					}
					break;
				// Both error cases close the progress dialog; 10000002 also shows the msg.obj
				// detail in the toast.
				case 10000001:
					if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
					Toast.makeText(context, "返回错误", 0).show();
					break;
				case 10000002:
					if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
					Toast.makeText(context, "服务器请求错误:" + msg.obj, 0).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// 自定义弹框监听
	OnClickListener menuOnclickListener = new OnClickListener() {
		// Handles taps inside the top menu dialog; every path, including unknown views, dismisses
		// that dialog at the end.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_linearlayout1:
				// 进行拨号的提示框
				if (builder == null) {
					// The dial confirmation is built on first use and then reused, so later taps
					// only show it again.
					builder = new TipsDialog.Builder(context);
					builder.setTitle("提示").setMessage("油卡挂失联系（0000-5550100），确定拨打电话？").setOnPositiveButtonClickListener("挂失", new OnClickListener() {
						@Override
						public void onClick(View Clickview) {
							Uri u = Uri.parse("tel:00005550100");
							Intent i = new Intent("android.intent.action.DIAL", u);
							// The dial intent gets FLAG_ACTIVITY_NEW_TASK and opens the dialer
							// with the number filled in but not yet called.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							builder.dismiss();
						}
					}).setDefaultNegativeButtonClickListener(true).setCancelable(false).build();
				}
				builder.showDialog();
				break;
			case R.id.ll_linearlayout2:
				// 进入帐单页面
				Intent it = new Intent(context, JiaYouZhangdanActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}
			topMenuDialog.dismiss();
		}
	};

	/**
	 * Backs the card popup with a plain list of card numbers; setObjects swaps the list, and
	 * callers must call notifyDataSetChanged themselves.
	 */
	class EditTextListViewAdapter extends BaseAdapter {
		private Context context;
		private List<String> objects;

		public List<String> getObjects() {
			return objects;
		}

		public void setObjects(List<String> objects) {
			this.objects = objects;
		}

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param resource
		 * @param textViewResourceId
		 * @param objects
		 */
		public EditTextListViewAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
			// The resource and text view IDs are not stored; getView always inflates
			// only_textview3 and only_tv3.
			this.context = context;
			this.objects = objects;
		}

		@Override
		public int getCount() {
			return this.objects.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholder values, so clicks are handled by the
			// per-row listener in getView instead of the ListView item callback.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, which is fine for the short
			// suggestion list.
			View view = LayoutInflater.from(context).inflate(R.layout.only_textview3, null);
			TextView tv = (TextView) view.findViewById(R.id.only_tv3);
			tv.setText(objects.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads cardList, which setObjects keeps equal to objects; setting the text
					// fires the card TextWatcher, which filters the list again by the chosen
					// number.
					mEdt_cardID.setText(cardList.get(position));
					popupWindow.dismiss();
				}
			});
			return view;
		}
	}

	/**
	 * Back first closes an open card popup and consumes the key; only when no popup is open does
	 * the normal back handling, which leaves the screen, run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					return true;
				}
			}
		} catch (Exception e) {
		}
		return super.onKeyDown(keyCode, event);
	}
}
