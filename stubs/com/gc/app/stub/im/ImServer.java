// Stand-in for the IM server (XMPP for the app's Smack 3.2.1 client) on loopback: plain stream without TLS, non-SASL jabber:iq:auth with the app's signed password checked against the server stand-in's sessions, roster/disco answers, message routing with offline storage and chat history.
package com.gc.app.stub.im;

import com.gc.app.jsk.util.MD5Util;
import com.gc.app.stub.server.AppServer;
import com.gc.app.stub.server.Store;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 启动: java -cp ... com.gc.app.stub.im.ImServer [HTTP端口 [IM地址 [医生号:密码 ...]]]: 应用服务器替身在 HTTP 端口上, IM 在 IM地址:5222 上
 * (应用把端口写死为 5222, 只能由 -Djsk.im.host 改地址; 5222 被占时用另一个回环地址, 如 127.0.0.2).
 * 用户以 UserID 与签名密码 "(sig)"+sid+"|"+ts+"|"+签名 登录; 医生等其他账号由 addAccount 给出明文密码.
 */
public class ImServer {

	/** XMPPConnectionManager 写死的端口 */
	public static final int PORT = 5222;
	static final String NS_PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
	/** 消息属性 -> ofChatHistory 的 Prop01..Prop04 */
	static final String[] PROPS = { "Type", "OrderNo", "ts", "VoiceDuration" };

	private final ServerSocket server;
	private final Store store;
	private final String domain;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, List<Conn>> online = new HashMap<String, List<Conn>>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private final Map<String, List<Node>> offline = new HashMap<String, List<Node>>();

	private ImServer(Store store, String host, int port) throws IOException {
		InetAddress addr = InetAddress.getByName(host);
		if (!addr.isLoopbackAddress())
			throw new IllegalArgumentException("loopback only: " + host);
		this.store = store;
		this.domain = host;
		server = new ServerSocket();
		server.bind(new InetSocketAddress(addr, port));
		Thread t = new Thread(this::accept, "jsk-im");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 在回环地址 host 上启动, 共用 store 的会话; port 为 0 时取空闲端口. 端口为 5222 时把应用的 IM 主机 (jsk.im.host) 指向这里, 须在 AppServer.start 之后调用
	 */
	public static ImServer start(Store store, String host, int port) throws IOException {
		ImServer s = new ImServer(store, host, port);
		if (s.getPort() == PORT)
			System.setProperty("jsk.im.host", host);
		return s;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** JID 的域名 (流头的 from), 即所在地址 */
	public String getDomain() {
		return domain;
	}

	/** 不走会话签名的账号 (医生等), 明文密码 */
	public synchronized void addAccount(String user, String password) {
		accounts.put(user, password);
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Conn c : new ArrayList<Conn>(conns))
				c.close();
		}
	}

	public static void main(String[] args) throws IOException {
		AppServer app = AppServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		ImServer im = start(app.getStore(), args.length > 1 ? args[1] : "127.0.0.1", PORT);
		for (int i = 2; i < args.length; i++)
			im.addAccount(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		System.out.println("JSK server stand-in on http://127.0.0.1:" + app.getPort() + ", IM on " + im.getDomain() + ":" + PORT
				+ " (run the app with -Djsk.im.host=" + im.getDomain() + ", log in as name/127.0.0.1:" + app.getPort() + ")");
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.add(c);
				}
				Thread t = new Thread(c, "jsk-im-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// ---------- auth ----------

	/** 医生等账号比对明文; 用户的签名密码 "(sig)"+sid+"|"+ts+"|"+MD5Util.getSignature({sid,ts,access_token}) 须对应该用户的有效会话 */
	boolean checkPassword(String user, String password) {
		synchronized (this) {
			if (accounts.containsKey(user))
				return accounts.get(user).equals(password);
		}
		if (user == null || password == null || !password.startsWith("(sig)"))
			return false;
		String[] p = password.substring(5).split("\\|", -1);
		if (p.length != 3)
			return false;
		Store.Session x = store.getSession(p[0]);
		if (x == null || !user.equals(x.userID))
			return false;
		try {
			return MD5Util.getSignature(new String[] { p[0], p[1], x.accessToken }, null).equals(p[2]);
		} catch (Exception e) {
			return false;
		}
	}

	// ---------- routing ----------

	static String local(String jid) {
		if (jid == null)
			return "";
		int at = jid.indexOf('@');
		if (at >= 0)
			return jid.substring(0, at);
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(0, slash) : jid;
	}

	/** 消息: 记入聊天记录 (有正文时), 送给在线的接收者, 否则存为离线消息 */
	void route(Conn from, Node msg) {
		String to = local(msg.attrs.get("to"));
		if (to.length() == 0 || to.equals(domain))
			return;
		msg.attrs.put("from", from.jid());
		if (!msg.attrs.get("to").contains("@"))
			msg.attrs.put("to", to + "@" + domain);
		String body = msg.childText("body");
		if (body != null && body.length() > 0)
			store.recordChat(from.user, to, body, props(msg));
		Conn target;
		synchronized (this) {
			target = find(to, msg.attrs.get("to"));
			if (target == null && msg.name.equals("message")) {
				List<Node> q = offline.get(to);
				if (q == null)
					offline.put(to, q = new ArrayList<Node>());
				q.add(msg);
			}
		}
		if (target != null)
			target.send(msg.toXML());
	}

	/** 该用户的连接: JID 带资源时取同资源的, 否则取最近登录的 */
	private Conn find(String user, String jid) {
		List<Conn> l = online.get(user);
		if (l == null || l.isEmpty())
			return null;
		for (Conn c : l)
			if (c.jid().equals(jid))
				return c;
		// With no matching resource, the connection that logged in most recently takes the stanza;
		// presence priority, which XMPP uses to choose among a user's resources, plays no part
		// here.
		return l.get(l.size() - 1);
	}

	static Map<String, String> props(Node msg) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		Node props = msg.child("properties");
		if (props == null || !NS_PROPS.equals(props.ns))
			return out;
		for (Object o : props.children)
			if (o instanceof Node) {
				String name = ((Node) o).childText("name");
				for (int i = 0; i < PROPS.length; i++)
					if (PROPS[i].equals(name))
						out.put("Prop0" + (i + 1), ((Node) o).childText("value"));
			}
		return out;
	}

	// ---------- one client stream ----------

	class Conn implements Runnable {

		private final Socket socket;
		private Writer out;
		private final String streamId = UUID.randomUUID().toString().substring(0, 8);
		String user;
		String resource;

		Conn(Socket socket) {
			this.socket = socket;
		}

		String jid() {
			return user + "@" + domain + "/" + resource;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
					if (e == XmlPullParser.START_TAG && p.getDepth() == 1)
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
								+ streamId + "' from='" + domain + "' version='1.0'><stream:features><auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
					else if (e == XmlPullParser.START_TAG)
						handle(Node.read(p));
					else if (e == XmlPullParser.END_TAG && p.getDepth() == 1) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// 连接断开或流出错: 结束这个连接
			} finally {
				close();
			}
		}

		void send(String xml) {
			try {
				synchronized (this) {
					out.write(xml);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (ImServer.this) {
				List<Conn> l = online.get(user);
				if (l != null)
					l.remove(this);
				conns.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		private void handle(Node n) {
			if (n.name.equals("iq"))
				iq(n);
			else if (user == null)
				return;
			else if (n.name.equals("message"))
				route(this, n);
			else if (n.name.equals("presence"))
				presence(n);
		}

		private void presence(Node n) {
			String type = n.attrs.get("type");
			if (n.attrs.get("to") != null) {
				route(this, n);
			} else if (type == null) {
				List<Node> q;
				synchronized (ImServer.this) {
					q = offline.remove(user);
				}
				if (q != null)
					for (Node m : q)
						send(m.toXML());
			}
		}

		private void iq(Node iq) {
			String type = iq.attrs.get("type");
			if ("result".equals(type) || "error".equals(type))
				return;
			Node q = iq.firstChild();
			String ns = q == null ? "" : q.ns;
			String to = iq.attrs.get("to");
			if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
				Node r = new Node("query", ns);
				r.add(new Node("username", ns)).text(q.childText("username") == null ? "" : q.childText("username"));
				r.add(new Node("password", ns));
				r.add(new Node("resource", ns));
				send(reply(iq, "result", r));
			} else if ("jabber:iq:auth".equals(ns)) {
				String u = q.childText("username");
				if (user == null && checkPassword(u, q.childText("password"))) {
					user = u;
					resource = q.childText("resource") == null || q.childText("resource").length() == 0 ? "Smack" : q.childText("resource");
					synchronized (ImServer.this) {
						List<Conn> l = online.get(user);
						if (l == null)
							online.put(user, l = new ArrayList<Conn>());
						l.add(this);
					}
					send(reply(iq, "result", null));
				} else
					send(error(iq, "401", "auth", "not-authorized"));
			} else if (user == null) {
				send(error(iq, "401", "auth", "not-authorized"));
			} else if (to != null && to.contains("@")) {
				send(error(iq, "503", "cancel", "service-unavailable"));
			} else if ("jabber:iq:roster".equals(ns)) {
				// A roster get is answered with an empty roster, and a roster set is acknowledged
				// without storing anything; an XMPP server returns and keeps the user's contact
				// list.
				send(reply(iq, "result", "get".equals(type) ? new Node("query", ns) : null));
			} else if ("http://jabber.org/protocol/disco#info".equals(ns)) {
				Node r = new Node("query", ns);
				r.add(new Node("identity", ns)).attr("category", "server").attr("type", "im").attr("name", "JSK IM");
				for (String f : new String[] { ns, "http://jabber.org/protocol/disco#items", "jabber:iq:auth", "jabber:iq:roster", "msgoffline" })
					r.add(new Node("feature", ns)).attr("var", f);
				send(reply(iq, "result", r));
			} else if ("http://jabber.org/protocol/disco#items".equals(ns)) {
				send(reply(iq, "result", new Node("query", ns)));
			} else {
				send(error(iq, "501", "cancel", "feature-not-implemented"));
			}
		}

		private String reply(Node iq, String type, Node child) {
			Node r = new Node("iq", "jabber:client").attr("type", type).attr("id", iq.attrs.get("id")).attr("from", domain)
					.attr("to", user == null ? null : jid());
			if (child != null)
				r.add(child);
			return r.toXML();
		}

		private String error(Node iq, String code, String type, String condition) {
			Node e = new Node("error", "jabber:client").attr("code", code).attr("type", type);
			e.add(new Node(condition, "urn:ietf:params:xml:ns:xmpp-stanzas"));
			Node r = new Node("iq", "jabber:client").attr("type", "error").attr("id", iq.attrs.get("id")).attr("from", domain);
			r.add(e);
			return r.toXML();
		}
	}
}
