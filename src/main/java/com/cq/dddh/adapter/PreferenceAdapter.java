/*
 * Persists and reads app settings through Android SharedPreferences. Every method is static and
 * opens its file through the application context in private mode. Four files are used. DDDHConfig
 * holds the server URL, config flag, version and login IP and port. UserFunction holds login
 * details, the first-run and publish flags, coordinates, the UDP address, location ids and names,
 * and per-phone company status. DDDHImage and DDDHImage_cmd each hold an indexed list of strings
 * plus its count. Every writer calls commit before returning, and every reader supplies its own
 * default when a key is absent.
 */
package com.cq.dddh.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields, so a serialized instance carries no data; all behaviour lives in the
 * static methods.
 */
public class PreferenceAdapter implements Serializable {
	private static final long serialVersionUID = 1019621703138147697L;

	/**
	 * Keys from here through KEY_LOGIN_PORT are written only to the DDDHConfig file, so
	 * clearAllSharePreferences and the two-argument removeSharePreference can reach them.
	 */
	public static final String KEY_DOCONFIG = "config_flag";
	public static final String KEY_HTTP_URL = "http";
	public static final String KEY_VER = "version";
	public static final String KEY_LOGIN_IP = "ip";
	public static final String KEY_LOGIN_PORT = "port";

	public static final String SHARED_PREFERENCE = "DDDHConfig";
	/**
	 * Although declared beside SHARED_PREFERENCE, the account and password keys are stored in
	 * SHARED_APP, so emptying DDDHConfig leaves them in place.
	 */
	public static final String KEY_LOGIN_ACCOUNT = "login_account";
	public static final String KEY_LOGIN_PASSWORD = "login_password";

	/**
	 * Read with a default of true, so the flag reports a first run until saveAppRunFirstFlag
	 * stores false.
	 */
	public static final String KEY_APP_RUN_FIRST_FLAG = "app_run_first_flag";

	public static final String KEY_INVITE_CODE = "invite_code";
	public static final String KEY_IS_NEED_PUBLISH = "is_need_publish";

	public static final String KEY_MAINTAB01_IS_VISIBLE = "maintab01_is_visible";

	public static final String KEY_MAINTAB03_IS_VISIBLE = "maintab03_is_visible";

	/**
	 * Most methods below use this file: user identity, flags, coordinates, UDP address, location
	 * and company status.
	 */
	public static final String SHARED_APP = "UserFunction";
	/**
	 * Both image files store entries under index keys "0", "1" and so on, plus an int under "size"
	 * that tells the loaders how many entries to read.
	 */
	public static final String SHARED_IMAGE = "DDDHImage";
	public static final String SHARED_IMAGE_CMD = "DDDHImage_cmd";

	/**
	 * 清除所有缓存
	 *
	 * @param context
	 *            上下文
	 */
	public static void clearAllSharePreferences(Context context) {
		// Only the DDDHConfig file is emptied; UserFunction and the two image files keep their
		// contents.
		clearSharePreferences(context, SHARED_PREFERENCE);
	}

	/**
	 * 清除缓存中制定缓存
	 *
	 * @param context
	 *            上下文
	 * @param spName
	 *            需要清零的缓存名称
	 */
	public static void clearSharePreferences(Context context, String spName) {
		// Going through the application context yields the same named file whichever Context the
		// caller passes; MODE_PRIVATE keeps it to this app.
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// clear() marks every key in the named file for removal, and commit applies that
		// synchronously; the success flag commit returns is not checked.
		SharedPreferences.Editor editor = sp.edit().clear();
		editor.commit();
	}

	/**
	 * 删除主SharedPreferences的指定key值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            需要删除的key
	 */
	public static void removeSharePreference(Context context, String key) {
		// Targets DDDHConfig only; a key stored in UserFunction or an image file needs the
		// three-argument form with the right file name.
		removeSharePreference(context, SHARED_PREFERENCE, key);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param spName
	 *            SharePreference名称
	 * @param key
	 *            需要删除的key
	 */
	public static void removeSharePreference(Context context, String spName,
			String key) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// Removing a key that is not present leaves the file unchanged; commit still runs.
		SharedPreferences.Editor editor = sp.edit().remove(key);
		editor.commit();
	}

	/**
	 * 保存当前http url
	 * 
	 * @param context
	 * @param url
	 */
	public static void saveHttp(Context context, String url) {
		// Each saver opens the file, puts one value and commits before returning, so a load made
		// straight afterwards sees the new value.
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_HTTP_URL, url);
		editor.commit();
	}

	/**
	 * 加载当前http url
	 * 
	 * @param context
	 * @return
	 */
	public static String loadHttp(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		// Returns the empty string when no URL has been saved, so callers test for "" rather than
		// null.
		return sp.getString(KEY_HTTP_URL, "");
	}

	/**
	 * 保存当前配置
	 * 
	 * @param context
	 * @param falg
	 */
	public static void saveDoConfig(Context context, boolean falg) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(KEY_DOCONFIG, falg);
		editor.commit();
	}

	/**
	 * 加载当前是否配置
	 * 
	 * @param context
	 * @return
	 */
	public static boolean loadDoConfig(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		// False when the flag was never saved or the file was cleared.
		boolean falg = sp.getBoolean(KEY_DOCONFIG, false);
		return falg;
	}

	/**
	 * 保存当前配置ip
	 * 
	 * @param context
	 * @param ip
	 */
	public static void saveLoginIP(Context context, String ip) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_LOGIN_IP, ip);
		editor.commit();
	}

	/**
	 * 加载当前配置ip
	 * 
	 * @param context
	 * @return
	 */
	public static String loadLoginIP(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		// Empty string when no login IP has been stored; this key is separate from the UDP address
		// saved by saveIP.
		return sp.getString(KEY_LOGIN_IP, "");
	}

	/**
	 * 保存当前登陆帐号port
	 * 
	 * @param context
	 * @param port
	 */
	public static void saveLoginPORT(Context context, int port) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(KEY_LOGIN_PORT, port);
		editor.commit();
	}

	/**
	 * 加载当前配置port
	 * 
	 * @param context
	 * @return
	 */
	public static int loadLoginPORT(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		// -1 marks a missing port here, unlike loadPort below, which returns 0 for its own missing
		// UDP port.
		return sp.getInt(KEY_LOGIN_PORT, -1);

	}

	/**
	 * 保存当前版本号
	 * 
	 * @param context
	 * @param version
	 */
	public static void saveVersion(Context context, String version) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_VER, version);
		editor.commit();
	}

	/**
	 * 加载当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String loadVersion(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		// Empty string until saveVersion has been called, or after clearAllSharePreferences.
		return sp.getString(KEY_VER, "");
	}

	/**
	 * 保存当前登陆帐号
	 * 
	 * @param context
	 * @param account
	 */
	public static void saveLoginAccount(Context context, String account) {
		// Uses SHARED_APP, not SHARED_PREFERENCE, so the saved account survives
		// clearAllSharePreferences.
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_LOGIN_ACCOUNT, account);
		editor.commit();
	}

	public static void saveLoginUserName(Context context, String userName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// "userName" is a different key from KEY_LOGIN_ACCOUNT; saving one leaves the other
		// unchanged.
		editor.putString("userName", userName);
		editor.commit();
	}

	// 保存用户登录的昵称
	public static void saveLoginUserNickName(Context context,
			String userNickName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userNickName", userNickName);
		// The nickname gets its own key, so it can differ from both the account and the user name.
		editor.commit();
	}

	// 读取登陆的用户昵称
	public static String loadLoginUserNickName(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("userNickName", "");
	}

	/**
	 * 加载当前登陆帐号
	 * 
	 * @param context
	 * @return
	 */
	public static String loadLoginAccount(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Empty string when no account has been stored.
		String account = sp.getString(KEY_LOGIN_ACCOUNT, "");
		return account;
	}

	/**
	 * 读取用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String loadLoginUserName(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("userName", "");
	}

	// 保存用户邀请码
	public static void saveUserInviteCode(Context context, String userInvite) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_INVITE_CODE, userInvite);
		editor.commit();
	}

	// 读取用户邀请码
	public static String loadUserInviteCode(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Empty string when no invite code has been stored.
		return sp.getString(KEY_INVITE_CODE, "");
	}

	/**
	 * 保存当前登陆密码
	 * 
	 * @param context
	 * @param password
	 */
	public static void saveLoginPassWord(Context context, String password) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_LOGIN_PASSWORD, password);
		editor.commit();
	}

	/**
	 * 加载当前登陆密码
	 * 
	 * @param context
	 * @return
	 */
	public static String loadLoginPassWord(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Empty string when no password has been stored; it is read from SHARED_APP like the
		// account.
		return sp.getString(KEY_LOGIN_PASSWORD, "");
	}

	/**
	 * 保存APP是否是第一次运行标识
	 * 
	 * @param context
	 * @param falg
	 */
	public static void saveAppRunFirstFlag(Context context, boolean falg) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(KEY_APP_RUN_FIRST_FLAG, falg);
		editor.commit();
	}

	/**
	 * 加载APP是否是第一次运行标识
	 * 
	 * @param context
	 * @return
	 */
	public static boolean loadAppRunFirstFlag(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// A fresh install, or one whose UserFunction file was never written, reads true here.
		boolean falg = sp.getBoolean(KEY_APP_RUN_FIRST_FLAG, true);
		return falg;
	}

	/**
	 * 设置是否需要强制更新基本信息
	 * 
	 * @param context
	 * @param isneed
	 *            true-必须
	 */
	public static void setNeedPublish(Context context, boolean isneed) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(KEY_IS_NEED_PUBLISH, isneed);
		editor.commit();
	}

	/**
	 * 获得是否需要强制更新基本信息
	 * 
	 * @param context
	 * @return true-必须
	 */
	public static boolean getNeedPublish(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Defaults to true, so until setNeedPublish(false) is stored the caller is told the update
		// is required.
		return sp.getBoolean(KEY_IS_NEED_PUBLISH, true);
	}

	public static void setMessageServerIsRun(Context context, boolean is) {
	}

	/**
	 * 保存当前经纬度
	 * 
	 * @param context
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public static void setLngAndLat(Context context, String longitude,
			String latitude) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("longitude", longitude);
		editor.putString("latitude", latitude);
		// Both coordinates go through one editor and a single commit, so they are written
		// together.
		editor.commit();
	}

	/**
	 * 加载经纬度
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getLngAndLat(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Index 0 holds longitude and index 1 latitude, matching the argument order of
		// setLngAndLat; a new array is built on each call.
		String[] lngAndLat = new String[2];
		// Each coordinate falls back to its own fixed string independently, so a file with only
		// one key yields one saved and one default value.
		lngAndLat[0] = sp.getString("longitude", "106.560513");
		lngAndLat[1] = sp.getString("latitude", "29.609835");
		return lngAndLat;
	}

	/**
	 * Stores the count that loadImageUrlList uses as its loop bound; it must be kept in step with
	 * the entries written by saveImageUrl.
	 */
	public static void saveImageSize(Context context, int size) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("size", size);
		editor.commit();
	}

	/**
	 * Count for the DDDHImage_cmd list, read by loadImageCmdList; it is independent of the
	 * DDDHImage count even though both use the key "size".
	 */
	public static void saveImageCmdSize(Context context, int size) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE_CMD, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("size", size);
		editor.commit();
	}

	public static void saveIP(Context context, String udp_ip) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// "udp_ip" lives in UserFunction and is independent of KEY_LOGIN_IP in DDDHConfig.
		editor.putString("udp_ip", udp_ip);
		editor.commit();
	}

	public static String loadIP(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("udp_ip", "");
	}

	public static void savePort(Context context, int udp_port) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("udp_port", udp_port);
		editor.commit();
	}

	public static int loadPort(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Returns 0 when no UDP port was saved.
		return sp.getInt("udp_port", 0);
	}

	public static void saveImageUrl(Context context, String code, String name) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// code becomes the key as given. For loadImageUrlList to find an entry, code must be a
		// decimal index such as "0" below the saved size. "size" itself is reserved for the count.
		editor.putString(code, name);
		editor.commit();
	}

	public static void saveImageCmd(Context context, String code, String name) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE_CMD, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Same key rule as saveImageUrl, applied to the DDDHImage_cmd file.
		editor.putString(code, name);
		editor.commit();
	}

	public static void clearImageUrl(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Clearing also drops the "size" key, so loadImageUrlList returns an empty list
		// afterwards; the cmd file is untouched.
		editor.clear();
		editor.commit();
	}

	// 获取图片路径
	public static List<String> loadImageUrlList(Context context) {
		List<String> list = new ArrayList<String>();
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE, Context.MODE_PRIVATE);
		// With no saved count, size is 0, the loop does not run, and an empty list is returned.
		int size = sp.getInt("size", 0);

		for (int i = 0; i < size; i++) {
			// Keys are built as i + "". For example, size 3 reads "0", "1" and "2". An index with
			// no entry adds "", so the list length always equals size.
			list.add(sp.getString(i + "", ""));
		}

		return list;
	}

	// 获取图片路径
	public static List<String> loadImageCmdList(Context context) {
		List<String> list = new ArrayList<String>();
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_IMAGE_CMD, Context.MODE_PRIVATE);
		int size = sp.getInt("size", 0);

		for (int i = 0; i < size; i++) {
			// Same index scheme as loadImageUrlList, but over the DDDHImage_cmd file and its own
			// count.
			list.add(sp.getString(i + "", ""));
		}

		return list;
	}

	// 存储本地省份ID
	public static void saveLocalProvinceId(Context context, int provinceId) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Province, city and county ids are stored under separate keys and saved one at a time, so
		// callers must save each level they change.
		editor.putInt("localProvinceId", provinceId);
		editor.commit();
	}

	// 读取本地省份ID
	public static int loadLocalProvinceId(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Returns 0 for a missing province id; the city and county loaders below use the same
		// default.
		return sp.getInt("localProvinceId", 0);
	}

	// 存储本地城市ID
	public static void saveLocalCityId(Context context, int cityId) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("localCityId", cityId);
		editor.commit();
	}

	// 存储所在区县ID
	public static void saveLocalCountyId(Context context, int countyId) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("localCountyId", countyId);
		editor.commit();
	}

	// 读取本地城市ID
	public static int loadLocalCityId(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getInt("localCityId", 0);
	}

	// 读取所在区县ID
	public static int loadLocalCountyId(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getInt("localCountyId", 0);
	}

	// 存储根据ID或(名称)显示正确的省份名称
	public static void saveLocalProvinceName(Context context, String provinceName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The plain names and the names with the Auto suffix further down are separate keys;
		// saving one set leaves the other unchanged.
		editor.putString("localProvinceName", provinceName);
		editor.commit();
	}

	// 读取根据ID(或名称)显示正确的省份名称
	public static String loadLocalProvinceName(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Empty string when no province name has been stored; the city and county name loaders
		// behave the same way.
		return sp.getString("localProvinceName", "");
	}

	// 存储根据ID或(名称)显示正确的城市名称
	public static void saveLocalCityName(Context context, String cityName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("localCityName", cityName);
		editor.commit();
	}

	// 存储根据ID或(名称)显示正确的区县名称
	public static void saveLocalCountyName(Context context, String countyName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("localCountyName", countyName);
		editor.commit();
	}

	// 读取根据ID(或名称)显示正确的城市名称
	public static String loadLocalCityName(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("localCityName", "");
	}

	// 读取根据ID(或名称)显示正确的县市名称
	public static String loadLocalCountyName(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("localCountyName", "");
	}

	// 存储手动选择城市省份名称
	public static void saveLocalProvinceNameAuto(Context context,
			String provinceName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("localProvinceNameAuto", provinceName);
		// Written only to the Auto key, so loadLocalProvinceName keeps returning whatever
		// saveLocalProvinceName stored.
		editor.commit();
	}

	// 读取手动选择城市省份名称
	public static String loadLocalProvinceNameAuto(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("localProvinceNameAuto", "");
	}

	// 存储当前区县名称
	public static void saveLocalCountyNameAuto(Context context,
			String countyName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("localCountyNameAuto", countyName);
		editor.commit();
	}

	// 读取当前区县名称
	public static String loadLocalCountyNameAuto(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Empty string when no Auto county name has been stored; loadLocalCountyName reads a
		// different key.
		return sp.getString("localCountyNameAuto", "");
	}

	// 存储当前城市名称
	public static void saveLocalCityNameAuto(Context context, String cityName) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("localCityNameAuto", cityName);
		editor.commit();
	}

	// 读取当前城市名称
	public static String loadLocalCityNameAuto(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		return sp.getString("localCityNameAuto", "");
	}

	public static void saveMyCompanyStatus(Context context, String phone,
			String status) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// The key is the prefix plus the phone, so phone "123" gives "myCompanyStatus123" and each
		// account keeps its own status. A null phone yields the key "myCompanyStatusnull".
		ed.putString("myCompanyStatus" + phone, status);
		ed.commit();
	}

	/**
	 * 获得当前账号企业状态
	 * 
	 * @param context
	 *            上下文
	 * @param phone
	 *            手机号
	 * @return 企业状态，未保存时为 "1"
	 */
	public static String loadMyCompanyStatus(Context context, String phone) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(SHARED_APP, Context.MODE_PRIVATE);
		// Must be called with the same phone string given to saveMyCompanyStatus, because the key
		// is rebuilt from it by concatenation.
		return sp.getString("myCompanyStatus" + phone, "1");
	}

}
