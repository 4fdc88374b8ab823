// Stand-in for the app's server: detection readings, targets, health records (archives), medical records and picture upload.
package com.gc.app.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HealthApi {

	static final String[] LEVELS = { "l_error", "l_warn", "normal", "h_warn", "h_error" };
	static final double NONE = -1000;
	/** 按 PID 读写的请求: 该 PID 须是本用户的档案 */
	static final Set<String> BY_PID = Set.of("detectionData", "detectionChart", "detectionSuggest", "deleteData", "targetInfo", "updateTarget");

	final Store st;

	HealthApi(Store st) {
		this.st = st;
	}

	JsonObject handle(Req r, String t, String sub) {
		if (BY_PID.contains(t) && !ownPerson(r, r.str("PID")))
			return Req.fail(-1, "无权访问该档案");
		switch (t) {
		case "testingDataAdd":
			return addReadings(r);
		case "detectionLatestData":
			return latest(r);
		case "detectionData":
			return detectionData(r);
		case "detectionChart":
			return chart(r);
		case "detectionSuggest":
			return suggest(r);
		case "deleteData": {
			boolean removed = st.readings.removeIf(x -> Store.s(x, "ResultID").equals(r.str("dataID")) && Store.s(x, "PID").equals(r.str("PID")));
			return removed ? Req.ok(null) : Req.fail(0, "数据不存在");
		}
		case "targetInfo": {
			JsonElement tg = st.targets.get(r.str("PID"));
			return Req.ok(tg == null ? new JsonArray() : tg);
		}
		case "updateTarget":
			st.targets.put(r.str("PID"), Store.toArray(r.m.get("targetInfos")));
			return Req.ok(null);
		case "healthRecordAdd":
			return archive(r, sub);
		case "medicalRecordAddOrUpdate":
			return medical(r, sub);
		case "healthPrescription":
			return prescription(r);
		}
		return null;
	}

	boolean ownPerson(Req r, String pid) {
		JsonObject p = st.persons.get(pid);
		return p != null && Store.s(p, "UserID").equals(r.userID());
	}

	JsonObject personByPatient(Req r, String patientID) {
		for (JsonObject p : st.persons.values())
			if (Store.s(p, "PatientID").equals(patientID) && Store.s(p, "UserID").equals(r.userID()))
				return p;
		return null;
	}

	// ---------- picture upload ----------

	JsonObject upload(Req r) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(r.str("PicStr"));
		} catch (IllegalArgumentException e) {
			return Req.fail(0, "图片格式错误");
		}
		if (bytes.length == 0)
			return Req.fail(0, "图片为空");
		String type = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
		String key = r.str("imageID").matches("\\d+") ? r.str("imageID") : null;
		key = st.putFile(key, bytes, type);
		JsonObject d = new JsonObject();
		d.addProperty("objKey", key);
		d.addProperty("basePath", r.base + AppServer.SERVICE + "?state=downloadFile&fileID=");
		return Req.ok(d);
	}

	// ---------- readings ----------

	JsonObject type(String t) {
		return Store.obj(Store.obj(st.seed, "detection"), t);
	}

	JsonObject index(String code) {
		return Store.obj(Store.obj(st.seed, "indexes"), code);
	}

	JsonObject addReadings(Req r) {
		JsonArray rows = Store.toArray(r.m.get("data"));
		List<JsonObject> added = new ArrayList<JsonObject>();
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			String pid = Store.s(row, "PID").length() > 0 ? Store.s(row, "PID") : Store.s(r.user, "PID");
			if (!ownPerson(r, pid))
				return Req.fail(-1, "无权访问该档案");
			String dt = Store.s(row, "DeviceType").toUpperCase();
			JsonObject ty = type(dt);
			if (ty.size() == 0)
				return Req.fail(0, "不支持的检测类型: " + dt);
			JsonObject values = new JsonObject();
			for (Map.Entry<String, JsonElement> f : Store.obj(ty, "fields").entrySet())
				for (JsonElement src : f.getValue().getAsJsonArray()) {
					double v = Store.d(row, src.getAsString(), NONE);
					if (v != NONE && !values.has(f.getKey()))
						values.addProperty(f.getKey(), v);
				}
			if (dt.equals("HW") && !values.has("BMI") && values.has("Weight")) {
				// 只带体重 (手工录入) 时身高取该成员保存过的: 本人为用户资料的 Height, 家人为档案的 Hight; 都没有则不算
				double h = (values.has("Height") ? values.get("Height").getAsDouble()
						: pid.equals(Store.s(r.user, "PID")) ? Store.d(r.user, "Height", 0) : Store.d(st.persons.get(pid), "Hight", 0)) / 100;
				if (h > 0)
					values.addProperty("BMI", Math.round(values.get("Weight").getAsDouble() / (h * h) * 10) / 10.0);
			}
			if (values.size() == 0)
				return Req.fail(0, "检测数据为空");
			JsonObject x = new JsonObject();
			x.addProperty("ResultID", st.nextId());
			x.addProperty("PID", pid);
			x.addProperty("DeviceType", dt);
			x.addProperty("time", testingTime(row));
			x.add("values", values);
			if (Store.s(row, "EcgImgPath").length() > 0)
				x.addProperty("EcgImgPath", Store.s(row, "EcgImgPath"));
			added.add(x);
		}
		st.readings.addAll(added);
		return Req.ok(null);
	}

	static long testingTime(JsonObject row) {
		String t = Store.s(row, "TestingTime");
		try {
			if (t.matches("\\d{13}"))
				return Long.parseLong(t);
			if (t.matches("\\d+"))
				return Long.parseLong(t) * 1000;
			if (t.length() >= 16)
				return new SimpleDateFormat(t.length() >= 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime();
		} catch (Exception e) {
		}
		return System.currentTimeMillis();
	}

	/** 某人某类数据, 新的在前 */
	List<JsonObject> readings(String pid, String dt) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject x : st.readings)
			if (Store.s(x, "PID").equals(pid) && Store.s(x, "DeviceType").equals(dt))
				r.add(x);
		r.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return r;
	}

	static double value(JsonObject reading, String code) {
		JsonObject v = reading == null ? null : reading.getAsJsonObject("values");
		return v != null && v.has(code) ? v.get(code).getAsDouble() : NONE;
	}

	/** 0..4 = l_error..h_error; range = [低危, 偏低, 偏高, 高危] */
	int level(String code, double v) {
		JsonArray range = Store.arr(index(code), "range");
		if (v == NONE || range.size() < 4)
			return 2;
		if (v < range.get(0).getAsDouble())
			return 0;
		if (v < range.get(1).getAsDouble())
			return 1;
		if (v <= range.get(2).getAsDouble())
			return 2;
		return v <= range.get(3).getAsDouble() ? 3 : 4;
	}

	/** 一次检测的等级: 各指标中偏离最远者 */
	int level(JsonObject reading, String dt) {
		int worst = 2;
		for (JsonElement c : Store.arr(type(dt), "indexes")) {
			int l = level(c.getAsString(), value(reading, c.getAsString()));
			if (Math.abs(l - 2) > Math.abs(worst - 2))
				worst = l;
		}
		return worst;
	}

	int progress(String code, double v) {
		JsonArray range = Store.arr(index(code), "range");
		if (v == NONE || range.size() < 4)
			return 0;
		double lo = range.get(0).getAsDouble(), hi = range.get(3).getAsDouble();
		return (int) Math.max(0, Math.min(100, (v - lo) * 100 / (hi - lo)));
	}

	String advice(String code, int level) {
		return Store.s(Store.obj(index(code), "advice"), LEVELS[level]);
	}

	static String num(double v) {
		if (v == NONE)
			return "-1000";
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	JsonObject latest(Req r) {
		String pid = r.str("PID").length() > 0 ? r.str("PID") : Store.s(r.user, "PID");
		if (!ownPerson(r, pid))
			return Req.fail(-1, "无权访问该档案");
		List<String> types = new ArrayList<String>(Store.obj(st.seed, "detection").keySet());
		if (r.str("Attention").length() > 0)
			types = Arrays.asList(r.str("Attention").split("\\|"));
		JsonArray a = new JsonArray();
		for (String dt : types) {
			JsonObject ty = type(dt);
			if (ty.size() == 0)
				continue;
			List<JsonObject> list = readings(pid, dt);
			JsonObject last = list.isEmpty() ? null : list.get(0);
			JsonArray idx = Store.arr(ty, "indexes");
			String main = idx.get(0).getAsString();
			JsonObject o = new JsonObject();
			o.addProperty("detectionType", dt);
			o.addProperty("detectionName", Store.s(ty, "name"));
			o.addProperty("detectionUnit", Store.s(ty, "unit"));
			String[] keys = { "firstValue", "secondValue", "thirdValue" };
			for (int i = 0; i < keys.length; i++)
				o.addProperty(keys[i], i < idx.size() ? value(last, idx.get(i).getAsString()) : NONE);
			o.addProperty("previousValue", list.size() > 1 ? value(list.get(1), main) : NONE);
			if (last != null) {
				int l = level(last, dt);
				o.addProperty("detectionTime", Store.format(last.get("time").getAsLong()));
				o.addProperty("resultID", Store.s(last, "ResultID"));
				o.addProperty("progress", progress(main, value(last, main)));
				o.addProperty("normal", LEVELS[l]);
				o.addProperty("grade", l + 1);
				o.addProperty("gradeCount", LEVELS.length);
				o.addProperty("helpMind", advice(main, l));
				o.addProperty("description", advice(main, l));
			}
			o.addProperty("normalRange", Store.s(index(main), "normalRange"));
			a.add(o);
		}
		return Req.ok(a);
	}

	JsonObject child(JsonObject x, JsonArray idx, boolean upper) {
		String dt = Store.s(x, "DeviceType");
		String[] keys = upper ? new String[] { "FirstData", "SecondData", "ThirdData", "FourData" }
				: new String[] { "firstData", "secondData", "thirdData", "fourData" };
		JsonObject o = new JsonObject();
		int l = level(x, dt);
		o.addProperty(upper ? "ResultID" : "resultID", Store.s(x, "ResultID"));
		o.addProperty(upper ? "DetectTime" : "detectTime", Store.format(x.get("time").getAsLong()));
		for (int i = 0; i < keys.length; i++) {
			double v = i < idx.size() ? value(x, idx.get(i).getAsString()) : NONE;
			if (upper)
				o.addProperty(keys[i], num(v));
			else
				o.addProperty(keys[i], v);
		}
		o.addProperty(upper ? "Normal" : "normal", LEVELS[l]);
		o.addProperty(upper ? "Grade" : "grade", l + 1);
		if (upper) {
			o.addProperty("DetectDate", Store.format(x.get("time").getAsLong()).substring(0, 10));
			if (Store.s(x, "EcgImgPath").matches("\\d+"))
				o.addProperty("ecgImgPath", Long.parseLong(Store.s(x, "EcgImgPath")));
		} else
			o.addProperty("detectResult", advice(idx.get(0).getAsString(), l));
		return o;
	}

	JsonObject detectionData(Req r) {
		String pid = r.str("PID");
		String dt = r.str("detectionType").toUpperCase();
		JsonObject ty = type(dt);
		List<JsonObject> list = readings(pid, dt);
		int version = r.num("version", 1);
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (version == 2) {
			// 按日分组
			JsonObject group = null;
			for (JsonObject x : list) {
				String day = Store.format(x.get("time").getAsLong()).substring(0, 10);
				if (group == null || !Store.s(group, "DetectDate").equals(day)) {
					group = child(x, Store.arr(ty, "indexes"), true);
					group.remove("ResultID");
					group.add("ref_detail", new JsonArray());
					out.add(group);
				}
				group.getAsJsonArray("ref_detail").add(child(x, Store.arr(ty, "indexes"), true));
			}
		} else
			for (JsonObject x : list)
				out.add(version == 3 ? child(x, Store.arr(ty, "indexes"), true)
						: child(x, ty.has("rowIndexes") ? Store.arr(ty, "rowIndexes") : Store.arr(ty, "indexes"), false));
		return Req.ok(r.page(out));
	}

	JsonObject chart(Req r) {
		String pid = r.str("PID");
		String dt = r.str("detectionType").toUpperCase();
		List<JsonObject> list = readings(pid, dt);
		JsonArray xAxis = new JsonArray();
		String[] codes = r.str("chartFields").length() > 0 ? r.str("chartFields").split("\\|")
				: new String[] { Store.arr(type(dt), "indexes").get(0).getAsString() };
		JsonArray[] data = new JsonArray[codes.length];
		for (int k = 0; k < codes.length; k++)
			data[k] = new JsonArray();
		if (r.str("subMsgType").equals("times")) {
			// 按次: 每次检测一个点; 第 pageNum 页 (新的在前) 的 pageLimit 次, 页内按时间先后, x 轴为检测时间
			JsonArray page = r.page(list);
			for (int i = page.size() - 1; i >= 0; i--) {
				JsonObject x = page.get(i).getAsJsonObject();
				xAxis.add(Store.format(x.get("time").getAsLong()).substring(0, 16));
				for (int k = 0; k < codes.length; k++)
					data[k].add(new JsonPrimitive(value(x, codes[k])));
			}
		} else {
			int days = Math.max(1, r.num("pageLimit", 7));
			int pageNum = Math.max(1, r.num("pageNum", 1));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -(pageNum - 1) * days - (days - 1));
			for (int i = 0; i < days; i++) {
				String day = df.format(c.getTime());
				xAxis.add(day);
				JsonObject last = null;
				for (JsonObject x : list)
					if (last == null && df.format(new Date(x.get("time").getAsLong())).equals(day))
						last = x;
				for (int k = 0; k < codes.length; k++)
					data[k].add(new JsonPrimitive(value(last, codes[k])));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		JsonArray series = new JsonArray();
		for (int k = 0; k < codes.length; k++) {
			JsonObject s = new JsonObject();
			s.addProperty("name", Store.s(index(codes[k]), "name"));
			s.add("data", data[k]);
			series.add(s);
		}
		JsonObject opt = new JsonObject();
		opt.addProperty("title", Store.s(type(dt), "name"));
		opt.add("series", series);
		opt.add("xAxis", xAxis);
		JsonObject d = new JsonObject();
		d.add("ChartOption", opt);
		return Req.ok(d);
	}

	JsonObject suggest(Req r) {
		String pid = r.str("PID");
		String dt = r.str("detectionType").toUpperCase();
		JsonObject ty = type(dt);
		List<JsonObject> list = readings(pid, dt);
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		a.add(o);
		if (list.isEmpty() || ty.size() == 0)
			return Req.ok(a);
		JsonObject last = list.get(0);
		String main = Store.arr(ty, "indexes").get(0).getAsString();
		int l = level(last, dt);
		o.addProperty("DetectionType", dt);
		o.addProperty("DetectionName", Store.s(ty, "name"));
		o.addProperty("DetectionUnit", Store.s(ty, "unit"));
		o.addProperty("DetectionTime", Store.format(last.get("time").getAsLong()).substring(0, 16));
		o.addProperty("DetectionValue", num(value(last, main)));
		o.addProperty("PreDetectionValue", list.size() > 1 ? num(value(list.get(1), main)) : "-1000");
		o.addProperty("Progress", progress(main, value(last, main)));
		o.addProperty("HelpMind", advice(main, l));
		o.addProperty("KnowledgeSug", Store.s(ty, "knowledge"));
		JsonArray refs = new JsonArray();
		for (JsonElement c : Store.arr(ty, "indexes")) {
			String code = c.getAsString();
			double v = value(last, code);
			if (v == NONE)
				continue;
			int il = level(code, v);
			JsonObject ix = new JsonObject();
			ix.addProperty("IndexCode", code);
			ix.addProperty("IndexName", Store.s(index(code), "name"));
			ix.addProperty("IndexUnit", Store.s(index(code), "unit"));
			ix.addProperty("IndexValue", num(v));
			ix.addProperty("normal", LEVELS[il]);
			ix.addProperty("IndexGrade", il + 1);
			ix.addProperty("IndexDesc", advice(code, il));
			ix.addProperty("IndexGradeCount", String.valueOf(LEVELS.length));
			ix.addProperty("gradeProg", String.valueOf(progress(code, v)));
			refs.add(ix);
		}
		o.add("ref_DetectionIndex", refs);
		return Req.ok(a);
	}

	// ---------- archives ----------

	/** 字典字段的 <Field>Option: 种子中的选项, 按记录中的值勾选 */
	JsonObject withOptions(JsonObject rec, String dicts) {
		JsonObject o = rec.deepCopy();
		JsonObject lists = Store.obj(st.seed, "optionLists");
		for (Map.Entry<String, JsonElement> e : Store.obj(st.seed, dicts).entrySet()) {
			JsonObject dict = e.getValue().getAsJsonObject();
			Set<String> sel = new HashSet<String>(Arrays.asList(Store.s(rec, e.getKey()).split(",")));
			JsonArray items = new JsonArray();
			for (JsonElement it : Store.arr(lists, Store.s(dict, "list"))) {
				JsonArray kv = it.getAsJsonArray();
				JsonObject item = new JsonObject();
				item.addProperty("key", kv.get(0).getAsString());
				item.addProperty("value", kv.get(1).getAsString());
				item.addProperty("selected", sel.contains(kv.get(0).getAsString()));
				items.add(item);
			}
			JsonObject opt = new JsonObject();
			opt.addProperty("optionType", Store.s(dict, "type"));
			opt.add("optionList", items);
			o.add(e.getKey() + "Option", opt);
		}
		o.remove("UserID");
		return o;
	}

	static void merge(JsonObject into, JsonObject from, String... keep) {
		Set<String> k = new HashSet<String>(Arrays.asList(keep));
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			if (!k.contains(e.getKey()) && !e.getKey().endsWith("Option"))
				into.add(e.getKey(), e.getValue());
	}

	JsonObject archive(Req r, String sub) {
		JsonArray data = Store.toArray(r.m.get("data"));
		switch (sub) {
		case "get": {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject p : st.persons.values())
				if (Store.s(p, "UserID").equals(r.userID()))
					mine.add(p);
			mine = r.filter(mine);
			if (r.str("sortKey").endsWith("desc"))
				java.util.Collections.reverse(mine);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject p : mine)
				out.add(withOptions(p, "archiveDicts"));
			return Req.ok(r.page(out));
		}
		case "put": {
			JsonArray out = new JsonArray();
			for (JsonElement e : data) {
				JsonObject p = new JsonObject();
				merge(p, e.getAsJsonObject(), "PID", "PatientID", "UserID");
				out.add(withOptions(st.addPerson(r.userID(), p), "archiveDicts"));
			}
			return Req.ok(out);
		}
		case "post":
			for (JsonElement e : data) {
				JsonObject in = e.getAsJsonObject();
				String pid = Store.s(in, "PID");
				if (!ownPerson(r, pid))
					return Req.fail(-1, "无权访问该档案");
				JsonObject p = st.persons.get(pid);
				merge(p, in, "PID", "PatientID", "UserID");
				if (pid.equals(Store.s(r.user, "PID"))) {
					String[][] sync = { { "PSex", "PSex" }, { "PBirthDay", "PBrithDay" }, { "Hight", "Height" }, { "PIDCard", "PIDCard" },
							{ "NickName", "NickName" }, { "HeadImage", "Photo" } };
					for (String[] s : sync)
						if (in.has(s[0]))
							r.user.addProperty(s[1], Store.s(in, s[0]));
				}
			}
			return Req.ok(null);
		case "delete":
			for (JsonElement e : data) {
				String pid = Store.s(e.getAsJsonObject(), "PID");
				if (!ownPerson(r, pid) || pid.equals(Store.s(r.user, "PID")))
					return Req.fail(0, "不能删除该档案");
				st.persons.remove(pid);
			}
			return Req.ok(null);
		}
		return Req.fail(-1, "未知的请求: healthRecordAdd/" + sub);
	}

	// ---------- medical records ----------

	JsonObject medical(Req r, String sub) {
		JsonArray data = Store.toArray(r.m.get("data"));
		switch (sub) {
		case "get": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			java.util.Map<String, List<String>> f = r.fields();
			List<String> pt = f.get("PatientID");
			if (pt == null || personByPatient(r, pt.get(0)) == null)
				return Req.fail(-1, "无权访问该档案");
			for (JsonObject x : r.filter(st.medicals))
				out.add(0, withOptions(x, "medicalDicts"));
			return Req.ok(r.page(out));
		}
		case "put": {
			JsonArray out = new JsonArray();
			for (JsonElement e : data) {
				JsonObject in = e.getAsJsonObject();
				JsonObject p = personByPatient(r, Store.s(in, "PatientID"));
				if (p == null)
					return Req.fail(-1, "无权访问该档案");
				JsonObject x = new JsonObject();
				merge(x, in, "MRID");
				x.addProperty("PID", Store.s(p, "PID"));
				x.addProperty("MRID", Integer.parseInt(st.nextId()));
				x.addProperty("CreateDate", Store.now());
				st.medicals.add(x);
				out.add(withOptions(x, "medicalDicts"));
			}
			return Req.ok(out);
		}
		case "post":
			for (JsonElement e : data) {
				JsonObject in = e.getAsJsonObject();
				JsonObject found = null;
				for (JsonObject x : st.medicals)
					if (Store.s(x, "MRID").equals(Store.s(in, "MRID")))
						found = x;
				if (found == null || personByPatient(r, Store.s(found, "PatientID")) == null)
					return Req.fail(0, "病历不存在");
				merge(found, in, "MRID", "PatientID", "PID");
			}
			return Req.ok(null);
		}
		return Req.fail(-1, "未知的请求: medicalRecordAddOrUpdate/" + sub);
	}

	// ---------- health prescription ----------

	/** 一次咨询的健康处方: 该订单中医生发来的健康提示 (msg), 推荐检测 (monitor), 音频, 视频; Prop01 = 类型, Prop02 = 订单号 */
	JsonObject prescription(Req r) {
		JsonObject order = null;
		for (JsonObject o : st.orders)
			if (Store.s(o, "OrderNo").equals(r.str("OrderNo")) && Store.s(o, "UserID").equals(r.userID()))
				order = o;
		if (order == null)
			return Req.fail(0, "订单不存在");
		StringBuilder content = new StringBuilder();
		JsonArray monitors = new JsonArray(), music = new JsonArray(), video = new JsonArray();
		for (JsonObject c : st.chats) {
			if (!Store.s(c, "Prop02").equals(r.str("OrderNo")) || !Store.s(c, "to").equals(r.userID()))
				continue;
			String type = Store.s(c, "Prop01"), body = Store.s(c, "MessageBody");
			try {
				if (type.equals("monitor"))
					monitors.add(body);
				else if (type.equals("audio"))
					music.add(JsonParser.parseString(body));
				else if (type.equals("video"))
					video.add(JsonParser.parseString(body));
				else if (type.equals("msg")) {
					JsonObject tip = JsonParser.parseString(body).getAsJsonObject();
					content.append(content.length() > 0 ? "\n" : "").append(Store.s(tip, "MsgTitle")).append("\n").append(Store.s(tip, "MsgContent"));
				}
			} catch (RuntimeException e) {
				// 格式不对的消息不算处方
			}
		}
		JsonArray out = new JsonArray();
		if (content.length() == 0 && monitors.size() == 0 && music.size() == 0 && video.size() == 0)
			return Req.ok(out);
		JsonObject x = new JsonObject();
		x.addProperty("RecipeID", Store.s(order, "OrderNo"));
		x.addProperty("OrderNo", Store.s(order, "OrderNo"));
		x.addProperty("CreateDoctor", Store.s(order, "DoctorName"));
		x.addProperty("Content", content.toString());
		x.add("MonitorList", monitors);
		x.add("MusicList", music);
		x.add("VideoList", video);
		out.add(x);
		return Req.ok(out);
	}
}
