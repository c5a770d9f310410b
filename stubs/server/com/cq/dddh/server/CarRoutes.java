package com.cq.dddh.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Cars, car source, maps and the tool chest: car types, nearby cars and owners (by the owners'
 * positions lat/lng that the heartbeat keeps on the user rows, activeTime as "uptime"), an owner's
 * cars, adding a car with its papers, the car photo and the annexes. Cars are rows of table "cars"
 * (see UserRoutes), here with phone, carid, car, cartype, loads, length, brand, color, remark,
 * xsz_flag, yyz_flag, bxd_flag (1 once staff have checked that paper), car_photo and annex
 * ("id|url,id|url"). Car types are rows of table "cartypes" {constname}.
 */
public class CarRoutes implements Routes {

	/** How far (metres) the nearby searches reach. */
	public static final double NEAR_METRES = 50000;
	static final String[] CAR_TYPES = { "车辆不限", "2轮摩托车", "3轮摩托车", "小汽车", "面包车", "小型货车", "中型货车", "大型货车" };

	@Override
	public void register(final Backend b) {
		for (String t : CAR_TYPES)
			b.table("cartypes").add(row("constname", t));

		b.on("usvr.fcgi-getCarType", r -> Backend.rows(new ArrayList<Map<String, Object>>(b.table("cartypes"))));

		b.on("usvr.fcgi-getNearCarInfo", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : nearUsers(b, r)) {
				for (Map<String, Object> c : b.find("cars", "phone", u.get("phone")))
					if (typeMatches(r.get("cartype"), c)) {
						Map<String, Object> m = row();
						m.putAll(c);
						m.putAll(row("uptime", u.get("activeTime"), "lat", u.get("lat"), "lng", u.get("lng"),
								"name", u.get("name"), "cr_value", u.get("cr_value")));
						out.add(m);
					}
			}
			Map<String, Object> res = Backend.rows(out);
			res.put("nextBeginId", 0);
			return res;
		});

		b.on("usvr.fcgi-getNearUser", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : nearUsers(b, r)) {
				Map<String, Object> car = null;
				for (Map<String, Object> c : b.find("cars", "phone", u.get("phone")))
					if (car == null && typeMatches(r.get("cartype"), c))
						car = c;
				if (car == null && !typeMatches(r.get("cartype"), row("cartype", "")))
					continue;
				out.add(row("carid", car == null ? "" : car.get("carid"), "cartype", car == null ? "" : car.get("cartype"),
						"phone", u.get("phone"), "uptime", u.get("activeTime"), "lat", u.get("lat"), "lng", u.get("lng")));
			}
			return Backend.rows(out);
		});

		b.on("usvr.fcgi-findCarInfoByPhone", r -> {
			Map<String, Object> owner = b.user(r.get("carphone"));
			if (owner == null)
				return result(202, "");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : b.find("cars", "phone", owner.get("phone"))) {
				Map<String, Object> m = row();
				m.putAll(c);
				m.put("name", owner.get("name"));
				out.add(m);
			}
			return Backend.rows(out);
		});

		b.on("Upload-addCar", r -> {
			if (b.user(r.get("phone")) == null)
				return result(202, "");
			if (r.files().isEmpty())
				return result(1, "");
			long carid = b.nextId();
			Map<String, Object> car = row("phone", r.get("phone").trim(), "carid", carid, "car", "", "cartype", "",
					"loads", 0, "length", 0, "brand", "", "color", "", "remark", "", "xsz_flag", 0, "yyz_flag", 0,
					"bxd_flag", 0, "car_photo", "", "annex", "");
			for (Backend.Upload f : r.files().values()) {
				if ("car_photo".equals(f.name))
					car.put("car_photo", b.saveFile("upload/car", f.data, ext(f.filename)));
				else
					addAnnex(b, car, f);
			}
			b.table("cars").add(car);
			return result(0, row("carid", carid));
		});

		b.on("Upload-updateCarPhoto", r -> {
			Map<String, Object> car = ownCar(b, r);
			if (car == null)
				return result(7, "");
			Backend.Upload f = r.file("car_photo");
			if (f == null)
				return result(1, "");
			car.put("car_photo", b.saveFile("upload/car", f.data, ext(f.filename)));
			return result(0, "");
		});

		b.on("Upload-annexCar", r -> {
			Map<String, Object> car = ownCar(b, r);
			if (car == null)
				return result(7, "");
			Backend.Upload f = r.file("annex");
			if (f == null)
				return result(1, "");
			synchronized (car) {
				if (r.num("annexid") > 0) {
					List<String> kept = new ArrayList<String>();
					for (String a : String.valueOf(car.get("annex")).split(","))
						if (!a.isEmpty() && !a.startsWith(r.num("annexid") + "|"))
							kept.add(a);
					car.put("annex", String.join(",", kept));
				}
				addAnnex(b, car, f);
			}
			return result(0, "");
		});
	}

	/** Users other than the caller with a position within NEAR_METRES of lat/lng, nearest first. */
	static List<Map<String, Object>> nearUsers(Backend b, Backend.Req r) {
		final double lat = r.dbl("lat"), lng = r.dbl("lng");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		synchronized (b.users) {
			for (Map<String, Object> u : b.users.values())
				if (u.get("lat") != null && !u.get("phone").equals(r.get("phone").trim())
						&& distance(lat, lng, u) <= NEAR_METRES)
					out.add(u);
		}
		out.sort(Comparator.comparingDouble(u -> distance(lat, lng, u)));
		return out;
	}

	/** Great-circle distance in metres from lat/lng to a user's position. */
	static double distance(double lat, double lng, Map<String, Object> u) {
		return Backend.metres(lat, lng, ((Number) u.get("lat")).doubleValue(), ((Number) u.get("lng")).doubleValue());
	}

	/** No filter ("" or 车辆不限) takes every car. */
	static boolean typeMatches(String type, Map<String, Object> car) {
		return type.trim().isEmpty() || CAR_TYPES[0].equals(type.trim()) || type.trim().equals(car.get("cartype"));
	}

	/** The car carid of the caller phone, or null. */
	static Map<String, Object> ownCar(Backend b, Backend.Req r) {
		for (Map<String, Object> c : b.find("cars", "carid", r.num("carid")))
			if (String.valueOf(c.get("phone")).equals(r.get("phone").trim()))
				return c;
		return null;
	}

	static void addAnnex(Backend b, Map<String, Object> car, Backend.Upload f) {
		String a = b.nextId() + "|" + b.saveFile("upload/annex", f.data, ext(f.filename)), old = String.valueOf(car.get("annex"));
		car.put("annex", old.isEmpty() ? a : old + "," + a);
	}

	static String ext(String filename) {
		int i = filename == null ? -1 : filename.lastIndexOf('.');
		return i < 0 ? ".jpg" : filename.substring(i);
	}
}
