/*
 * Bridges the native library "dddh" to the Java side. The static initializer loads the library on
 * first use of the class, and the native methods take phone numbers, credentials, location and
 * message bytes and return int codes. The native layer calls ndkmsg back with each incoming
 * message, which is decoded as GBK and passed to the application's binder as a broadcast.
 */
package com.cq.dddh.jni;

import android.content.Context;
import android.os.RemoteException;

import com.cq.dddh.DDDHApplication;

import java.io.UnsupportedEncodingException;

public class JNIUtils {

	static {
		// Runs once when the class is initialized, so the library is loaded before any native
		// method can be called.
		System.loadLibrary("dddh");
	}

	public static Context context;

	public static synchronized void ndkNotify() {
	}

	// 原生层回调的消息，按 GBK 解码后广播出去
	public static synchronized void ndkmsg(long srcUid, short type, byte[] msg) {

		String mString = null;
		try {
			// If GBK decoding throws, mString stays null and that null is still forwarded below.
			mString = new String(msg, "GBK");

			String mString2 = new String(msg, "UTF-8");
			System.out.println("111==" + mString);
			System.out.println("222==" + mString2);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		System.out.println("------------");

		// The switch holds only a default branch, so every message type takes the same broadcast
		// path.
		switch (type) {
		default:
			try {
				DDDHApplication.getInstance().getBingder()
						.toSendBroadCast(srcUid, type, mString);
			} catch (RemoteException e) {
				// A RemoteException is only logged, so that message is dropped.
				e.printStackTrace();
			}

			break;

		}

	}

	public native int startgurad();

	public native int inits(String appKey, String secret, int dataType);

	/**
	 * 
	 * @param phone
	 *            手机号
	 */
	public native int regcode(long phone);

	/**
	 * 激活
	 * 
	 * @param phone
	 *            手机号
	 * @param lat
	 *            纬度
	 * @param longit
	 *            经度
	 */
	public native int active(long phone, double lat, double longit);

	/**
	 * 注册
	 * 
	 * @param phone
	 *            手机号
	 */
	public native int reguser(long phone, String pwd);

	/**
	 * 登录
	 */
	public native int login(long phone, String pwd);

	/**
	 * 忘记密码
	 */
	public native int getpwd(long phone);

	public native int sendmsg(long srcUid, byte[] msg, long tarUid, int type,
			byte[] durl);

}
