// Stand-in for the app's server: its state in memory (users, sessions, records, readings, orders...), seeded from seed.json.
package com.gc.app.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static final String SEED_FILE = "stubs/com/gc/app/stub/server/seed.json";

	/** 会话 */
	public static class Session {
		public String sid;
		public String accessToken;
		public String userID;
		public long lastAccess;
	}

	/** 上传的文件 */
	public static class StoredFile {
		public byte[] bytes;
		public String contentType;
	}

	final JsonObject seed;
	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, JsonObject> persons = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> readings = new ArrayList<JsonObject>();
	final Map<String, JsonElement> targets = new HashMap<String, JsonElement>();
	final List<JsonObject> medicals = new ArrayList<JsonObject>();
	final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	final Map<String, String> qiniuTokens = new HashMap<String, String>();
	final List<JsonObject> reminds = new ArrayList<JsonObject>();
	final List<JsonObject> messages = new ArrayList<JsonObject>();
	final List<JsonObject> orders = new ArrayList<JsonObject>();
	final List<JsonObject> coupons = new ArrayList<JsonObject>();
	final List<JsonObject> policies = new ArrayList<JsonObject>();
	final List<JsonObject> signups = new ArrayList<JsonObject>();
	final List<JsonObject> invites = new ArrayList<JsonObject>();
	final List<JsonObject> balanceChanges = new ArrayList<JsonObject>();
	final List<JsonObject> posts = new ArrayList<JsonObject>();
	final List<JsonObject> advices = new ArrayList<JsonObject>();
	final List<JsonObject> chats = new ArrayList<JsonObject>();
	/** 会话空闲超时(秒), 也作为 expires_in 下发 */
	public long sessionTimeout = 7200;
	private long seq = 100000;
	private final SecureRandom random = new SecureRandom();

	public Store(JsonObject seed) {
		this.seed = seed;
		for (JsonElement e : arr(seed, "users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			JsonArray pol = arr(u, "policies");
			JsonArray bal = arr(u, "balanceChanges");
			u.remove("policies");
			u.remove("balanceChanges");
			JsonObject user = createUser(u);
			for (JsonElement b : bal) {
				JsonObject change = b.getAsJsonObject().deepCopy();
				change.addProperty("BalanceLogID", nextId());
				change.addProperty("UserID", s(user, "UserID"));
				balanceChanges.add(change);
			}
			for (JsonElement p : pol) {
				JsonObject policy = p.getAsJsonObject().deepCopy();
				policy.addProperty("UserID", s(user, "UserID"));
				policies.add(policy);
			}
		}
	}

	public static Store load() {
		try {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			if (in == null)
				in = Files.newInputStream(Paths.get(System.getProperty("jsk.server.seed", SEED_FILE)));
			try {
				return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed data not readable", e);
		}
	}

	// ---------- users and sessions ----------

	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	String newSmsCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		return code;
	}

	/** 短信验证码: 服务器下发的码与用户输入的码都须等于该号码最近一次下发的码 */
	boolean checkSmsCode(String mobile, String fromServ, String typed) {
		String code = smsCodes.get(mobile);
		if (fromServ != null && fromServ.startsWith("0|"))
			fromServ = fromServ.substring(2);
		return code != null && code.equals(typed) && (fromServ == null || fromServ.length() == 0 || code.equals(fromServ));
	}

	/** 新用户及其本人档案, 并把种子消息放入其消息箱 */
	JsonObject createUser(JsonObject fields) {
		JsonObject u = fields;
		String userID = nextId();
		u.addProperty("UserID", userID);
		if (!u.has("loginName"))
			u.addProperty("loginName", s(u, "Mobile"));
		if (!u.has("NickName"))
			u.addProperty("NickName", s(u, "Mobile").length() > 0 ? s(u, "Mobile") : "用户" + userID);
		if (!u.has("CurrPoints"))
			u.addProperty("CurrPoints", "0");
		u.addProperty("Balance", u.has("Balance") ? u.get("Balance").getAsDouble() : 0d);
		JsonObject p = new JsonObject();
		p.addProperty("PName", s(u, "NickName"));
		p.addProperty("NickName", s(u, "NickName"));
		p.addProperty("PSex", s(u, "PSex"));
		p.addProperty("PBirthDay", s(u, "PBrithDay"));
		p.addProperty("PIDCard", s(u, "PIDCard"));
		p.addProperty("RelationType", "0"); // 本人档案 (GalleryArchiveAdapter 据 "0" 不显示删除)
		JsonObject person = addPerson(userID, p);
		u.addProperty("PID", s(person, "PID"));
		users.put(userID, u);
		for (JsonElement m : arr(seed, "messages")) {
			JsonObject msg = m.getAsJsonObject().deepCopy();
			msg.addProperty("MsgID", nextId());
			msg.addProperty("UserID", userID);
			msg.addProperty("IsRead", "F");
			msg.addProperty("CreateDate", now());
			msg.addProperty("TS", String.valueOf(System.currentTimeMillis()));
			messages.add(msg);
		}
		return u;
	}

	JsonObject addPerson(String userID, JsonObject p) {
		p.addProperty("PID", nextId());
		p.addProperty("PatientID", nextId());
		p.addProperty("UserID", userID);
		p.addProperty("CreateDate", now());
		if (!p.has("Hight"))
			p.addProperty("Hight", 0);
		if (!p.has("Weight"))
			p.addProperty("Weight", 0);
		persons.put(s(p, "PID"), p);
		return p;
	}

	JsonObject findUser(String key, String value) {
		if (value == null || value.length() == 0)
			return null;
		for (JsonObject u : users.values())
			if (value.equals(s(u, key)))
				return u;
		return null;
	}

	Session newSession(JsonObject user) {
		Session s = new Session();
		s.sid = randomHex(16);
		s.accessToken = randomHex(16);
		s.userID = s(user, "UserID");
		s.lastAccess = System.currentTimeMillis();
		sessions.put(s.sid, s);
		return s;
	}

	void endSessionsOf(String userID) {
		sessions.values().removeIf(x -> x.userID.equals(userID));
	}

	boolean hasSession(String userID) {
		long limit = System.currentTimeMillis() - sessionTimeout * 1000;
		for (Session x : sessions.values())
			if (x.userID.equals(userID) && x.lastAccess >= limit)
				return true;
		return false;
	}

	/** 有效会话, 同时刷新访问时间; 超时的会话被移除 */
	public synchronized Session getSession(String sid) {
		if (sid == null)
			return null;
		Session x = sessions.get(sid);
		if (x == null)
			return null;
		if (System.currentTimeMillis() - x.lastAccess > sessionTimeout * 1000) {
			sessions.remove(sid);
			return null;
		}
		x.lastAccess = System.currentTimeMillis();
		return x;
	}

	/** 客户端 UserInfo: 用户资料加上会话 */
	JsonObject userInfo(JsonObject u, Session x) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "UserID", "PID", "loginName", "Mobile", "NickName", "Photo", "PSex", "PBrithDay", "PIDCard",
				"Height", "HealthCard", "EMail", "CurrPoints", "Platform", "OpenID" })
			if (u.has(k))
				o.add(k, u.get(k));
		o.addProperty("CurrMoney", String.format("%.2f", u.get("Balance").getAsDouble()));
		if (x != null) {
			o.addProperty("sid", x.sid);
			o.addProperty("access_token", x.accessToken);
			o.addProperty("expires_in", sessionTimeout);
		}
		o.addProperty("time", System.currentTimeMillis());
		return o;
	}

	/** 发布新的安装包版本: misc/checkVersion 随后答出它, 下载地址给出这个包 */
	public synchronized void publishApp(String version, String remark) {
		JsonObject app = seed.getAsJsonObject("app");
		app.addProperty("version", version);
		app.addProperty("remark", remark);
		app.addProperty("releaseTime", String.valueOf(System.currentTimeMillis() / 1000));
		app.getAsJsonObject("files").addProperty("AndroidManifest.txt", "com.gc.app.jsk " + version);
	}

	// ---------- files ----------

	String putFile(String key, byte[] bytes, String contentType) {
		StoredFile f = new StoredFile();
		f.bytes = bytes;
		f.contentType = contentType;
		if (key == null || key.length() == 0)
			key = nextId();
		files.put(key, f);
		return key;
	}

	// ---------- chat history, shared with the IM stand-in ----------

	/** IM 聊天记录: 由 IM 服务替身转发消息时调用, ofChatHistory 读出 */
	public synchronized void recordChat(String fromUserID, String toUserID, String body, Map<String, String> props) {
		JsonObject c = new JsonObject();
		c.addProperty("from", fromUserID);
		c.addProperty("to", toUserID);
		c.addProperty("MessageBody", body);
		c.addProperty("CreationDate", System.currentTimeMillis());
		if (props != null)
			for (Map.Entry<String, String> e : props.entrySet())
				c.addProperty(e.getKey(), e.getValue());
		chats.add(c);
	}

	// ---------- JSON helpers ----------

	static String s(JsonObject o, String k) {
		if (o == null)
			return "";
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull())
			return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k, int def) {
		try {
			String v = s(o, k);
			return v.length() == 0 ? def : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double d(JsonObject o, String k, double def) {
		try {
			String v = s(o, k);
			return v.length() == 0 ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return toArray(e);
	}

	/** 数组, 或以字符串形式传来的数组/对象 */
	static JsonArray toArray(JsonElement e) {
		if (e == null || e.isJsonNull())
			return new JsonArray();
		if (e.isJsonPrimitive()) {
			String t = e.getAsString().trim();
			if (t.length() == 0)
				return new JsonArray();
			e = JsonParser.parseString(t);
		}
		if (e.isJsonObject()) {
			JsonArray a = new JsonArray();
			a.add(e);
			return a;
		}
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static JsonObject obj(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull())
			return new JsonObject();
		if (e.isJsonPrimitive()) {
			String t = e.getAsString().trim();
			return t.length() == 0 ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
		}
		return e.getAsJsonObject();
	}

	static JsonArray list(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items)
			a.add(o);
		return a;
	}

	static JsonElement val(String v) {
		return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v);
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
