package com.cq.dddh.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Logistics companies and my company. A company (table "companies", one per owner phone) is made
 * when its owner uploads its proof papers (UPLOAD_ANNEX_COMPANY); the stand-in has no auditor, so the
 * audit passes at once: the n-th proof sets the n-th paper flag (yyzz, swdjz, zzjgdmz). Its row holds
 * the keys the app reads: companyid, phone, name (owner), company, linker, linkphone, remark, logo_url,
 * provinceid, province, cityid, city, countyid, county (names; "" when unset), address, lat, lng,
 * creditRating, the three flags, linelist [{provinceid, province, cityid, city, countyid, county},
 * 0 and 全国 for a whole level] and pointlist [{pointname, linkphone, address}]. Messages of the
 * board are rows of table "company_messages" {messageId, companyId, parentMsgId, phone, content,
 * publishTime}. Area names come from the app's own base_address data.
 */
public class CompanyRoutes implements Routes {

	static final int PAGE = 20, MESSAGE_PAGE = 10;
	static final String ALL = "全国";
	/** Area id to name, from src/main/assets/base_address.sql. */
	static final Map<Long, String> AREAS = new HashMap<Long, String>();

	@Override
	public void register(final Backend b) {
		loadAreas();
		b.on("usvr.fcgi-queryCompany", r -> page(b, r.num("companyid"), c -> (r.num("province") <= 0
				|| r.num("province") == num(c.get("provinceid"))) && (r.num("city") <= 0 || r.num("city") == num(c.get("cityid")))
				&& String.valueOf(c.get("company")).toLowerCase().contains(r.get("company").trim().toLowerCase())));
		b.on("usvr.fcgi-queryCompanyByLine", r -> page(b, r.num("companyid"), c -> (r.num("city") <= 0
				|| r.num("city") == num(c.get("cityid"))) && serves(c, r.num("linecounty"))));
		b.on("usvr.fcgi-getLineList", r -> {
			Map<String, Object> c = mine(b, r.get("phone"));
			return Backend.rows(c == null ? new ArrayList<Object>() : (List<?>) c.get("linelist"));
		});
		b.on("usvr.fcgi-queryMyCompany", r -> {
			Map<String, Object> c = mine(b, r.get("phone"));
			return c == null ? result(1, "") : result(0, out(b, c));
		});
		b.on("Upload-annexCompany", r -> {
			List<Backend.Upload> proofs = r.files("company");
			if (b.user(r.get("phone")) == null || proofs.isEmpty())
				return result(1, "");
			Map<String, Object> c = company(b, r.get("phone"));
			String[] flags = { "yyzz_flag", "swdjz_flag", "zzjgdmz_flag" };
			for (int i = 0; i < proofs.size() && i < flags.length; i++) {
				c.put(flags[i], 1);
				c.put(flags[i] + "_url", b.saveFile("doc/company/annex", proofs.get(i).data, ".jpg"));
			}
			return result(0, "");
		});
		b.on("Upload-annexCompanyLogo", r -> {
			Map<String, Object> c = owned(b, r);
			Backend.Upload logo = r.file("logo");
			if (c == null || logo == null)
				return result(1, "");
			c.put("logo_url", b.saveFile("doc/company/logo", logo.data, ".jpg"));
			return result(0, "");
		});
		b.on("usvr.fcgi-updateMyCompany", r -> {
			Map<String, Object> c = owned(b, r);
			if (c == null || r.get("company").trim().isEmpty())
				return result(1, "");
			for (String k : new String[] { "company", "linker", "linkphone", "remark", "address" })
				c.put(k, r.get(k).trim());
			for (String k : new String[] { "province", "city", "county" }) {
				c.put(k + "id", r.num(k));
				c.put(k, name(r.num(k), ""));
			}
			c.put("lat", r.dbl("lat"));
			c.put("lng", r.dbl("lng"));
			return result(0, "");
		});
		b.on("usvr.fcgi-addLineList", r -> {
			Map<String, Object> c = owned(b, r);
			if (c == null)
				return result(1, "");
			List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
			for (String v : r.all("countyid")) {
				Matcher m = Pattern.compile("^(\\d+)(.*)$").matcher(v.trim());
				if (!m.matches())
					return result(2, "");
				Map<String, Object> line = line(Long.parseLong(m.group(1)), m.group(2));
				if (!lines.contains(line))
					lines.add(line);
			}
			c.put("linelist", lines);
			return result(0, "");
		});
		b.on("usvr.fcgi-addCompanyPoint", r -> {
			Map<String, Object> c = owned(b, r);
			List<String> names = r.all("pointname"), phones = r.all("linkphone"), addresses = r.all("address");
			if (c == null || names.size() != phones.size() || names.size() != addresses.size())
				return result(1, "");
			List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < names.size(); i++) {
				if (names.get(i).trim().isEmpty() || phones.get(i).trim().isEmpty() || addresses.get(i).trim().isEmpty())
					return result(2, "");
				points.add(row("pointname", names.get(i).trim(), "linkphone", phones.get(i).trim(), "address", addresses.get(i).trim()));
			}
			c.put("pointlist", points);
			return result(0, "");
		});

		b.on("APP/company_message/queryCompanyMessagePage.do", r -> {
			List<Map<String, Object>> all = b.find("company_messages", "companyId", r.num("companyId")), page = new ArrayList<Map<String, Object>>();
			long next = r.num("nextBeginId");
			for (int i = all.size() - 1; i >= 0 && page.size() < MESSAGE_PAGE; i--) {
				Map<String, Object> m = all.get(i);
				if (num(m.get("parentMsgId")) == 0 && (next <= 0 || num(m.get("messageId")) < next)) {
					Map<String, Object> o = message(b, m);
					List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
					for (int j = all.size() - 1; j >= 0; j--)
						if (num(all.get(j).get("parentMsgId")) == num(m.get("messageId")))
							replies.add(message(b, all.get(j)));
					o.put("childrenMessage", replies);
					page.add(o);
				}
			}
			if (!page.isEmpty())
				next = num(page.get(page.size() - 1).get("messageId"));
			return row("result_code", "0", "nextBeginId", next, "result_msg", page);
		});
		b.on("APP/company_message/insertCompanyMessage.do", r -> post(b, r, 0));
		b.on("APP/company_message/insertCompanyChildrenMessage.do", r -> {
			List<Map<String, Object>> parent = b.find("company_messages", "messageId", r.num("messageId"));
			if (parent.isEmpty() || num(parent.get(0).get("parentMsgId")) != 0
					|| num(parent.get(0).get("companyId")) != r.num("companyId"))
				return result(1, "");
			return post(b, r, r.num("messageId"));
		});
	}

	interface Filter {
		boolean test(Map<String, Object> company);
	}

	/** A page of companies: the PAGE highest ids below the cursor (0: from the newest), newest first. */
	static Map<String, Object> page(Backend b, long cursor, Filter f) {
		List<Map<String, Object>> all, page = new ArrayList<Map<String, Object>>();
		synchronized (b.table("companies")) {
			all = new ArrayList<Map<String, Object>>(b.table("companies"));
		}
		Collections.reverse(all);
		for (Map<String, Object> c : all)
			if (page.size() < PAGE && (cursor <= 0 || num(c.get("companyid")) < cursor) && f.test(c))
				page.add(out(b, c));
		return Backend.rows(page);
	}

	/** Whether one of the company's lines covers the area, or lies inside it (0: the whole country). */
	static boolean serves(Map<String, Object> c, long area) {
		long[] a = chain(area);
		for (Object o : (List<?>) c.get("linelist")) {
			Map<?, ?> l = (Map<?, ?>) o;
			long[] s = { num(l.get("provinceid")), num(l.get("cityid")), num(l.get("countyid")) };
			boolean ok = true;
			for (int i = 0; i < 3 && ok && s[i] != 0 && a[i] != 0; i++)
				ok = s[i] == a[i];
			if (ok)
				return true;
		}
		return false;
	}

	/** Province, city and county ids of an area code (0 for the levels above it: 500106 -> 500000, 500100, 500106). */
	static long[] chain(long id) {
		if (id <= 0)
			return new long[3];
		if (id % 10000 == 0)
			return new long[] { id, 0, 0 };
		if (id % 100 == 0)
			return new long[] { id / 10000 * 10000, id, 0 };
		return new long[] { id / 10000 * 10000, id / 100 * 100, id };
	}

	/** A line from an area id and the title the app sent with it: 0 and 全国 for the levels below it. */
	public static Map<String, Object> line(long id, String title) {
		long[] c = chain(id);
		String[] n = new String[3];
		for (int i = 0; i < 3; i++)
			n[i] = c[i] == 0 ? ALL : name(c[i], c[i] == id ? title : "");
		return row("provinceid", c[0], "province", n[0], "cityid", c[1], "city", n[1], "countyid", c[2], "county", n[2]);
	}

	static String name(long id, String fallback) {
		String n = AREAS.get(id);
		return n != null ? n : fallback;
	}

	static Map<String, Object> out(Backend b, Map<String, Object> c) {
		Map<String, Object> o = new HashMap<String, Object>(c);
		Map<String, Object> u = b.user(String.valueOf(c.get("phone")));
		o.put("name", u == null ? "" : u.get("name"));
		return o;
	}

	/** The company of phone, made (with no papers yet) when it has none. */
	public static Map<String, Object> company(Backend b, String phone) {
		synchronized (b.table("companies")) {
			Map<String, Object> c = mine(b, phone);
			if (c == null)
				b.table("companies").add(c = row("companyid", b.nextId(), "phone", phone.trim(), "company", "",
						"linker", "", "linkphone", "", "remark", "", "logo_url", "", "provinceid", 0L, "province", "",
						"cityid", 0L, "city", "", "countyid", 0L, "county", "", "address", "", "lat", 0.0, "lng", 0.0,
						"creditRating", 0, "yyzz_flag", 0, "swdjz_flag", 0, "zzjgdmz_flag", 0,
						"linelist", new ArrayList<Object>(), "pointlist", new ArrayList<Object>()));
			return c;
		}
	}

	static Map<String, Object> mine(Backend b, String phone) {
		List<Map<String, Object>> l = b.find("companies", "phone", phone.trim());
		return l.isEmpty() ? null : l.get(0);
	}

	/** The company named by companyid when it belongs to phone, else null. */
	static Map<String, Object> owned(Backend b, Backend.Req r) {
		Map<String, Object> c = mine(b, r.get("phone"));
		return c != null && num(c.get("companyid")) == r.num("companyid") ? c : null;
	}

	static Map<String, Object> post(Backend b, Backend.Req r, long parent) {
		if (b.find("companies", "companyid", r.num("companyId")).isEmpty() || b.user(r.get("phone")) == null
				|| r.get("content").trim().isEmpty())
			return result(1, "");
		b.table("company_messages").add(row("messageId", b.nextId(), "companyId", r.num("companyId"), "parentMsgId", parent,
				"phone", r.get("phone").trim(), "content", r.get("content").trim(), "publishTime", Backend.now()));
		return result(0, "");
	}

	static Map<String, Object> message(Backend b, Map<String, Object> m) {
		Map<String, Object> o = new HashMap<String, Object>(m);
		Map<String, Object> u = b.user(String.valueOf(m.get("phone")));
		o.put("name", u == null ? "" : u.get("name"));
		return o;
	}

	static long num(Object o) {
		try { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()); } catch (NumberFormatException e) { return 0; }
	}

	static synchronized void loadAreas() {
		if (!AREAS.isEmpty())
			return;
		try {
			Matcher m = Pattern.compile("VALUES \\((\\d+),'([^']*)'").matcher(new String(
					Files.readAllBytes(Paths.get("src/main/assets/base_address.sql")), StandardCharsets.UTF_8));
			while (m.find())
				AREAS.put(Long.parseLong(m.group(1)), m.group(2));
		} catch (Exception e) {
			// Without the data, line and address names fall back to what the app sent.
		}
	}
}
