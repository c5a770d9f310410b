/*
 * Gets a server signature for an Alipay order, then runs the Alipay SDK payment on a worker thread
 * and hands the raw result string back through the caller's Handler.
 */
package com.cq.dddh.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant.URL;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 支付宝app支付
 */
public class AlipayUtil {

	/** 支付结果消息，obj 为支付宝返回的结果串 */
	public static final int SDK_PAY_FLAG = 20000000;

	/**
	 * 向服务器取订单签名后调起支付宝，结果以 SDK_PAY_FLAG 交给 handler
	 */
	public static void doPay(final Activity activity, final Context context, final String orderInfo, final Handler handler) {
		// The sign request is a blocking post and PayTask.pay blocks until the payment ends, so
		// both run off the calling thread.
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					JSONObject jo = new JSONObject(OkHttpClientManager.getInstance().getPostDelegate().postAsString(URL.RSA_SIGN,
							new Param("phone", PreferenceAdapter.loadLoginAccount(context)), new Param("data", orderInfo)));
					// A nonzero result_code aborts with result_msg as the message; on success
					// result_msg is the signature itself.
					if (jo.getInt("result_code") != 0) {
						throw new Exception(jo.optString("result_msg"));
					}
					String sign = URLEncoder.encode(jo.optString("result_msg"), "UTF-8");
					result = new PayTask(activity).pay(orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"", true);
				} catch (Exception e) {
					e.printStackTrace();
					// Failures toast through handler.post and return, so handler gets no
					// SDK_PAY_FLAG message in that case.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "获取签名信息失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		}.start();
	}
}
