package com.cq.dddh.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Finding goods: nearby goods (usvr.fcgi-getGoodsInfo for FindGoodsActivity: cursor infoid, distance range, end_county,
 * end_town, end_address keyword and the filters begin_town, car_type, goods_type; usvr.fcgi-getNearGoodsInfo for
 * HeartBeatServer), one goods (usvr.fcgi-findGoodsInfoById), its status (usvr.fcgi-getGoodsInfoStatus, goods/getGoodsInfoStatus.do), a bid
 * (usvr.fcgi-offerPrice) and the publisher's panel (usvr.fcgi-queryUserInfo).
 * A goods row (table "goods") holds the keys the app reads: infoid (long, b.nextId()), phone (publisher),
 * username, headurl, goodsname, goodstypeid (the goods type's text, e.g. "重货(吨)"; the filter matches its start or the goods name), amount, unit, cartype (text),
 * begincounty, begintown (county/town ids as text, as the publish form sends), begin_address, begin_lat,
 * begin_lng, endcounty, endtown, end_address, end_lat, end_lng, remark, price (int, 0 = open to bids),
 * mileage (metres, numeric text; -1 when unknown), recvgoodsname, recvgoodsphone, audiourl, imgurl (paths from b.saveFile, ""
 * when none), releasetime (Backend.now()), status (1 open, 2 carrier chosen, 3 taken down), carryphone,
 * carryname, suretime ("" until a carrier is chosen), cr_value (the publisher's credit).
 * "distance" is not stored: it is computed per request from lat/lng to begin_lat/begin_lng, in metres as text.
 * Bids are rows of table "offers" {infoid, phone, price, offertime}.
 */
public class GoodsRoutes implements Routes {

	static final int PAGE = 20;

	@Override
	public void register(final Backend b) {
		// FindGoodsActivity: open goods, newest first, 20 after the cursor infoid, filtered by range, destination and the filter screen
		b.on("usvr.fcgi-getGoodsInfo", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : open(b)) {
				long d = distance(g, r.dbl("lat"), r.dbl("lng"));
				if (r.num("infoid") > 0 && num(g.get("infoid")) >= r.num("infoid")
						|| r.num("distance") > 0 && (d < 0 || d > r.num("distance"))
						|| !matches(g, "endcounty", r.get("end_county")) || !matches(g, "endtown", r.get("end_town"))
						|| !matches(g, "begintown", r.get("begin_town")) || !matches(g, "cartype", r.get("car_type"))
						|| !r.get("goods_type").isEmpty() && !String.valueOf(g.get("goodstypeid")).startsWith(r.get("goods_type"))
								&& !String.valueOf(g.get("goodsname")).contains(r.get("goods_type"))
						|| !r.get("end_address").isEmpty() && !(g.get("end_address") + " " + g.get("endcounty") + " "
								+ g.get("endtown")).contains(r.get("end_address").trim()))
					continue;
				out.add(withDistance(g, d));
				if (out.size() == PAGE)
					break;
			}
			return Backend.rows(out);
		});
		// HeartBeatServer: others' open goods within 10 km of the reported place
		b.on("usvr.fcgi-getNearGoodsInfo", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : open(b)) {
				long d = distance(g, r.dbl("lat"), r.dbl("lng"));
				if (d >= 0 && d <= 10000 && !r.get("phone").equals(g.get("phone")))
					out.add(withDistance(g, d));
			}
			return Backend.rows(out);
		});
		b.on("usvr.fcgi-findGoodsInfoById", r -> {
			Map<String, Object> g = goods(b, r.get("infoid")), u = b.user(r.get("phone"));
			if (g == null)
				return result(202, "");
			return result(0, withDistance(g, u == null || u.get("lat") == null ? -1 : distance(g, num(u.get("lat")), num(u.get("lng")))));
		});
		b.on("usvr.fcgi-getGoodsInfoStatus", r -> {
			Map<String, Object> g = goods(b, r.get("infoid"));
			return g == null ? result(202, "") : result(0, row("infoid", g.get("infoid"), "status", g.get("status")));
		});
		// OrderDetailActivity: result_code 1 while the goods are open
		b.on("APP/goods/getGoodsInfoStatus.do", r -> {
			Map<String, Object> g = goods(b, r.get("infoId"));
			return result(g == null ? 202 : (int) num(g.get("status")), "");
		});
		b.on("usvr.fcgi-offerPrice", r -> {
			Map<String, Object> g = goods(b, r.get("infoid"));
			if (g == null || b.user(r.get("phone")) == null)
				return result(202, "");
			if (num(g.get("status")) != 1 || r.get("phone").equals(g.get("phone")) || !r.get("price").trim().matches("\\d+(\\.\\d+)?"))
				return result(-1, "");
			synchronized (b.table("offers")) {
				for (Map<String, Object> o : b.find("offers", "infoid", g.get("infoid")))
					if (r.get("phone").equals(o.get("phone")))
						b.table("offers").remove(o);
				b.table("offers").add(row("infoid", g.get("infoid"), "phone", r.get("phone"), "price", r.get("price").trim(), "offertime", Backend.now()));
			}
			return result(0, "");
		});
		// the publisher's panel: profile and trade counts
		b.on("usvr.fcgi-queryUserInfo", r -> {
			Map<String, Object> u = b.user(r.get("userphone"));
			if (u == null)
				return result(202, "");
			String phone = (String) u.get("phone");
			long[] f = figures(b, phone);
			return result(0, row("phone", phone, "headurl", u.get("headUrl"), "name", u.get("name"), "sex", u.get("sex"), "sfz",
					u.get("sfz"), "cr_value", u.get("cr_value"), "d_money", u.get("d_money"), "e_value", u.get("e_value"),
					"release_amount", f[0], "trans_amount", f[1], "trans_volume", f[2],
					"praise_amount", u.containsKey("praise_amount") ? u.get("praise_amount") : 0,
					"bad_amount", u.containsKey("bad_amount") ? u.get("bad_amount") : 0));
		});
	}

	/** A user's goods released, trades (goods with a chosen carrier, as shipper or carrier) and their sum. */
	static long[] figures(Backend b, String phone) {
		long[] f = new long[3];
		for (Map<String, Object> g : snapshot(b)) {
			f[0] += phone.equals(g.get("phone")) ? 1 : 0;
			if ((phone.equals(g.get("phone")) || phone.equals(g.get("carryphone"))) && num(g.get("status")) == 2) {
				f[1]++;
				f[2] += (long) num(g.get("price"));
			}
		}
		return f;
	}

	static List<Map<String, Object>> snapshot(Backend b) {
		synchronized (b.table("goods")) {
			return new ArrayList<Map<String, Object>>(b.table("goods"));
		}
	}

	/** Open goods (status 1), newest first. */
	static List<Map<String, Object>> open(Backend b) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : snapshot(b))
			if (num(g.get("status")) == 1)
				l.add(g);
		l.sort(Comparator.comparingLong((Map<String, Object> g) -> (long) num(g.get("infoid"))).reversed());
		return l;
	}

	static Map<String, Object> goods(Backend b, String infoid) {
		List<Map<String, Object>> l = b.find("goods", "infoid", infoid.trim());
		return l.isEmpty() ? null : l.get(0);
	}

	/** An empty or "0" filter matches everything. */
	static boolean matches(Map<String, Object> g, String key, String value) {
		return value.isEmpty() || "0".equals(value) || "null".equals(value) || value.equals(String.valueOf(g.get(key)));
	}

	static Map<String, Object> withDistance(Map<String, Object> g, long d) {
		Map<String, Object> m = row();
		m.putAll(g);
		m.put("distance", d < 0 ? "" : String.valueOf(d));
		return m;
	}

	/** Metres from (lat, lng) to the goods' start, -1 when either place is unknown. */
	static long distance(Map<String, Object> g, double lat, double lng) {
		double lat2 = num(g.get("begin_lat")), lng2 = num(g.get("begin_lng"));
		if (lat == 0 && lng == 0 || lat2 == 0 && lng2 == 0)
			return -1;
		return Math.round(Backend.metres(lat, lng, lat2, lng2));
	}

	static double num(Object o) {
		try { return Double.parseDouble(String.valueOf(o).trim()); } catch (NumberFormatException e) { return 0; }
	}
}
