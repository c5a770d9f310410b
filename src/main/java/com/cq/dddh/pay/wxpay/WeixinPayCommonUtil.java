/*
 * Static helpers for a timestamp, a fixed-length random number, the MD5 request signature and the
 * XML request body, the last two working from the same key-sorted map.
 */
package com.cq.dddh.pay.wxpay;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;

/**
 * 微信支付公共方法：时间、随机数、签名、请求XML
 */
public class WeixinPayCommonUtil {

	/** 当前时间 yyyyMMddHHmmss */
	public static String getCurrTime() {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** length 位的随机数 */
	public static int buildRandom(int length) {
		// min becomes 10^(length-1), so the result falls between min and 10*min-1 and has exactly
		// length digits: length 4 gives 1000 to 9999. length must stay at most 9 for 9*min to fit
		// an int.
		int min = 1;
		for (int i = 1; i < length; i++) {
			min *= 10;
		}
		return min + new Random().nextInt(9 * min);
	}

	/**
	 * 签名：非空参数（sign、key 除外）按参数名排序拼成 k=v&...&key=API密钥，MD5 后转大写
	 */
	public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters, String apiKey) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, Object> e : parameters.entrySet()) {
			String k = String.valueOf(e.getKey());
			Object v = e.getValue();
			// Only an actual empty String counts as empty. With appid=a, an empty body and
			// mch_id=m, the signed text is appid=a&mch_id=m&key=K.
			if (v != null && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k).append('=').append(v).append('&');
			}
		}
		sb.append("key=").append(apiKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(characterEncoding))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 参数转成微信接口的请求XML */
	public static String getRequestXml(SortedMap<Object, Object> parameters) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<Object, Object> e : parameters.entrySet()) {
			// Null values are dropped but empty ones are written; values go inside CDATA.
			if (e.getValue() != null) {
				sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
			}
		}
		return sb.append("</xml>").toString();
	}
}
