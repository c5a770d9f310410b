package com.cq.dddh.server;

import java.nio.charset.Charset;
import java.util.Map;

import static com.cq.dddh.server.Backend.row;

/**
 * The server side of the native library dddh (src/main/c/dddh): GET native/NAME?params, answered in
 * GBK as lines: the call's return code, then one line "srcUid type text" per message the library
 * hands to JNIUtils.ndkmsg. Messages sent with sendmsg wait in table "native_pending" {target,
 * src, type, text} until the target's library collects them with its heartbeat (active).
 */
public class NativeRoutes implements Routes {

	static final Charset GBK = Charset.forName("GBK");
	static final int RECV_MSG = 100, SEND_RESULT = 10100;

	@Override
	public void register(final Backend b) {
		b.on("native/regcode", r -> reply(UserRoutes.regcode(b, r.get("phone"))));
		b.on("native/reguser", r -> reply(UserRoutes.register(b, r.get("phone"), r.get("code"), null)));
		b.on("native/getpwd", r -> reply(UserRoutes.getpwd(b, r.get("phone"))));
		b.on("native/login", r -> {
			int code = UserRoutes.login(b, r.get("phone"), r.get("pwd"));
			return reply(code == -3 ? 202 : code == -2 ? 203 : code);
		});
		b.on("native/active", r -> {
			Map<String, Object> u = b.user(r.get("phone"));
			if (u == null)
				return reply(202);
			if (r.dbl("lat") != 0 || r.dbl("lng") != 0) {
				u.put("lat", r.dbl("lat"));
				u.put("lng", r.dbl("lng"));
			}
			u.put("activeTime", Backend.now());
			StringBuilder sb = new StringBuilder("0\n");
			for (Map<String, Object> m : b.take("native_pending", "target", u.get("phone")))
				sb.append(m.get("src")).append(' ').append(RECV_MSG).append(' ').append(m.get("text")).append('\n');
			return sb.toString().getBytes(GBK);
		});
		b.on("native/sendmsg", r -> {
			String src = r.get("src"), tar = r.get("tar");
			if (b.user(tar) == null)
				return (202 + "\n" + src + " " + SEND_RESULT + " {\"err\":202,\"msg\":\"未注册用户或者黑名单用户\"}\n").getBytes(GBK);
			String text = r.num("type") + "|" + clean(new String(r.bytes("durl"), GBK)) + "|" + clean(new String(r.bytes("msg"), GBK));
			b.table("native_pending").add(row("target", tar, "src", src, "type", (int) r.num("type"), "text", text, "time", Backend.now()));
			return ("0\n" + src + " " + SEND_RESULT + " {\"err\":0,\"msg\":\"发送成功\"}\n").getBytes(GBK);
		});
	}

	private static String clean(String s) {
		return s.replaceAll("[|\r\n]", " ");
	}

	private static byte[] reply(int code) {
		return (code + "\n").getBytes(GBK);
	}
}
