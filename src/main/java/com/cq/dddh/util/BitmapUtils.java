/*
 * Two ways to get a Bitmap. One decodes a local file with a sample size that brings its longer
 * side near 480 or 800 px. The other downloads over HTTP on the calling thread and decodes the
 * response stream.
 */
package com.cq.dddh.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	/**
	 * 按800x480缩小读取本地图片，读不到时为null
	 */
	public static Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth, h = newOpts.outHeight;
		float hh = 800f, ww = 480f;
		int be = 1;
		// The first decode only filled in the bounds. For 1920x1080, be is 4; for 1000x3000, be is
		// 3, which the decoder rounds down to 2. If reading the bounds fails, neither branch runs,
		// be stays 1 and the second decode returns null.
		if (w >= h && w > ww)
			be = (int) (w / ww);
		else if (w < h && h > hh)
			be = (int) (h / hh);
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = be <= 0 ? 1 : be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 下载网络图片(须在子线程调用)，失败时为null
	 */
	public static Bitmap returnBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			// An error status (400 and up) makes getInputStream throw, and a body that is not an
			// image makes decodeStream return null. Either way the method returns null.
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}
}
