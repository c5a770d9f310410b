/*
 * Signs and posts a unified order and reports the parsed reply, either synchronously through
 * unifiedOrder or, for APP payment, on a worker thread through a Handler using the three message
 * codes.
 */
package com.cq.dddh.pay.wxpay;

import android.os.Handler;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Map;
import java.util.SortedMap;

/**
 * 微信支付：统一下单
 */
public class WeixinPayUtil {

	/** 得到prepay_id（obj） */
	public static final int PREPAY_ID = 10000000;
	/** 业务结果错误（obj 为错误描述） */
	public static final int RESULT_ERROR = 10000001;
	/** 服务器请求错误（obj 为错误信息） */
	public static final int REQUEST_ERROR = 10000002;

	/**
	 * Registering the app id happens as a side effect of construction.
	 */
	public WeixinPayUtil(IWXAPI wxapi) {
		wxapi.registerApp(WeixinPayConfigUtil.APP_ID);
	}

	/** 签名后向微信统一下单，返回应答 */
	public static Map<String, String> unifiedOrder(WXPayParamsBean params) throws Exception {
		SortedMap<Object, Object> p = params.toParams();
		// The signature is computed before sign is in the map; createSign would skip a sign key
		// anyway.
		p.put("sign", WeixinPayCommonUtil.createSign("UTF-8", p, WeixinPayConfigUtil.API_KEY));
		return WeixinXMLUtil.doXMLParse(WeixinHttpUtil.postData(WeixinPayConfigUtil.UNIFIEDORDER_URL, WeixinPayCommonUtil.getRequestXml(p)));
	}

	/** APP支付下单，结果以 PREPAY_ID / RESULT_ERROR / REQUEST_ERROR 交给 handler */
	public void doPay1(final Handler handler, final WXPayParamsBean params) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> m = unifiedOrder(params);
					// A return_code failure and any thrown exception both give REQUEST_ERROR; a
					// business failure gives RESULT_ERROR with err_code_des.
					if (!"SUCCESS".equals(m.get("return_code"))) {
						handler.sendMessage(handler.obtainMessage(REQUEST_ERROR, m.get("return_msg")));
					} else if ("SUCCESS".equals(m.get("result_code"))) {
						handler.sendMessage(handler.obtainMessage(PREPAY_ID, m.get("prepay_id")));
					} else {
						handler.sendMessage(handler.obtainMessage(RESULT_ERROR, m.get("err_code_des")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(REQUEST_ERROR, e.getMessage()));
				}
			}
		}.start();
	}
}
