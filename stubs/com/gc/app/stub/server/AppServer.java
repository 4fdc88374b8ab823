// Stand-in for the app's server on loopback: service.c, file download, H5 pages, update and H5 bundle downloads, payment notify and the Qiniu upload/CDN.
package com.gc.app.stub.server;

import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.jsk.util.MD5Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;

/**
 * 启动: java -cp ... com.gc.app.stub.server.AppServer PORT; 客户端以账号 name/127.0.0.1:PORT 登录即连到这里
 */
public class AppServer {

	static final String SERVICE = "/app_interface/apps/jsk/service.c";
	static final String FILES = "/app_interface/files/";
	static final String H5 = "/healthcloud";

	private final HttpServer http;
	private final Store store;
	private final Service service;
	private final DESedeEncryptor cryptor;

	private AppServer(int port, Store store) throws IOException {
		this.store = store;
		this.service = new Service(store);
		this.cryptor = ownCryptor();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "jsk-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::exchange);
		http.start();
	}

	/**
	 * 在本机回环地址上启动; port 为 0 时取一个空闲端口. 同一进程中的应用由此把 RequestURL 的七牛上传/下载和 IM 主机指向这个服务器
	 */
	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer(port, Store.load());
		System.setProperty("jsk.qiniu.upload", "http://127.0.0.1:" + s.getPort());
		System.setProperty("jsk.qiniu.download", "http://127.0.0.1:" + s.getPort());
		System.setProperty("jsk.im.host", "127.0.0.1");
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("JSK server stand-in on http://127.0.0.1:" + s.getPort() + " (log in as name/127.0.0.1:" + s.getPort() + ")");
	}

	/**
	 * 与应用相同的主密钥, 但有自己的 Cipher: 应用在同一进程中共用 getInstance() 的 Cipher, 两边并发使用会互相破坏
	 */
	private static DESedeEncryptor ownCryptor() {
		try {
			java.lang.reflect.Field f = DESedeEncryptor.class.getDeclaredField("key");
			f.setAccessible(true);
			return new DESedeEncryptor((SecretKey) f.get(DESedeEncryptor.getInstance()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------- HTTP ----------

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = params(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.endsWith("/apps/jsk/service.c"))
				serviceC(ex, query, body);
			else if (path.endsWith("/notify_url.jsp"))
				payNotify(ex, query, body);
			else if (path.startsWith(FILES))
				download(ex, path.substring(FILES.length()));
			else if (path.startsWith(H5 + "/"))
				page(ex, path.substring(H5.length()), query);
			else if (ex.getRequestMethod().equals("POST"))
				qiniuUpload(ex, body);
			else
				qiniuFile(ex, URLDecoder.decode(path.substring(1), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			ex.close();
		}
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			int p = kv.indexOf('=');
			try {
				if (p > 0)
					m.put(URLDecoder.decode(kv.substring(0, p), "UTF-8"), URLDecoder.decode(kv.substring(p + 1), "UTF-8"));
			} catch (Exception e) {
			}
		}
		return m;
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes, String cookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null)
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
		}
	}

	static String sid(HttpExchange ex) {
		String sid = ex.getRequestHeaders().getFirst("sid");
		if (sid != null && sid.length() > 0)
			return sid;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";"))
				if (c.trim().startsWith("JSESSIONID="))
					return c.trim().substring("JSESSIONID=".length());
		return null;
	}

	static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	// ---------- service.c ----------

	private void serviceC(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
		String state = query.get("state");
		String sid = sid(ex);
		if ("downloadFile".equals(state)) {
			Store.StoredFile f;
			synchronized (store) {
				f = store.files.get(query.get("fileID"));
			}
			if (f == null)
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8), null);
			else
				send(ex, 200, f.contentType, f.bytes, null);
			return;
		}
		if ("logout".equals(state)) {
			service.logout(sid);
			send(ex, 200, "application/json;charset=UTF-8", Req.ok(null).toString().getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		// msg: 表单字段或纯文本正文 "msg=...", 登录时在查询串中
		String text = new String(body, StandardCharsets.UTF_8);
		String msg = text.startsWith("msg=") || text.contains("&msg=") ? params(text).get("msg") : text.length() > 0 ? text : query.get("msg");
		if (msg == null || msg.length() == 0) {
			reply(ex, Req.fail(-1, "缺少 msg"), false, null);
			return;
		}
		String plain;
		synchronized (cryptor) {
			plain = cryptor.decrypt(msg);
		}
		boolean encrypted = !plain.equals(msg);
		JsonObject m;
		try {
			m = JsonParser.parseString(plain).getAsJsonObject();
		} catch (Exception e) {
			m = null;
		}
		if (body.length == 0 && (m == null || !m.has("msgType"))) {
			JsonObject o = service.login(plain);
			reply(ex, o, encrypted, o.has("sid") ? o.get("sid").getAsString() : null);
			return;
		}
		if (m == null) {
			reply(ex, Req.fail(-1, "请求格式错误"), encrypted, null);
			return;
		}
		if (query.containsKey("sign") && !signOk(sid, query, msg)) {
			reply(ex, Req.fail(2, "签名错误，请重新登录"), encrypted, null);
			return;
		}
		reply(ex, service.handle(m, sid, base(ex)), encrypted, null);
	}

	/** ts/sign: MD5Util.getSignature({sid, ts, access_token}, "msg=" + URLEncoder(密文)) */
	private boolean signOk(String sid, Map<String, String> query, String msg) throws Exception {
		Store.Session x = store.getSession(sid);
		if (x == null)
			return true; // 无会话: 由各请求自己回答 ret 2
		byte[] data = ("msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes(StandardCharsets.UTF_8);
		return MD5Util.getSignature(new String[] { sid, query.get("ts"), x.accessToken }, data).equals(query.get("sign"));
	}

	private void reply(HttpExchange ex, JsonObject o, boolean encrypt, String cookie) throws Exception {
		String s = o.toString();
		if (encrypt)
			synchronized (cryptor) {
				s = cryptor.encrypt(s);
			}
		send(ex, 200, encrypt ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8), cookie);
	}

	// ---------- payment notify ----------

	private void payNotify(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
		Map<String, String> p = new HashMap<String, String>(query);
		p.putAll(params(new String(body, StandardCharsets.UTF_8)));
		String status = p.containsKey("trade_status") ? p.get("trade_status") : "TRADE_SUCCESS";
		boolean ok = false;
		if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED"))
			synchronized (store) {
				ok = service.consult.paid(p.getOrDefault("out_trade_no", ""), p.getOrDefault("total_fee", ""));
			}
		send(ex, 200, "text/plain", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8), null);
	}

	// ---------- downloads: H5 bundle and update package ----------

	private void download(HttpExchange ex, String name) throws IOException {
		JsonObject html = Store.obj(store.seed, "html");
		JsonObject app = Store.obj(store.seed, "app");
		byte[] bytes = null;
		if (name.equals("html-" + Store.s(html, "version") + ".zip")) // 包中页面的 {H5} 为本服务器的 H5 地址
			bytes = zip(JsonParser.parseString(Store.obj(html, "files").toString().replace("{H5}", base(ex) + H5)).getAsJsonObject());
		else if (Store.s(app, "version").length() > 0 && name.equals("jsk-" + Store.s(app, "version") + ".apk"))
			bytes = apk(app);
		if (bytes == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		else
			send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip", bytes, null);
	}

	/** 把 {路径: 文本} 打成 zip; 条目时间固定, 同样的内容得到同样的字节 (MD5 不变) */
	static byte[] zip(JsonObject files) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			for (Map.Entry<String, JsonElement> e : files.entrySet()) {
				ZipEntry z = new ZipEntry(e.getKey());
				z.setTime(0);
				zos.putNextEntry(z);
				zos.write(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
			zos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] apk(JsonObject app) {
		return zip(Store.obj(app, "files"));
	}

	static String md5Hex(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------- H5 pages ----------

	private void page(HttpExchange ex, String path, Map<String, String> query) throws IOException {
		JsonObject pg = Store.obj(Store.obj(store.seed, "pages"), path);
		if (pg.size() == 0) {
			send(ex, 404, "text/html;charset=UTF-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		String title = Store.s(pg, "title");
		JsonObject types = Store.obj(pg, "types");
		if (query.containsKey("type") && types.has(query.get("type")))
			title = Store.s(types, query.get("type"));
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(esc(title)).append("</title></head><body><h1>")
				.append(esc(title)).append("</h1>");
		synchronized (store) {
			Store.Session x = store.getSession(query.get("sid"));
			if (x != null)
				sb.append("<p id=\"user\">").append(esc(Store.s(store.users.get(x.userID), "NickName"))).append("</p>");
			if (query.containsKey("doctorID")) {
				JsonObject d = service.consult.doctor(query.get("doctorID"));
				if (d != null)
					sb.append("<p id=\"doctor\">").append(esc(Store.s(d, "DoctorName"))).append(" ").append(esc(Store.s(d, "Title")))
							.append("</p><p>").append(esc(Store.s(d, "DoctorIntro"))).append("</p>");
			}
		}
		sb.append("<p>").append(esc(Store.s(pg, "body"))).append("</p></body></html>");
		send(ex, 200, "text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------- Qiniu upload and CDN ----------

	/** multipart: key, token, file -> {"key"}; 令牌须是 qiniuUpload 为该 key 发出的 */
	private void qiniuUpload(HttpExchange ex, byte[] body) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		int b = ct == null ? -1 : ct.indexOf("boundary=");
		if (b < 0) {
			send(ex, 400, "application/json", "{\"error\":\"not multipart\"}".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		byte[] file = null;
		String fileType = "application/octet-stream";
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			String content = part.substring(h + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!nm.find())
				continue;
			if (nm.group(1).equals("file")) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
				java.util.regex.Matcher t = java.util.regex.Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
				if (t.find())
					fileType = t.group(1);
			} else
				fields.put(nm.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		String key = fields.get("key");
		synchronized (store) {
			// Qiniu checks an upload token as a signed policy with its own scope and deadline.
			// This stub only looks the token up in qiniuTokens, so any token string that was
			// issued here is accepted, with no signature or expiry check.
			String allowed = store.qiniuTokens.get(fields.get("token"));
			if (allowed == null || file == null || (key != null && !key.equals(allowed))) {
				send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			key = store.putFile(allowed, file, fileType);
		}
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		// The hash here is the lowercase hex MD5 of the uploaded bytes. Qiniu returns its own
		// etag, a URL-safe Base64 digest, so this value will not match a hash from the real
		// service.
		o.addProperty("hash", md5Hex(file));
		send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/** CDN: /<key> 或 /<key>!q128 (图片样式) */
	private void qiniuFile(HttpExchange ex, String key) throws IOException {
		int p = key.indexOf('!');
		// Everything from the first '!' onward is cut off, and the stored bytes are sent back
		// unchanged. On Qiniu's CDN the text after the separator names an image style, such as a
		// thumbnail, that is applied before the image is served.
		if (p >= 0)
			key = key.substring(0, p);
		Store.StoredFile f;
		synchronized (store) {
			f = store.files.get(key);
		}
		if (f == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		else
			send(ex, 200, f.contentType, f.bytes, null);
	}
}
