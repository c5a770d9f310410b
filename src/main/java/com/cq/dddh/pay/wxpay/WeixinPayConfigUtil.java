/*
 * Gathers the fixed values that the payment classes read: WeixinPayUtil registers APP_ID and signs
 * with API_KEY, and the three URLs are built from SystemConstant.HTTP_HEAD once, when this class
 * is initialised.
 */
package com.cq.dddh.pay.wxpay;

import com.cq.dddh.constant.SystemConstant;

/**
 * 微信支付配置
 */
public class WeixinPayConfigUtil {

	// 微信开放平台应用ID
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	// 商户号
	public static final String MCH_ID = "YOUR_WEIXIN_MCH_ID";
	// API密钥
	public static final String API_KEY = "YOUR_WEIXIN_API_KEY";
	// 终端IP
	public static final String CREATE_IP = "127.0.0.1";
	// 支付结果通知地址（本应用服务器）
	public static final String NOTIFY_URL = SystemConstant.HTTP_HEAD + "usvr.fcgi-tradeWX";
	// 统一下单、查询订单：微信支付的接口在此不可用，由本应用的服务端代答
	public static final String UNIFIEDORDER_URL = SystemConstant.HTTP_HEAD + "pay/unifiedorder";
	public static final String ORDERQUERY_URL = SystemConstant.HTTP_HEAD + "pay/orderquery";
}
