package com.cq.dddh.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Publishing goods and my orders: goods types, publish (voice upload and form), my released, confirmed and
 * carried goods, taking goods down, the offers on my goods, choosing the carrier, comments.
 * Goods rows (table "goods") and offers (table "offers") have the keys listed in GoodsRoutes.
 * Goods types are rows of table "goodstypes" {id, goodsType, loadsOrVolume, startDistance (km), startPrice,
 * price (per km)}; a goods row's goodstypeid holds its type's loadsOrVolume text.
 * Comments are rows of table "comments" {infoid, phone (writer), commentphone (the one rated), type (1 good,
 * 0 bad), efficiency, quality, attitude, msg, msgtime}; a writer may comment an order at most 3 times. Each
 * comment counts in the rated user's row as praise_amount or bad_amount.
 */
public class OrderRoutes implements Routes {

	static final int PAGE = 20;

	@Override
	public void register(final Backend b) {
		List<Map<String, Object>> types = b.table("goodstypes");
		types.add(row("id", 1, "goodsType", 1, "loadsOrVolume", "重货(吨)", "startDistance", 5, "startPrice", 100, "price", 5));
		types.add(row("id", 2, "goodsType", 2, "loadsOrVolume", "泡货(立方)", "startDistance", 5, "startPrice", 80, "price", 4));
		types.add(row("id", 3, "goodsType", 3, "loadsOrVolume", "小件(件)", "startDistance", 3, "startPrice", 30, "price", 2));

		b.on("usvr.fcgi-getGoodsType", r -> b.user(r.get("phone")) == null ? result(5, "")
				: Backend.rows(new ArrayList<Map<String, Object>>(types)));

		b.on("Upload-releaseGoodsInfo", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return result(5, "");
			if (!"1".equals(String.valueOf(u.get("sfzFlag"))) || !"1".equals(String.valueOf(u.get("usingFlag"))))
				return result(6, "");
			List<Map<String, Object>> type = b.find("goodstypes", "id", r.num("goodstypeid"));
			String begin = r.get("begin_address"), end = r.get("end_address");
			if (type.isEmpty() || r.dbl("begin_lat") == 0 || r.dbl("end_lat") == 0 || begin.isEmpty() || "0".equals(begin)
					|| end.isEmpty() || "0".equals(end))
				return result(1, "");
			Map<String, Object> g = goods(b, u, type.get(0).get("loadsOrVolume"), (int) Math.round(r.dbl("price")));
			g.put("begin_address", begin);
			g.put("begin_lat", r.dbl("begin_lat"));
			g.put("begin_lng", r.dbl("begin_lng"));
			g.put("end_address", end);
			g.put("end_lat", r.dbl("end_lat"));
			g.put("end_lng", r.dbl("end_lng"));
			g.put("mileage", String.valueOf(r.num("dis")));
			g.put("recvgoodsphone", "0".equals(r.get("recvgoodsphone")) ? "" : r.get("recvgoodsphone"));
			Backend.Upload audio = r.file("audio"), image = r.file("image");
			g.put("audiourl", audio == null ? "" : b.saveFile("upload/audio", audio.data, "amr"));
			g.put("imgurl", image == null ? "" : b.saveFile("upload/image", image.data, "jpg"));
			b.table("goods").add(g);
			return result(0, row("infoid", g.get("infoid")));
		});

		b.on("APP/goods/insertGoodsInfo.do", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return result(5, "");
			if (r.get("goodsName").trim().isEmpty() || r.get("unit").trim().isEmpty())
				return result(1, "");
			Map<String, Object> g = goods(b, u, r.get("goodsType"), (int) Math.round(r.dbl("price")));
			g.put("goodsname", r.get("goodsName"));
			g.put("amount", r.get("amount"));
			g.put("unit", r.get("unit"));
			g.put("cartype", r.get("carType"));
			g.put("remark", r.get("remark"));
			g.put("begincounty", r.get("beginCountry"));
			g.put("begintown", r.get("beginTown"));
			g.put("begin_address", r.get("beginAddress"));
			g.put("endcounty", r.get("endCountry"));
			g.put("endtown", r.get("endTown"));
			g.put("end_address", r.get("endAddress"));
			g.put("recvgoodsname", r.get("recvGoodsName"));
			g.put("recvgoodsphone", r.get("recvGoodsPhone"));
			b.table("goods").add(g);
			return result(0, row("infoid", g.get("infoid")));
		});

		b.on("usvr.fcgi-getMyReleaseGoodsInfo", r -> page(b, r, "phone", 1, false));
		b.on("usvr.fcgi-getMySureGoodsInfo", r -> page(b, r, "phone", 2, false));
		b.on("usvr.fcgi-getMyCarryGoodsInfo", r -> page(b, r, "carryphone", 2, true));

		b.on("usvr.fcgi-cancelGoodsInfo", r -> {
			List<String> ids = r.all("infoid");
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (String id : ids)
				for (Map<String, Object> g : b.find("goods", "infoid", id.trim()))
					if (r.get("phone").equals(g.get("phone")) && "1".equals(String.valueOf(g.get("status"))))
						mine.add(g);
			if (ids.isEmpty() || mine.size() != ids.size())
				return result(1, "");
			for (Map<String, Object> g : mine)
				g.put("status", 3);
			return result(0, "");
		});

		b.on("usvr.fcgi-getOfferPrice", r -> {
			Map<String, Object> g = one(b, r.get("infoid"));
			if (g == null || !r.get("phone").equals(g.get("phone")))
				return result(1, "");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : b.find("offers", "infoid", g.get("infoid"))) {
				String p = String.valueOf(o.get("phone"));
				Map<String, Object> u = b.user(p);
				out.add(row("phone", p, "price", o.get("price"), "offertime", o.get("offertime"),
						"name", u == null ? p : name(u), "cr_value", u == null ? 0 : u.get("cr_value"),
						"headurl", u == null ? "" : u.get("headUrl"), "praise_amount", count(u, "praise_amount"),
						"bad_amount", count(u, "bad_amount")));
			}
			return Backend.rows(out);
		});

		b.on("usvr.fcgi-sureCarry", r -> {
			Map<String, Object> g = one(b, r.get("infoid"));
			Map<String, Object> carrier = b.user(r.get("carryphone"));
			if (g == null || carrier == null || !r.get("phone").equals(g.get("phone")) || g.get("phone").equals(carrier.get("phone")))
				return result(1, "");
			synchronized (g) {
				if (!"1".equals(String.valueOf(g.get("status"))))
					return result(100, "");
				g.put("status", 2);
				g.put("carryphone", carrier.get("phone"));
				g.put("carryname", name(carrier));
				for (Map<String, Object> o : b.find("offers", "infoid", g.get("infoid")))
					if (carrier.get("phone").equals(o.get("phone")))
						g.put("price", (int) Math.round(Double.parseDouble(String.valueOf(o.get("price")))));
				g.put("suretime", Backend.now());
			}
			return result(0, "");
		});

		b.on("usvr.fcgi-goodsComment", r -> {
			Map<String, Object> g = one(b, r.get("infoid"));
			String me = r.get("phone"), other = r.get("commentphone");
			if (g == null || !"2".equals(String.valueOf(g.get("status"))) || r.get("msg").trim().isEmpty()
					|| !(me.equals(g.get("phone")) && other.equals(g.get("carryphone"))
							|| me.equals(g.get("carryphone")) && other.equals(g.get("phone"))))
				return result(1, "");
			synchronized (b.table("comments")) {
				int n = 0;
				for (Map<String, Object> c : b.find("comments", "infoid", g.get("infoid")))
					if (me.equals(c.get("phone")))
						n++;
				if (n >= 3)
					return result(-1, "");
				b.table("comments").add(row("infoid", g.get("infoid"), "phone", me, "commentphone", other,
						"type", r.num("type") == 1 ? 1 : 0, "efficiency", r.num("efficiency"), "quality", r.num("quality"),
						"attitude", r.num("attitude"), "msg", r.get("msg").trim(), "msgtime", Backend.now()));
			}
			Map<String, Object> rated = b.user(other);
			if (rated != null)
				synchronized (rated) {
					String k = r.num("type") == 1 ? "praise_amount" : "bad_amount";
					rated.put(k, count(rated, k) + 1);
				}
			return result(0, "");
		});
	}

	/** A new open goods row of user u with every key of GoodsRoutes. */
	public static Map<String, Object> goods(Backend b, Map<String, Object> u, Object type, int price) {
		return row("infoid", b.nextId(), "phone", u.get("phone"), "username", name(u), "headurl", u.get("headUrl"),
				"goodsname", "", "goodstypeid", type, "amount", "", "unit", "", "cartype", "", "begincounty", "",
				"begintown", "", "begin_address", "", "begin_lat", 0.0, "begin_lng", 0.0, "endcounty", "", "endtown", "",
				"end_address", "", "end_lat", 0.0, "end_lng", 0.0, "remark", "", "price", Math.max(price, 0), "mileage", "-1",
				"recvgoodsname", "", "recvgoodsphone", "", "audiourl", "", "imgurl", "", "releasetime", Backend.now(),
				"status", 1, "carryphone", "", "carryname", "", "suretime", "", "cr_value", u.get("cr_value"));
	}

	static String name(Map<String, Object> u) {
		String n = String.valueOf(u.get("name"));
		return n.isEmpty() || "null".equals(n) ? String.valueOf(u.get("phone")) : n;
	}

	static Map<String, Object> one(Backend b, String infoid) {
		List<Map<String, Object>> l = b.find("goods", "infoid", infoid.trim());
		return l.isEmpty() ? null : l.get(0);
	}

	static int count(Map<String, Object> u, String key) {
		return u == null || !(u.get(key) instanceof Number) ? 0 : ((Number) u.get(key)).intValue();
	}

	/** Goods whose key equals phone with the status, newest first, PAGE rows after the cursor infoid. */
	static Map<String, Object> page(Backend b, Backend.Req r, String key, int status, boolean carried) {
		if (b.user(r.get("phone")) == null)
			return result(5, "");
		long cursor = r.num("infoid");
		List<Map<String, Object>> all = b.find("goods", key, r.get("phone")), out = new ArrayList<Map<String, Object>>();
		all.sort((x, y) -> Long.compare(((Number) y.get("infoid")).longValue(), ((Number) x.get("infoid")).longValue()));
		for (Map<String, Object> g : all) {
			long id = ((Number) g.get("infoid")).longValue();
			if (out.size() >= PAGE || !String.valueOf(status).equals(String.valueOf(g.get("status"))) || cursor > 0 && id >= cursor)
				continue;
			Map<String, Object> o = row("infoid", String.valueOf(id), "flag", status);
			for (String k : new String[] { "begin_address", "carryphone", "carryname", "suretime", "mileage", "end_address",
					"goodstypeid", "releasetime", "remark", "price", "begin_lng", "begin_lat", "end_lng", "end_lat",
					"recvgoodsphone", "imgurl", "audiourl" })
				o.put(k, g.get(k));
			o.put("distance", g.get("mileage"));
			if (carried) {
				o.put("username", g.get("username"));
				o.put("phone", g.get("phone"));
			}
			out.add(o);
		}
		return Backend.rows(out);
	}
}
