/*
 * Single shared instance that makes image captchas. Each createBitmap call picks a new
 * CODE_LENGTH-character code from CHARS and draws it over a light background with random colour,
 * weight, skew and offset, then adds LINE_NUMBER random lines. Only after drawing does it make the
 * code the value getCode returns.
 */
package com.cq.dddh.util;

import java.util.Random;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图形验证码：随机字符画到Bitmap上，getCode()取最近一次生成的验证码
 */
public class AuthCode {
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4, LINE_NUMBER = 5;
	private static AuthCode authCode;
	/**
	 * Must stay above code, whose initializer calls randomCode and so needs random already set.
	 */
	private Random random = new Random();
	// 未画出图片前也不为null，且无从得知
	private volatile String code = randomCode();

	public static synchronized AuthCode getInstance() {
		if (authCode == null)
			authCode = new AuthCode();
		return authCode;
	}

	/** 生成新的验证码及其图片(120x45dp) */
	public Bitmap createBitmap(Context context) {
		float scale = ScreenUtils.getScreenScale(context);
		int width = (int) (120 * scale), height = (int) (45 * scale);
		String newCode = randomCode();
		Bitmap bp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(0xee, 0xee, 0xee));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height * 0.6f);
		// Each character gets a slot of step px, with half a slot of margin. At scale 2 the bitmap
		// is 240x90, step is 48 and the text size is 54, so character 0 lands at x 24 to 40 with
		// its baseline at y 58.5 to 76.5. The +1 keeps each nextInt bound positive.
		int step = width / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			c.drawText(String.valueOf(newCode.charAt(i)), step / 2 + i * step + random.nextInt(step / 3 + 1),
					height * 0.65f + random.nextInt((int) (height * 0.2f) + 1), paint);
		}
		paint.setStrokeWidth(scale);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
		}
		// Set after drawing, so getCode matches the image just returned. volatile makes the new
		// value visible to other threads.
		code = newCode;
		return bp;
	}

	public String getCode() {
		return code;
	}

	private String randomCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++)
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		return sb.toString();
	}

	private int randomColor() {
		// Channels stay below 160, so text and lines are darker than the 0xee grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
