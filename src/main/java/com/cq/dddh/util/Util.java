/*
 * Encodes a Bitmap as PNG bytes in memory and can recycle it afterwards.
 */
package com.cq.dddh.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

public class Util {
	/**
	 * Bitmap转PNG字节数组(微信分享缩略图)
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		// The bytes are already in output, so recycling here does not affect the result. The
		// caller must not use the bitmap after passing true.
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}
}
