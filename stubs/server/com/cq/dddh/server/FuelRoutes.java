/*
 * Serves the app's fuel-card, oil-price, top-up order and signing requests from in-memory tables
 * seeded in register. It also answers two WeChat Pay XML calls, unifiedorder and orderquery. Their
 * bodies are parsed by wxRequest and must pass wxCheck (appid, mch_id, the MD5 sign from wxSign,
 * the required fields and nonce_str) before any order is read or made. Top-up orders stay at
 * finish_flag 0, since no handler here sets it higher.
 */
package com.cq.dddh.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Fuel card, oil prices, top-up orders and payments. Tables: "oilprice" {provinceid (0: the national
 * price, for any other province), b90_price, b93_price, b97_price, b0_price}; "oilcardtype" {constname,
 * sort, prefix, length: a card of the type has length digits starting with prefix}; "oilcards" {phone,
 * oilcardid, oilcardtype, time}; "oilorders" {phone, orderformid, oilcardid, orderformmoney (fen),
 * tradetype 1 WeChat / 2 Alipay / 3 UnionPay, orderformip, tn, orderformtime, finish_flag 0 waiting, 1 paid,
 * 2 charged}; "wxorders" (the WeChat pay stand-in) {out_trade_no, total_fee, trade_type, prepay_id}.
 * Nothing here marks an order paid: payments can't be had here.
 */
public class FuelRoutes implements Routes {

	/** The WeChat merchant the app is configured with (WeixinPayConfigUtil). */
	static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID", WX_MCH_ID = "YOUR_WEIXIN_MCH_ID", WX_API_KEY = "YOUR_WEIXIN_API_KEY";
	static final String[] TRADE_TYPES = { "", "微信支付", "支付宝支付", "银联支付" };
	static final String[] FINISH = { "等待支付", "支付成功", "充值成功" };
	private static final Pattern XML_ITEM = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL);
	private PrivateKey rsaKey;

	@Override
	public void register(final Backend b) {
		b.table("oilprice").add(row("provinceid", "0", "b90_price", "6.85", "b93_price", "7.32", "b97_price", "7.79", "b0_price", "6.98"));
		b.table("oilprice").add(row("provinceid", "500000", "b90_price", "6.91", "b93_price", "7.38", "b97_price", "7.86", "b0_price", "7.03"));
		b.table("oilprice").add(row("provinceid", "510000", "b90_price", "6.88", "b93_price", "7.41", "b97_price", "7.91", "b0_price", "7.01"));
		b.table("oilcardtype").add(row("constname", "中国石化", "sort", "1", "prefix", "100011", "length", 19));
		b.table("oilcardtype").add(row("constname", "中国石油", "sort", "2", "prefix", "9", "length", 16));

		b.on("usvr.fcgi-getOilPrice", r -> {
			List<Map<String, Object>> p = b.find("oilprice", "provinceid", r.num("provinceid"));
			Map<String, Object> m = row();
			m.putAll((p.isEmpty() ? b.find("oilprice", "provinceid", "0") : p).get(0));
			m.remove("provinceid");
			return result(0, b.gson.toJson(m));
		});

		b.on("usvr.fcgi-getOilCardType", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : b.table("oilcardtype"))
				out.add(row("constname", t.get("constname"), "sort", t.get("sort")));
			return list(b, out);
		});

		b.on("usvr.fcgi-bindOilCard", r -> {
			String phone = r.get("phone"), card = r.get("oilcardid").trim();
			if (b.user(phone) == null)
				return result(202, "");
			List<Map<String, Object>> type = b.find("oilcardtype", "constname", r.get("oilcardtype"));
			if (type.isEmpty() || !fits(type.get(0), card))
				return result(1, "卡号与油卡类型不符");
			synchronized (b.table("oilcards")) {
				if (!b.find("oilcards", "oilcardid", card).isEmpty())
					return result(2, "该油卡已绑定");
				b.table("oilcards").add(row("phone", phone, "oilcardid", card, "oilcardtype", type.get(0).get("constname"), "time", Backend.now()));
			}
			return result(0, "");
		});

		b.on("usvr.fcgi-getMyOilCard", r -> {
			if (b.user(r.get("phone")) == null)
				return result(202, "");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : b.find("oilcards", "phone", r.get("phone")))
				out.add(row("oilcardid", c.get("oilcardid"), "oilcardtype", c.get("oilcardtype")));
			return list(b, out);
		});

		b.on("usvr.fcgi-delOilCard", r -> {
			List<Map<String, Object>> t = b.table("oilcards");
			synchronized (t) {
				for (Map<String, Object> c : t)
					if (c.get("phone").equals(r.get("phone")) && c.get("oilcardid").equals(r.get("oilcardid")))
						return result(t.remove(c) ? 0 : 1, "");
			}
			return result(1, "");
		});

		b.on("usvr.fcgi-oilCardOrderForm", r -> {
			String phone = r.get("phone"), id = r.get("orderformid"), card = r.get("oilcardid").trim();
			int type = (int) r.num("tradetype");
			if (b.user(phone) == null)
				return result(202, "");
			if (!cardExists(b, card))
				return result(-1, "");
			if (r.num("orderformmoney") <= 0 || type < 1 || type > 3 || id.isEmpty())
				return result(1, "");
			String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + b.nextId();
			synchronized (b.table("oilorders")) {
				if (!b.find("oilorders", "orderformid", id).isEmpty())
					return result(2, "");
				b.table("oilorders").add(row("phone", phone, "orderformid", id, "oilcardid", card, "orderformmoney", r.num("orderformmoney"),
						"tradetype", type, "orderformip", r.get("orderformip"), "tn", tn, "orderformtime", Backend.now(), "finish_flag", 0));
			}
			return result(0, b.gson.toJson(row("tn", tn)));
		});

		b.on("usvr.fcgi-queryMyOilOrderform", r -> {
			if (b.user(r.get("phone")) == null)
				return result(202, "");
			String when = r.get("year") + (r.get("month").isEmpty() ? "" : "-" + r.get("month"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : b.find("oilorders", "phone", r.get("phone"))) {
				int flag = ((Number) o.get("finish_flag")).intValue();
				String trade = TRADE_TYPES[(Integer) o.get("tradetype")];
				if (!((String) o.get("orderformtime")).startsWith(when + "-") || r.has("finish_flag") && r.num("finish_flag") != flag
						|| r.has("tradetype") && !r.get("tradetype").equals(trade))
					continue;
				out.add(0, row("oilcardid", o.get("oilcardid"), "orderformtime", o.get("orderformtime"), "tradetype", trade,
						"orderformmoney", String.format("%.2f", ((Number) o.get("orderformmoney")).longValue() / 100.0),
						"tradestatus", flag > 0 ? "已支付" : "未支付", "rechargestatus", flag > 1 ? "已充值" : "未充值", "finish_flag", FINISH[flag]));
			}
			return list(b, out);
		});

		b.on("usvr.fcgi-rsasign", r -> {
			if (b.user(r.get("phone")) == null || r.get("data").isEmpty())
				return result(1, "");
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(rsaKey());
			s.update(r.get("data").getBytes(StandardCharsets.UTF_8));
			return result(0, Base64.getEncoder().encodeToString(s.sign()));
		});

		b.on("pay/unifiedorder", r -> {
			Map<String, String> p = wxRequest(r);
			String err = wxCheck(p, "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type");
			if (err != null)
				return wxAnswer("return_code", "FAIL", "return_msg", err);
			String no = p.get("out_trade_no"), tt = p.get("trade_type");
			long fee;
			try { fee = Long.parseLong(p.get("total_fee")); } catch (NumberFormatException e) { fee = 0; }
			if (fee <= 0 || !("APP".equals(tt) || "NATIVE".equals(tt)))
				return wxAnswer("return_code", "SUCCESS", "return_msg", "OK", "result_code", "FAIL", "err_code", "PARAM_ERROR",
						"err_code_des", fee <= 0 ? "total_fee无效" : "trade_type无效");
			Map<String, Object> o;
			synchronized (b.table("wxorders")) {
				List<Map<String, Object>> old = b.find("wxorders", "out_trade_no", no);
				if (!old.isEmpty() && !(old.get(0).get("total_fee").equals(fee) && old.get(0).get("trade_type").equals(tt)))
					return wxAnswer("return_code", "SUCCESS", "return_msg", "OK", "result_code", "FAIL", "err_code", "INVALID_REQUEST",
							"err_code_des", "商户订单号重复");
				o = old.isEmpty() ? row("out_trade_no", no, "total_fee", fee, "trade_type", tt, "prepay_id", "wx" + wxTime() + b.nextId()) : old.get(0);
				if (old.isEmpty())
					b.table("wxorders").add(o);
			}
			// Unlike WeChat Pay, whose answers carry nonce_str and a sign over the returned
			// fields, wxAnswer here adds neither. The prepay_id is made locally from the time and
			// a new id rather than issued by WeChat.
			return wxAnswer("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "trade_type", tt, "prepay_id",
					o.get("prepay_id"), "code_url", "NATIVE".equals(tt) ? "weixin://wxpay/bizpayurl?pr=" + o.get("prepay_id") : null);
		});

		b.on("pay/orderquery", r -> {
			Map<String, String> p = wxRequest(r);
			String err = wxCheck(p, "out_trade_no");
			if (err != null)
				return wxAnswer("return_code", "FAIL", "return_msg", err);
			List<Map<String, Object>> o = b.find("wxorders", "out_trade_no", p.get("out_trade_no"));
			if (o.isEmpty())
				return wxAnswer("return_code", "SUCCESS", "return_msg", "OK", "result_code", "ORDERNOTEXIST", "err_code", "ORDERNOTEXIST",
						"err_code_des", "此交易订单号不存在");
			// Unlike WeChat Pay, which reports each order's real trade_state, this answers NOTPAY
			// for every known order, since nothing here ever takes a payment.
			return wxAnswer("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "out_trade_no", p.get("out_trade_no"),
					"trade_state", "NOTPAY", "trade_state_desc", "订单未支付", "total_fee", o.get(0).get("total_fee"));
		});
	}

	/** A list answer with result_msg as a JSON text, as the fuel screens parse it. */
	static Map<String, Object> list(Backend b, List<Map<String, Object>> l) {
		return row("result_code", "0", "result_rows", l.size(), "result_msg", b.gson.toJson(l));
	}

	static boolean fits(Map<String, Object> type, String card) {
		return card.matches("\\d+") && card.length() == ((Number) type.get("length")).intValue() && card.startsWith((String) type.get("prefix"));
	}

	/** A card number exists when it has the form of one of the card types. */
	static boolean cardExists(Backend b, String card) {
		synchronized (b.table("oilcardtype")) {
			for (Map<String, Object> t : b.table("oilcardtype"))
				if (fits(t, card))
					return true;
		}
		return false;
	}

	private synchronized PrivateKey rsaKey() throws Exception {
		if (rsaKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsaKey = g.generateKeyPair().getPrivate();
		}
		return rsaKey;
	}

	private static String wxTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	static Map<String, String> wxRequest(Backend.Req r) throws Exception {
		Map<String, String> p = new TreeMap<String, String>();
		Matcher m = XML_ITEM.matcher(new String(r.body, StandardCharsets.UTF_8));
		while (m.find())
			p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		return p;
	}

	/** null when the request is the merchant's, signed with its key, and has the fields named; else the error. */
	static String wxCheck(Map<String, String> p, String... need) throws Exception {
		if (!WX_APP_ID.equals(p.get("appid")) || !WX_MCH_ID.equals(p.get("mch_id")))
			return "appid和mch_id不匹配";
		if (p.get("sign") == null || !p.get("sign").equals(wxSign(p)))
			return "签名错误";
		for (String k : need)
			if (p.get(k) == null || p.get(k).isEmpty())
				return "缺少参数" + k;
		return p.get("nonce_str") == null || p.get("nonce_str").isEmpty() ? "缺少参数nonce_str" : null;
	}

	/** Upper-case MD5 of the sorted non-empty k=v& pairs (sign left out) plus key=API key. */
	static String wxSign(Map<String, String> p) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet())
			if (e.getValue() != null && !e.getValue().isEmpty() && !"sign".equals(e.getKey()) && !"key".equals(e.getKey()))
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(sb.append("key=").append(WX_API_KEY).toString().getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02X", x & 0xff));
		return hex.toString();
	}

	static String wxAnswer(Object... kv) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (int i = 0; i + 1 < kv.length; i += 2)
			if (kv[i + 1] != null)
				sb.append('<').append(kv[i]).append("><![CDATA[").append(kv[i + 1]).append("]]></").append(kv[i]).append('>');
		return sb.append("</xml>").toString();
	}
}
