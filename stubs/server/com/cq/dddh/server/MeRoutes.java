package com.cq.dddh.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * The "me" tab: password (usvr.fcgi-updatePassword), head image (Upload-annexHeader), profile
 * (APP/user/updateUserInfo.do), certificates (APP/user_annex/*.do, table "user_annex" {phone, url, time}),
 * points (usvr.fcgi-getMyMoneyList; table "points" {phone, time, money, describe}, their sum kept as the
 * user's d_money), referral totals and list (usvr.fcgi-getMySpread, usvr.fcgi-getMySpreadList, from
 * UserRoutes' table "spread"), the first-share reward (usvr.fcgi-spread), another user's trade figures
 * (APP/user/queryUserTransaction.do) and the app download (APP/download_app/downloadApp.do).
 */
public class MeRoutes implements Routes {

	static final int SPREAD_REWARD = 10, SHARE_REWARD = 5, FRIENDS_PAGE = 10;
	/** What the download serves in place of the app's package. */
	static final byte[] APK = "dddh apk stand-in".getBytes(StandardCharsets.UTF_8);

	@Override
	public void register(final Backend b) {
		b.on("usvr.fcgi-updatePassword", r -> {
			String phone = r.get("phone").trim();
			if (b.user(phone) == null)
				return result(202, "");
			if (r.get("newpwd").isEmpty())
				return result(1, "");
			if (!b.passwords.replace(phone, r.get("oldpwd"), r.get("newpwd")))
				return result(203, "");
			return result(0, "");
		});

		b.on("Upload-annexHeader", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			Backend.Upload f = r.file("header");
			if (u == null)
				return result(202, "");
			if (f == null || f.data.length == 0)
				return result(1, "");
			u.put("headUrl", b.saveFile("doc/user/" + u.get("phone"), f.data, ext(f.filename)));
			return result(0, "");
		});

		b.on("APP/user/updateUserInfo.do", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return result(202, "用户不存在");
			for (String k : new String[] { "nickName", "sex", "birthday", "folk", "address" })
				u.put(k, r.get(k));
			return result(0, "修改成功");
		});

		b.on("APP/user_annex/queryAnnexByPhone.do", r -> {
			if (b.user(r.get("phone")) == null)
				return result(202, "用户不存在");
			return result(0, b.find("user_annex", "phone", r.get("phone").trim()));
		});
		b.on("APP/user_annex/insertAnnex.do", r -> {
			Backend.Upload f = r.file("image");
			if (b.user(r.get("phone")) == null)
				return result(202, "用户不存在");
			if (f == null || f.data.length == 0)
				return result(1, "请选择图片");
			String url = b.saveFile("doc/user_annex/" + r.get("phone").trim(), f.data, ext(f.filename));
			b.table("user_annex").add(row("phone", r.get("phone").trim(), "url", url, "time", Backend.now()));
			return result(0, "上传成功");
		});
		b.on("APP/user_annex/deleteAnnex.do", r -> {
			String name = r.get("fileName");
			for (Map<String, Object> a : b.find("user_annex", "phone", r.get("phone").trim()))
				if (!name.isEmpty() && String.valueOf(a.get("url")).endsWith(name) && b.table("user_annex").remove(a)) {
					b.files.remove(a.get("url"));
					return result(0, "删除成功");
				}
			return result(1, "证件不存在");
		});

		b.on("usvr.fcgi-getMyMoneyList", r -> {
			if (b.user(r.get("phone")) == null)
				return result(202, "");
			List<Map<String, Object>> l = settle(b, r.get("phone").trim());
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int i = l.size() - 1; i >= 0; i--)
				out.add(l.get(i));
			return Backend.rows(out);
		});
		b.on("usvr.fcgi-getMySpread", r -> {
			String phone = r.get("phone").trim();
			if (b.user(phone) == null)
				return result(202, "");
			settle(b, phone);
			int n = b.find("spread", "spreadphone", phone).size();
			return result(0, rowsOf(row("money", String.valueOf(n * SPREAD_REWARD), "amount", String.valueOf(n))));
		});
		// the friends I referred, newest first, a page before the cursor time spreadtime
		b.on("usvr.fcgi-getMySpreadList", r -> {
			String phone = r.get("phone").trim(), before = r.get("spreadtime").trim();
			if (b.user(phone) == null)
				return result(202, "");
			List<Map<String, Object>> l = b.find("spread", "spreadphone", phone), out = new ArrayList<Map<String, Object>>();
			l.sort((x, y) -> String.valueOf(y.get("time")).compareTo(String.valueOf(x.get("time"))));
			for (Map<String, Object> s : l) {
				if (!before.isEmpty() && String.valueOf(s.get("time")).compareTo(before) >= 0)
					continue;
				Map<String, Object> f = b.user(String.valueOf(s.get("phone")));
				out.add(row("spreadphone", s.get("phone"), "name", f == null ? "" : f.get("name"), "spreadtime", s.get("time"),
						"flag", b.find("oilcards", "phone", s.get("phone")).isEmpty() ? "0" : "1"));
				if (out.size() == FRIENDS_PAGE)
					break;
			}
			return Backend.rows(out);
		});
		// the first share of the app earns points once
		b.on("usvr.fcgi-spread", r -> {
			String phone = r.get("phone").trim();
			if (b.user(phone) == null)
				return result(202, "");
			synchronized (b.table("points")) {
				for (Map<String, Object> p : b.find("points", "phone", phone))
					if ("share".equals(p.get("kind")))
						return result(-1, "");
				addPoints(b, phone, SHARE_REWARD, "首次分享", "share");
			}
			return result(0, rowsOf(row("msg", "首次分享成功，获得" + SHARE_REWARD + "积分")));
		});

		// another user's public figures: goods released, trades (goods with a chosen carrier) and their sum
		b.on("APP/user/queryUserTransaction.do", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return result(202, "用户不存在");
			String phone = (String) u.get("phone");
			long[] f = GoodsRoutes.figures(b, phone);
			return result(0, row("phone", phone, "name", u.get("name"), "sfzFlag", u.get("sfzFlag"), "cr_value", u.get("cr_value"),
					"e_value", u.get("e_value"), "headUrl", u.get("headUrl"), "ljfhl", f[0], "ljjyl", f[1], "ljjyje", f[2]));
		});

		b.on("APP/download_app/downloadApp.do", r -> APK);
	}

	static List<Map<String, Object>> rowsOf(Map<String, Object> one) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		l.add(one);
		return l;
	}

	static String ext(String filename) {
		int i = filename == null ? -1 : filename.lastIndexOf('.');
		return i < 0 ? ".jpg" : filename.substring(i);
	}

	static void addPoints(Backend b, String phone, int money, String describe, String kind) {
		b.table("points").add(row("phone", phone, "time", Backend.now(), "money", String.valueOf(money), "describe", describe, "kind", kind));
		Map<String, Object> u = b.user(phone);
		synchronized (u) {
			u.put("d_money", (int) GoodsRoutes.num(u.get("d_money")) + money);
		}
	}

	/** Books the reward of each referral not yet rewarded; returns phone's points rows, oldest first. */
	static List<Map<String, Object>> settle(Backend b, String phone) {
		synchronized (b.table("points")) {
			for (Map<String, Object> s : b.find("spread", "spreadphone", phone))
				if (s.put("rewarded", Boolean.TRUE) == null)
					addPoints(b, phone, SPREAD_REWARD, "推荐好友" + s.get("phone"), "spread");
			return b.find("points", "phone", phone);
		}
	}
}
