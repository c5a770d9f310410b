/*
 * Requests a NATIVE unified order for an amount of "1" and shows the returned code_url as a QR
 * code. onCreate builds the parameters, a worker thread calls WeixinPayUtil.unifiedOrder and posts
 * one message, and the handler turns it into the QR image or an error text.
 */
package com.cq.dddh.pay.wxpay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.ui.BaseActivity;
import com.zxing.encoding.EncodingHandler;

import java.util.Map;

/**
 * 微信扫码支付测试：统一下单（NATIVE）取得 code_url，生成二维码供微信扫一扫
 */
public class WeixinPaySaoMaActivity extends BaseActivity {

	private TextView tv_result;
	private ImageView iv_qr_image;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any what other than 1 is thrown with obj as its text, reusing the catch that
				// shows failures.
				if (msg.what != 1) {
					throw new Exception(String.valueOf(msg.obj));
				}
				iv_qr_image.setImageBitmap(EncodingHandler.createQRCode((String) msg.obj, 500));
				tv_result.setText("请使用微信扫一扫完成支付");
			} catch (Exception e) {
				tv_result.setText("获取支付二维码失败：" + e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxpay_saoma);
		((TextView) findViewById(R.id.title_text)).setText("微信扫码支付");
		tv_result = (TextView) findViewById(R.id.tv_result);
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
		tv_result.setText("正在获取支付二维码......");

		final WXPayParamsBean params = new WXPayParamsBean();
		params.setAppid(WeixinPayConfigUtil.APP_ID);
		params.setMch_id(WeixinPayConfigUtil.MCH_ID);
		params.setTrade_type("NATIVE");
		params.setBody("示例测试微信扫码支付");
		params.setNotify_url(WeixinPayConfigUtil.NOTIFY_URL);
		params.setTotal_fee("1");
		String currTime = WeixinPayCommonUtil.getCurrTime();
		// The 14-digit time plus a 4-digit number makes an 18-digit order number.
		params.setOut_trade_no(currTime + WeixinPayCommonUtil.buildRandom(4));
		params.setSpbill_create_ip(WeixinPayConfigUtil.CREATE_IP);
		// substring(8) keeps the HHmmss part, so the nonce is 6 plus 4 = 10 digits.
		params.setNonce_str(currTime.substring(8) + WeixinPayCommonUtil.buildRandom(4));
		new Thread() {
			@Override
			public void run() {
				// Defaults to failure (what 2); only success in both return_code and result_code
				// switches it to 1 with code_url.
				Message msg = handler.obtainMessage(2);
				try {
					Map<String, String> m = WeixinPayUtil.unifiedOrder(params);
					if (!"SUCCESS".equals(m.get("return_code"))) {
						msg.obj = m.get("return_msg");
					} else if ("SUCCESS".equals(m.get("result_code"))) {
						msg.what = 1;
						msg.obj = m.get("code_url");
					} else {
						msg.obj = m.get("err_code_des");
					}
				} catch (Exception e) {
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}
}
