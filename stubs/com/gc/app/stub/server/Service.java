// Stand-in for the app's server: service.c routed on msgType/subMsgType; login, account, register and misc requests.
package com.gc.app.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Service {

	final Store st;
	final HealthApi health;
	final ConsultApi consult;
	final MineApi mine;

	Service(Store st) {
		this.st = st;
		this.health = new HealthApi(st);
		this.consult = new ConsultApi(st);
		this.mine = new MineApi(st);
	}

	/** 已解密的请求; sid 为请求头或 JSESSIONID 所带的会话 */
	JsonObject handle(JsonObject m, String sid, String base) {
		synchronized (st) {
			Store.Session x = st.getSession(sid);
			JsonObject user = x == null ? null : st.users.get(x.userID);
			Req r = new Req(m, x, user, base);
			String t = r.str("msgType");
			String sub = r.str("subMsgType");
			if (t.equals("register"))
				return register(r, sub);
			if (t.equals("misc"))
				return misc(r);
			if (user == null)
				return Req.fail(2, "登录已失效，请重新登录");
			switch (t) {
			case "checkLoginStatus":
				return Req.ok(st.userInfo(user, x));
			case "":
				return sub.equals("get") ? Req.ok(new JsonArray()) : bindMobile(r, x);
			case "changePWD":
				if (r.str("newPassword2").length() == 0)
					return Req.fail(0, "请输入新密码");
				user.addProperty("Password", r.str("newPassword2"));
				return Req.ok(null);
			case "personinfo": {
				JsonObject o = Req.ok(null);
				o.addProperty("healthCard", Store.s(user, "HealthCard"));
				o.addProperty("pIDCard", Store.s(user, "PIDCard"));
				o.addProperty("cardPWD", Store.s(user, "cardPWD"));
				return o;
			}
			case "headImageUpload":
				return health.upload(r);
			case "qiniuUpload": {
				String token = st.randomHex(20);
				st.qiniuTokens.put(token, r.str("objKey"));
				JsonObject d = new JsonObject();
				d.addProperty("token", token);
				d.addProperty("objKey", r.str("objKey"));
				return Req.ok(d);
			}
			case "getAdvertise": {
				JsonObject d = new JsonObject();
				JsonObject ads = Store.obj(st.seed, "ads");
				if (ads.has(r.str("id")))
					d.add("adBody", ads.get(r.str("id")));
				return Req.ok(d);
			}
			case "jpushSet": {
				JsonArray items = new JsonArray();
				for (JsonElement e : Store.arr(st.seed, "jpushTags")) {
					JsonObject tag = new JsonObject();
					tag.addProperty("userID", r.userID());
					tag.addProperty("tagCode", e.getAsString());
					tag.addProperty("TS", String.valueOf(System.currentTimeMillis()));
					items.add(tag);
				}
				JsonObject o = Req.ok(null);
				o.add("items", items);
				return o;
			}
			}
			JsonObject o = health.handle(r, t, sub);
			if (o == null)
				o = consult.handle(r, t, sub);
			if (o == null)
				o = mine.handle(r, t, sub);
			return o != null ? o : Req.fail(-1, "未知的请求: " + t + "/" + sub);
		}
	}

	// ---------- login / logout ----------

	/** GET ?msg= 的登录, 明文为宽松 JSON */
	JsonObject login(String text) {
		JsonObject m = parseLenient(text);
		synchronized (st) {
			String cmd = Store.s(m, "sub_command");
			JsonObject u;
			boolean isNew = false;
			if (cmd.equals("loginBySms")) {
				String mobile = Store.s(m, "mobile");
				if (!st.checkSmsCode(mobile, Store.s(m, "mobileCodesFromServ"), Store.s(m, "mobileMessageClient")))
					return Req.fail(0, "验证码错误");
				u = st.findUser("Mobile", mobile);
				if (u == null) {
					JsonObject f = new JsonObject();
					f.addProperty("Mobile", mobile);
					u = st.createUser(f);
					isNew = true;
				}
			} else if (cmd.equals("loginByPlatform")) {
				u = null;
				for (JsonObject x : st.users.values())
					if (Store.s(x, "Platform").equals(Store.s(m, "platform")) && Store.s(x, "OpenID").equals(Store.s(m, "openid")))
						u = x;
				if (Store.s(m, "openid").length() == 0)
					return Req.fail(0, "授权失败");
				if (u == null) {
					JsonObject f = new JsonObject();
					f.addProperty("Platform", Store.s(m, "platform"));
					f.addProperty("OpenID", Store.s(m, "openid"));
					f.addProperty("NickName", Store.s(m, "nickname"));
					f.addProperty("loginName", Store.s(m, "openid"));
					u = st.createUser(f);
					isNew = true;
				}
			} else {
				String name = Store.s(m, "LoginName");
				u = st.findUser("loginName", name);
				if (u == null)
					u = st.findUser("Mobile", name);
				if (u == null || Store.s(u, "Password").length() == 0 || !Store.s(u, "Password").equals(Store.s(m, "Password")))
					return Req.fail(0, "用户名或密码错误");
			}
			String userID = Store.s(u, "UserID");
			if (st.hasSession(userID)) {
				if (Store.i(m, "kickoffLogins", 0) != 1)
					return Req.fail(-5, "账号已在别处登录");
				st.endSessionsOf(userID);
			}
			JsonObject o = st.userInfo(u, st.newSession(u));
			o.addProperty("isNew", isNew);
			o.addProperty("ret", 1);
			return o;
		}
	}

	void logout(String sid) {
		synchronized (st) {
			if (sid != null)
				st.sessions.remove(sid);
		}
	}

	static JsonObject parseLenient(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			JsonObject o = new JsonObject();
			Matcher mt = Pattern.compile("(\\w+)\\s*:\\s*(\"([^\"]*)\"|(\\d+))").matcher(text);
			while (mt.find())
				if (!o.has(mt.group(1)))
					o.addProperty(mt.group(1), mt.group(3) != null ? mt.group(3) : mt.group(4));
			return o;
		}
	}

	// ---------- register / account ----------

	JsonObject register(Req r, String sub) {
		String mobile = r.str("mobile");
		boolean codeOk = st.checkSmsCode(mobile, r.str("mobileCodesFromServ"), r.str("mobileMessageClient"));
		JsonObject u = st.findUser("Mobile", mobile);
		switch (sub) {
		case "certMobile":
		case "smsLoginCert":
		case "certMobile_v2.2.3.150203": {
			if (mobile.length() == 0)
				return Req.fail(0, "请输入手机号");
			boolean isNew = !"0".equals(r.str("isNew"));
			if (sub.equals("certMobile") || sub.startsWith("certMobile_")) {
				if (isNew && u != null)
					return Req.fail(3, "该手机号已注册");
				// 第三方登录后绑定手机(已登录且尚无手机号)也以 isNew 0 取码
				boolean binding = r.user != null && Store.s(r.user, "Mobile").length() == 0;
				if (!isNew && u == null && !binding)
					return Req.fail(0, "该手机号未注册");
			}
			String code = st.newSmsCode(mobile);
			JsonObject d = new JsonObject();
			d.addProperty("SMSCode", code);
			JsonObject o = Req.ok(d);
			o.addProperty("MobileMessageServ", code);
			return o;
		}
		case "certMobileMes":
			return codeOk ? Req.ok(null) : Req.fail(0, "验证码错误");
		case "":
			if (!codeOk)
				return Req.fail(0, "验证码错误");
			if (u != null)
				return Req.fail(3, "该手机号已注册");
			JsonObject f = new JsonObject();
			f.addProperty("Mobile", mobile);
			f.addProperty("Password", r.str("password"));
			st.createUser(f);
			return Req.ok(null);
		case "setPwd":
			if (!codeOk)
				return Req.fail(0, "验证码错误");
			if (u == null)
				return Req.fail(0, "该手机号未注册");
			u.addProperty("Password", r.str("password"));
			if (r.num("isNew", 0) == 1)
				mine.invited(r.str("inviteCode"), u);
			return Req.ok(null);
		case "resetPwd": {
			if (u == null || !st.checkSmsCode(mobile, null, r.str("smsCode")))
				return Req.fail(0, "验证码错误");
			u.addProperty("Password", r.str("newPassword"));
			JsonObject o = Req.ok(null);
			o.addProperty("userID", Store.s(u, "UserID"));
			return o;
		}
		case "checkcardByPass":
		case "ResumeCard": {
			if (r.user == null)
				return Req.fail(2, "登录已失效，请重新登录");
			if (sub.equals("checkcardByPass"))
				return r.str("userCard").equals(Store.s(r.user, "HealthCard")) && r.str("cardPWD").equals(Store.s(r.user, "cardPWD"))
						? Req.ok(null) : Req.fail(0, "卡号或密码错误");
			r.user.addProperty("HealthCard", r.str("userCard"));
			r.user.addProperty("cardPWD", r.str("cardPWD"));
			if (r.m.has("PIDCard"))
				r.user.addProperty("PIDCard", r.str("PIDCard"));
			return Req.ok(null);
		}
		}
		return Req.fail(-1, "未知的请求: register/" + sub);
	}

	/** 第三方登录后绑定手机 */
	JsonObject bindMobile(Req r, Store.Session x) {
		String mobile = r.str("mobile");
		if (!st.checkSmsCode(mobile, r.str("mobileCodesFromServ"), r.str("mobileMessageClient")))
			return Req.fail(0, "验证码错误");
		JsonObject other = st.findUser("Mobile", mobile);
		if (other != null && other != r.user)
			return Req.fail(3, "该手机号已绑定其他账号");
		r.user.addProperty("Mobile", mobile);
		JsonObject o = st.userInfo(r.user, x);
		o.addProperty("ret", 1);
		return o;
	}

	// ---------- misc ----------

	JsonObject misc(Req r) {
		JsonObject o = Req.ok(null);
		if (r.str("os").equals("html")) {
			JsonObject h = Store.obj(st.seed, "html");
			o.addProperty("version", Store.s(h, "version"));
			o.addProperty("download", r.base + AppServer.FILES + "html-" + Store.s(h, "version") + ".zip");
			return o;
		}
		JsonObject app = Store.obj(st.seed, "app");
		if (Store.s(app, "version").length() > 0) {
			byte[] apk = AppServer.apk(app);
			o.addProperty("version", Store.s(app, "version"));
			if (app.has("requiredVersion"))
				o.addProperty("requiredVersion", Store.s(app, "requiredVersion"));
			o.addProperty("download", "/files/jsk-" + Store.s(app, "version") + ".apk");
			o.addProperty("remark", Store.s(app, "remark"));
			o.addProperty("releaseTime", Store.s(app, "releaseTime"));
			o.addProperty("MD5", AppServer.md5Hex(apk));
		}
		return o;
	}
}
