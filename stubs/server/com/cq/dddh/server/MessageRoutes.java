package com.cq.dddh.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cq.dddh.server.Backend.result;
import static com.cq.dddh.server.Backend.row;

/**
 * Messages and the background: the unread messages HeartBeatServer (GET) and MessageServer (POST) poll at
 * usvr.fcgi-queryMyMessage. Messages are rows of table "messages" {msgid, recvphone, sendphone, name (the
 * sender's name), msg (the text; for types 4-7 the goods' infoid as text), msgtype (0 system, 4 sign request,
 * 5 signed, 6 refused, 7 goods carried away), infoId, msgtime, read}; a poll hands each unread message once.
 * The nearby goods the heartbeat pushes come from usvr.fcgi-getNearGoodsInfo (GoodsRoutes).
 */
public class MessageRoutes implements Routes {

	@Override
	public void register(final Backend b) {
		b.on("usvr.fcgi-queryMyMessage", r -> {
			if (b.user(r.get("phone")) == null)
				return result(5, "");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : b.find("messages", "recvphone", r.get("phone").trim()))
				synchronized (m) {
					if (Boolean.TRUE.equals(m.put("read", true)))
						continue;
					Map<String, Object> o = row();
					o.putAll(m);
					o.remove("read");
					out.add(o);
				}
			return Backend.rows(out);
		});
	}

	/** Leaves a message of type for phone to; from is a user's phone, or "" for the platform. */
	public static Map<String, Object> send(Backend b, String to, String from, int type, String msg, long infoId) {
		Map<String, Object> u = b.user(from);
		Object name = u == null ? "优搭速配" : u.get("name") == null || "".equals(u.get("name")) ? from : u.get("name");
		Map<String, Object> m = row("msgid", b.nextId(), "recvphone", to, "sendphone", from, "name", name, "msg", msg,
				"msgtype", type, "infoId", infoId, "msgtime", Backend.now(), "read", false);
		b.table("messages").add(m);
		return m;
	}
}
