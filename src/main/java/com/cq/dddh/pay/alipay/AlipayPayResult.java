/*
 * Splits the Alipay SDK result string into its three named parts once, in the constructor; a null
 * string leaves all three null.
 */
package com.cq.dddh.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：解析 "resultStatus={..};result={..};memo={..}"
 */
public class AlipayPayResult {

	/**
	 * Matches a key, then its value up to the first closing brace that is followed by ;key={ or
	 * the end, so a brace inside a value survives; resultStatus={9000};memo={};result={a} gives
	 * 9000, an empty memo and a.
	 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;
	private String memo;

	public AlipayPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/** 9000 成功, 8000 确认中, 4000 失败, 6001 用户取消 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
