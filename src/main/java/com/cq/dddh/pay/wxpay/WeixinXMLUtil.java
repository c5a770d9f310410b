/*
 * Turns a flat XML reply into a map from child names to their text.
 */
package com.cq.dddh.pay.wxpay;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信接口应答XML解析
 */
public class WeixinXMLUtil {

	/** <xml><k>v</k>...</xml> 转成 Map */
	public static Map<String, String> doXMLParse(String strxml) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		// Null or blank input gives an empty map instead of an error.
		if (strxml == null || "".equals(strxml.trim())) {
			return m;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(strxml));
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			// Depth 2 means direct children of the root; a repeated name keeps its last value.
			if (e == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				m.put(parser.getName(), parser.nextText());
			}
		}
		return m;
	}
}
