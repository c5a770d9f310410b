package com.cq.dddh.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Start, accounts and the home/me tabs: Dispatch.json, login, registration code, registration,
 * forgotten password, user/findUserByPhone.do, QUERY_USER, QUERY_MYCAR, the banner ads and
 * SHARE_FRIENDS. A user row (Backend.users, by phone) holds: phone, userid (invite code), name,
 * nickName, sex, sfz, birthday, folk, address, remark, userType, usingFlag, sfzFlag, a_rate,
 * d_money, e_value, cr_value, headUrl, sfzUrl ("a,b"), regtime, lat, lng. Cars are rows of table
 * "cars" with the QUERY_MYCAR keys plus the owner "phone"; recommendations are rows of table
 * "spread" {phone, spreadphone, time}; banner ads rows of table "ads" {img, cmd}.
 */
public class UserRoutes implements Routes {

	public static final String DEFAULT_PASSWORD = "123456";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] AD_1 = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGMwnnkGK2KgngQA48szATj/8cYAAAAASUVORK5CYII=");
	private static final byte[] AD_2 = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGN416GEFTFQTwIAEHozAUwWUf4AAAAASUVORK5CYII=");

	@Override
	public void register(final Backend b) {
		b.files.put("doc/ad/1.png", AD_1);
		b.files.put("doc/ad/2.png", AD_2);
		b.table("ads").add(row("img", "doc/ad/1.png", "cmd", "oilcard"));
		b.table("ads").add(row("img", "doc/ad/2.png", "cmd", ""));

		// the version's download address is given whole (HTTP_WEB + a relative apkUrl), as the app opens it as is
		Backend.Handler dispatch = r -> row("ip", "127.0.0.1", "port", b.port(), "version",
				b.version.replaceFirst("(?<=#)(?!http)[^#]+$", "http://127.0.0.1:" + b.port() + "/APP/$0"));
		b.on("Dispatch.json", dispatch);
		b.on("APP/doc/Dispatch.json", dispatch);

		b.on("usvr.fcgi-getRegistCode", r -> result(regcode(b, r.get("phone")), ""));
		b.on("usvr.fcgi-registUser", r -> result(register(b, r.get("phone"), r.get("code"), r.get("requestcode")), ""));
		b.on("usvr.fcgi-getPassword", r -> result(getpwd(b, r.get("phone")), ""));
		b.on("usvr.fcgi-login", r -> {
			int code = login(b, r.get("phone"), r.get("password"));
			return result(code, code == 0 ? row("userid", b.user(r.get("phone")).get("userid")) : "");
		});

		b.on("APP/user/findUserByPhone.do", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return result(202, "");
			Map<String, Object> m = row();
			for (String k : new String[] { "phone", "name", "nickName", "sex", "sfz", "birthday", "folk", "address",
					"remark", "userType", "usingFlag", "sfzFlag", "a_rate", "d_money", "e_value", "cr_value", "headUrl" })
				m.put(k, u.get(k));
			m.put("userHeaderBean", row("phone", u.get("phone"), "url", u.get("headUrl")));
			return result(0, m);
		});

		b.on("usvr.fcgi-getMyUserInfo", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return result(202, "");
			return result(0, row("name", u.get("name"), "nickname", u.get("nickName"), "sex", u.get("sex"), "sfz", u.get("sfz"),
					"cr_value", u.get("cr_value"), "d_money", u.get("d_money"), "e_value", u.get("e_value"),
					"a_rate", u.get("a_rate"), "sfz_flag", u.get("sfzFlag"), "using_flag", u.get("usingFlag"), "user_type", u.get("userType"),
					"phone", u.get("phone"), "headurl", u.get("headUrl"), "url", u.get("sfzUrl")));
		});

		b.on("usvr.fcgi-queryMyCarInfo", r -> {
			List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : b.find("cars", "phone", r.get("phone")))
				if (r.num("carid") <= 0 || String.valueOf(r.num("carid")).equals(String.valueOf(c.get("carid"))))
					cars.add(c);
			return Backend.rows(cars);
		});

		b.on("usvr.fcgi-getAdvertisementImage", r -> Backend.rows(new ArrayList<Map<String, Object>>(b.table("ads"))));

		b.on("usvr.fcgi-spreadUser", r -> {
			String phone = r.get("phone"), by = r.get("spreadphone");
			if (b.user(phone) == null || b.user(by) == null)
				return result(202, "");
			if (phone.equals(by))
				return result(1, "");
			synchronized (b.table("spread")) {
				if (!b.find("spread", "phone", phone).isEmpty())
					return result(-1, "");
				b.table("spread").add(row("phone", phone, "spreadphone", by, "time", Backend.now()));
			}
			return result(0, "");
		});
	}

	/** Registers phone as the app does (a code issued, then used) unless it is registered; its password is DEFAULT_PASSWORD. */
	public static void addUser(Backend b, String phone) {
		if (b.user(phone) == null && regcode(b, phone) == 0)
			register(b, phone, b.lastCode(phone), "");
	}

	static boolean validPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** Issues a 6-digit code by "SMS": 0, 1 bad phone, 200 already registered. */
	static int regcode(Backend b, String phone) {
		if (!validPhone(phone))
			return 1;
		if (b.user(phone) != null)
			return 200;
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		b.codes.put(phone, code);
		b.codeTimes.put(phone, System.currentTimeMillis());
		b.sms.put(phone, "您的注册验证码：" + code);
		return 0;
	}

	/** Registers phone with the default password: 0, -1 code expired, -2 wrong code, -3 phone taken, 1 bad phone. */
	static int register(Backend b, String phone, String code, String inviteCode) {
		if (!validPhone(phone))
			return 1;
		synchronized (b.users) {
			if (b.user(phone) != null)
				return -3;
			String issued = b.codes.get(phone);
			if (issued == null || !issued.equals(code == null ? null : code.trim()))
				return -2;
			if (System.currentTimeMillis() - b.codeTimes.get(phone) > b.codeTtlMillis)
				return -1;
			b.codes.remove(phone);
			b.codeTimes.remove(phone);
			b.users.put(phone, row("phone", phone, "userid", String.valueOf(b.nextId()), "name", "", "nickName", "",
					"sex", "", "sfz", "", "birthday", "", "folk", "", "address", "", "remark", "", "userType", 0,
					"usingFlag", 0, "sfzFlag", 0, "a_rate", 0, "d_money", 0, "e_value", 0, "cr_value", 0,
					"headUrl", "", "sfzUrl", "", "regtime", Backend.now()));
			b.passwords.put(phone, DEFAULT_PASSWORD);
		}
		if (inviteCode != null && !inviteCode.trim().isEmpty())
			synchronized (b.users) {
				for (Map<String, Object> u : b.users.values())
					if (inviteCode.trim().equals(u.get("userid")) && !phone.equals(u.get("phone")))
						b.table("spread").add(row("phone", phone, "spreadphone", u.get("phone"), "time", Backend.now()));
			}
		return 0;
	}

	/** 0 ok, -2 wrong password, -3 no such account. */
	static int login(Backend b, String phone, String password) {
		if (b.user(phone) == null)
			return -3;
		return b.passwords.get(phone.trim()).equals(password) ? 0 : -2;
	}

	/** Sends the password by "SMS": 0, -1 not registered. */
	static int getpwd(Backend b, String phone) {
		if (b.user(phone) == null)
			return -1;
		b.sms.put(phone.trim(), "您的登录密码：" + b.passwords.get(phone.trim()));
		return 0;
	}
}
