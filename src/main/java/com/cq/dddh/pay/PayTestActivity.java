/*
 * Test screen that starts three payment flows. One button opens the WeChat scan-to-pay screen, one
 * starts the WeChat in-app flow, and one builds an Alipay order string and passes it to
 * AlipayUtil. The asynchronous results come back to the shared handler, which uses msg.what to
 * pick a branch. On a prepay id it builds and signs a WeChat PayReq; on an Alipay result it shows
 * a toast for the status. The progress dialog is dismissed when the handler finishes.
 */
package com.cq.dddh.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.pay.alipay.AlipayPayResult;
import com.cq.dddh.pay.alipay.AlipayUtil;
import com.cq.dddh.pay.wxpay.WeixinPayCommonUtil;
import com.cq.dddh.pay.wxpay.WeixinPayConfigUtil;
import com.cq.dddh.pay.wxpay.WeixinPaySaoMaActivity;
import com.cq.dddh.pay.wxpay.WeixinPayUtil;
import com.cq.dddh.ui.BaseActivity;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 支付测试页
 */
public class PayTestActivity extends BaseActivity implements View.OnClickListener {

	private IWXAPI wxapi;
	private Context context;
	private Button btn_wx_saoma;
	private Button btn_wx_app;
	private Button btn_alipay_app;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_test);
		context = this;
		// Created before the click handlers are wired, because both the WeChat button and the
		// handler use wxapi.
		wxapi = WXAPIFactory.createWXAPI(context, WeixinPayConfigUtil.APP_ID);
		initView();
		initClickEvent();
	}

	private void initView() {

		btn_wx_saoma = (Button) findViewById(R.id.btn_wx_saoma);
		btn_wx_app = (Button) findViewById(R.id.btn_wx_app);
		btn_alipay_app = (Button) findViewById(R.id.btn_alipay_app);

		title = (TextView) findViewById(R.id.title_text);

		title.setText("微信支付测试");

	}

	private void initClickEvent() {

		btn_wx_saoma.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent it = new Intent(context, WeixinPaySaoMaActivity.class);
				startActivity(it);

			}
		});
		btn_wx_app.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ShowproDialog("准备支付......");

				// The instance is not kept, and wxapi is passed in. The dialog shown just above is
				// dismissed later by the handler.
				new WeixinPayUtil(wxapi);

			}
		});
		btn_alipay_app.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String orderInfo = getOrderInfo("示例测试", "示例测试支付宝app支付",
						"0.01");

				// The handler is passed along, and its 20000000 branch parses msg.obj as an
				// AlipayPayResult.
				AlipayUtil.doPay(PayTestActivity.this, context, orderInfo,
						handler);

			}
		});
	}

	/**
	 * Builds an ampersand-joined list of key="value" pairs in which every value sits in double
	 * quotes. Only subject, body, price and the generated trade number vary between calls.
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID"
				+ "\"";
		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码，
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * 生成订单号
	 * 
	 * @return
	 */
	private String getOutTradeNo() {
		// Produces a 10-character timestamp and then appends a random int, which may be negative.
		// For example, "0312140501" + "-123456789" is cut to "0312140501-1234".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		// Caps the result at 15 characters, and Math.min guards against shorter strings.
		key = key.substring(0, Math.min(15, key.length()));
		return key;

	}

	private CustomProgressDialog.Builder progressBuilder;

	public void ShowproDialog(String msg) {
		// Each call creates a new builder and overwrites the field, so only the latest dialog is
		// reachable for dismissal.
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if (keyCode == 4) {
							progressBuilder.dismiss();
						}
						// Returns false, so the key event is not consumed even when the dialog is
						// dismissed.
						return false;
					}
				}).build();
		
	}

	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
				case 10000001:// 返回错误

					Toast.makeText(context, "返回错误", Toast.LENGTH_SHORT).show();

					break;
				case 10000002:// 服务器请求错误

					Toast.makeText(context, "服务器请求错误:" + msg.obj,
							Toast.LENGTH_SHORT).show();

					break;

				case 10000000:// 得到prepay_id

					// In this branch msg.obj is expected to carry the prepay id, and its toString
					// value is used directly.
					String prepay_id = msg.obj.toString();
					PayReq request = new PayReq();

					request.appId = WeixinPayConfigUtil.APP_ID;
					request.partnerId = WeixinPayConfigUtil.MCH_ID;
					request.prepayId = prepay_id;
					request.packageValue = "Sign=WXPay";

					// 生成随机字符串
					String currTime = WeixinPayCommonUtil.getCurrTime();
					// The nonce is currTime from index 8 onward followed by the result of
					// buildRandom(4).
					String strTime = currTime.substring(8, currTime.length());
					String strRandom = WeixinPayCommonUtil.buildRandom(4) + "";
					request.nonceStr = strTime + strRandom;
					// Timestamp in whole seconds since the epoch, narrowed to int.
					request.timeStamp = String.valueOf((int) (System
					.currentTimeMillis() / 1000));

					// 生成签名
					SortedMap<Object, Object> packageParams = new TreeMap<Object, Object>();
					packageParams.put("appid", request.appId);
					packageParams.put("partnerid", request.partnerId);
					packageParams.put("prepayid", request.prepayId);
					packageParams.put("package", request.packageValue);
					packageParams.put("noncestr", request.nonceStr);
					packageParams.put("timestamp", request.timeStamp);
					String sign = WeixinPayCommonUtil.createSign("UTF-8",
							packageParams, WeixinPayConfigUtil.API_KEY);
					request.sign = sign;

					// When sendReq returns false, the user sees a toast saying WeChat is not
					// installed.
					boolean dd = wxapi.sendReq(request);
					if (!dd) {
						Toast.makeText(context, "您的手机上没有安装微信", Toast.LENGTH_SHORT)
						.show();

					}

					break;

				case 20000000: {

					AlipayPayResult payResult = new AlipayPayResult(
							(String) msg.obj);
					// Only "9000", "8000" and "4000" get their own messages, and any other status,
					// including null, falls to the failure toast.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					
					
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					} else if(TextUtils.equals(resultStatus, "8000")){
						//代表支付结果确认中
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if(TextUtils.equals(resultStatus, "4000")){
						
						Toast.makeText(context, "您手机上还没有安装支付宝", Toast.LENGTH_SHORT).show();
						
					} else {
						
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						

					}

					break;
				}
				default:

					break;
				}

				// The dismissal is repeated in finally, so the dialog also closes when an
				// exception leads to the early return in catch.
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}

			} catch (Exception e) {
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();

				return;

			} finally {
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}

			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen when the back image is tapped, and every other view id is ignored.
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}

	}

}
