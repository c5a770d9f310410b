/*
 * Collects the unified-order request fields through setters and hands them out as a key-sorted map
 * for signing and XML building. trade_time is stored but left out of that map.
 */
package com.cq.dddh.pay.wxpay;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 微信统一下单请求参数
 */
public class WXPayParamsBean {

	private String appid;
	private String mch_id;
	private String trade_type;
	private String body;
	private String notify_url;
	/**
	 * A string, so toParams passes the value through unformatted.
	 */
	private String total_fee;
	private String out_trade_no;
	private String spbill_create_ip;
	private String trade_time;
	private String nonce_str;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	/** 总金额，单位为分 */
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setSpbill_create_ip(String spbill_create_ip) {
		this.spbill_create_ip = spbill_create_ip;
	}

	/** 交易时间，仅本地记录，不参与下单 */
	public void setTrade_time(String trade_time) {
		this.trade_time = trade_time;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	/** 参与下单和签名的参数（按参数名排序） */
	public SortedMap<Object, Object> toParams() {
		// TreeMap orders the String keys alphabetically, which the signature needs; null values
		// are allowed in, and createSign and getRequestXml each skip them later. Every key must be
		// a String, or TreeMap's comparison throws ClassCastException.
		SortedMap<Object, Object> p = new TreeMap<Object, Object>();
		p.put("appid", appid);
		p.put("mch_id", mch_id);
		p.put("trade_type", trade_type);
		p.put("body", body);
		p.put("notify_url", notify_url);
		p.put("total_fee", total_fee);
		p.put("out_trade_no", out_trade_no);
		p.put("spbill_create_ip", spbill_create_ip);
		p.put("nonce_str", nonce_str);
		return p;
	}
}
