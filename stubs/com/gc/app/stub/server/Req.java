// Stand-in for the app's server: one decrypted service.c request, its session and reply helpers.
package com.gc.app.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Req {

	final JsonObject m;
	final Store.Session session;
	final JsonObject user;
	/** http://host:port of this server, as the client reached it */
	final String base;

	Req(JsonObject m, Store.Session session, JsonObject user, String base) {
		this.m = m;
		this.session = session;
		this.user = user;
		this.base = base;
	}

	String str(String k) {
		return Store.s(m, k);
	}

	int num(String k, int def) {
		return Store.i(m, k, def);
	}

	String userID() {
		return Store.s(user, "UserID");
	}

	/** fields 条件 "K|V|K2|V2", 也可为 "K|in ('a','b')" */
	Map<String, List<String>> fields() {
		Map<String, List<String>> r = new HashMap<String, List<String>>();
		String f = str("fields");
		if (f.length() == 0)
			return r;
		String[] p = f.split("\\|");
		for (int i = 0; i + 1 < p.length; i += 2) {
			List<String> vals = new ArrayList<String>();
			String v = p[i + 1].trim();
			if (v.startsWith("in ") || v.startsWith("in(")) {
				for (String x : v.substring(2).replaceAll("[()\\s]", "").split(","))
					vals.add(x.replace("'", ""));
			} else
				vals.add(v);
			r.put(p[i].trim(), vals);
		}
		return r;
	}

	/** 满足 fields 条件的条目 */
	List<JsonObject> filter(List<JsonObject> items) {
		Map<String, List<String>> f = fields();
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : items) {
			boolean ok = true;
			for (Map.Entry<String, List<String>> e : f.entrySet())
				if (!e.getValue().contains(Store.s(o, e.getKey())))
					ok = false;
			if (ok)
				r.add(o);
		}
		return r;
	}

	/** 分页: pageNum/pageLimit 或 currentPage/pageCount, 页码从1开始 */
	JsonArray page(List<JsonObject> items) {
		int size = m.has("pageLimit") ? num("pageLimit", 20) : num("pageCount", 20);
		int no = m.has("pageNum") ? num("pageNum", 1) : num("currentPage", 1);
		if (size <= 0)
			size = 20;
		if (no <= 0)
			no = 1;
		JsonArray a = new JsonArray();
		for (int i = (no - 1) * size; i < items.size() && i < no * size; i++)
			a.add(items.get(i));
		return a;
	}

	static JsonObject ok(JsonElement data) {
		return reply(1, "成功", data);
	}

	static JsonObject ok200(JsonElement data) {
		return reply(200, "成功", data);
	}

	static JsonObject fail(int ret, String msg) {
		return reply(ret, msg, null);
	}

	static JsonObject reply(int ret, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("msg", msg);
		if (data != null)
			o.add("data", data);
		return o;
	}
}
