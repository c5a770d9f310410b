/*
 * Sends one XML body by POST over HttpURLConnection and returns the whole response as text, with
 * 10-second connect and read timeouts and the connection released in finally.
 */
package com.cq.dddh.pay.wxpay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信接口请求：POST XML，返回应答
 */
public class WeixinHttpUtil {

	public static String postData(String urlStr, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws with the code; the error body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			in.close();
			// Decoding after collecting all bytes keeps multi-byte UTF-8 characters intact when
			// one is split across 1024-byte reads.
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
