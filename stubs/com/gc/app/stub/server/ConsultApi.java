// Stand-in for the app's server: doctors, schedules, FAQ, consult orders and their states, chat history.
package com.gc.app.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class ConsultApi {

	final Store st;

	ConsultApi(Store st) {
		this.st = st;
	}

	JsonObject handle(Req r, String t, String sub) {
		switch (t) {
		case "doctorList":
			return doctorList(r);
		case "doctorLS": {
			JsonObject d = new JsonObject();
			d.add("areaList", Store.arr(st.seed, "areas"));
			d.add("hospList", Store.arr(st.seed, "hospitals"));
			d.add("deptCatList", Store.arr(st.seed, "depts"));
			return Req.ok(d);
		}
		case "doctorLSList":
			return doctorLSList(r);
		case "faqList":
			return Req.ok(Store.arr(st.seed, "faq"));
		case "serviceCat":
			return schedule(r);
		case "onlineConsultAdd":
			return addOrder(r);
		case "consultQuery":
			return query(r);
		case "onlineConsultclose": {
			JsonObject o = order(r, r.str("OrderNo"));
			if (o == null)
				return Req.fail(0, "订单不存在");
			if (!Store.s(o, "OrderStatus").equals("ON"))
				return Req.fail(0, "订单已结束");
			o.addProperty("OrderStatus", "COMP");
			o.addProperty("Status", "COMP");
			return Req.ok(null);
		}
		case "onlineConsultEvaluate": {
			JsonObject o = order(r, r.str("OrderNo"));
			if (o == null)
				return Req.fail(0, "订单不存在");
			if (Store.s(o, "IsEvaluated").equals("T"))
				return Req.fail(0, "已评价");
			o.addProperty("IsEvaluated", "T");
			for (String k : new String[] { "Description", "EvalRank", "QOSRank" })
				o.addProperty(k, r.str(k));
			return Req.ok(null);
		}
		case "openHisConsult":
		case "pubRecord": {
			JsonObject o = order(r, r.str("OrderNo"));
			if (o == null)
				return Req.fail(0, "订单不存在");
			String k = t.equals("pubRecord") ? "IsPubRecord" : "IsPubConsult";
			o.addProperty(k, r.str(k));
			return Req.ok(null);
		}
		case "myConsultList":
			return myConsultList(r, sub);
		case "myService": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : r.filter(myOrders(r)))
				out.add(view(o));
			return Req.ok(r.page(out));
		}
		case "ofChatHistory":
			return chatHistory(r);
		}
		return null;
	}

	// ---------- doctors ----------

	JsonObject doctor(String id) {
		for (JsonElement e : Store.arr(st.seed, "doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (Store.s(d, "DoctorID").equals(id))
				return d;
		}
		return null;
	}

	/** 给客户端的医生: 去掉种子中的内部字段, 咨询数含本服务器上的订单 */
	JsonObject doctorView(JsonObject d) {
		JsonObject o = d.deepCopy();
		o.remove("Categories");
		o.remove("ScheduleTimes");
		int n = 0;
		for (JsonObject x : st.orders)
			if (Store.s(x, "DoctorID").equals(Store.s(d, "DoctorID")))
				n++;
		o.addProperty("ConsultCount", String.valueOf(Store.i(d, "ConsultCount", 0) + n));
		return o;
	}

	JsonObject doctorList(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (r.num("version", 1) == 1) {
			JsonObject d = doctor(r.str("DoctorID"));
			if (d != null)
				out.add(doctorView(d));
			return Req.ok(Store.list(out));
		}
		for (JsonElement e : Store.arr(st.seed, "doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (r.str("DeptCatID").length() > 0 && !Store.arr(d, "Categories").contains(new com.google.gson.JsonPrimitive(r.str("DeptCatID"))))
				continue;
			if (r.str("ServCat").length() > 0 && !Store.s(Store.obj(d, "DoctServData"), "ServCat").equals(r.str("ServCat")))
				continue;
			out.add(doctorView(d));
		}
		return Req.ok(r.page(out));
	}

	JsonObject doctorLSList(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : Store.arr(st.seed, "doctors")) {
			JsonObject d = e.getAsJsonObject();
			String area = r.str("Area"), hosp = r.str("HospitalID"), dept = r.str("DeptCatID");
			if (area.length() > 0 && !area.equals("0")) {
				String docArea = "";
				for (JsonElement h : Store.arr(st.seed, "hospitals"))
					if (Store.s(h.getAsJsonObject(), "hosptalID").equals(Store.s(d, "HospitalID")))
						docArea = Store.s(h.getAsJsonObject(), "areaID");
				if (!docArea.equals(area))
					continue;
			}
			if (hosp.length() > 0 && !hosp.equals("0") && !hosp.equals(Store.s(d, "HospitalID")))
				continue;
			if (dept.length() > 0 && !dept.equals("0") && !dept.equals(Store.s(d, "DeptCatId")))
				continue;
			if (r.str("IsFreeDiagnose").equals("T") && !Store.s(Store.obj(d, "DoctServData"), "IsFreeDiagnose").equals("T"))
				continue;
			out.add(doctorView(d));
		}
		return Req.ok(r.page(out));
	}

	/** 医生排班: 从明天起每天的时段, 去掉已被预约的 */
	JsonObject schedule(Req r) {
		JsonObject d = doctor(r.str("doctorID"));
		if (d == null)
			return Req.fail(0, "医生不存在");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		List<JsonObject> days = new ArrayList<JsonObject>();
		for (int i = 0; i < 14; i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			String day = df.format(c.getTime());
			JsonArray times = new JsonArray();
			for (JsonElement tm : Store.arr(d, "ScheduleTimes"))
				if (!booked(Store.s(d, "DoctorID"), day + " " + tm.getAsString()))
					times.add(tm);
			if (times.size() == 0)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("date", day);
			o.add("time", times);
			days.add(o);
		}
		return Req.ok(r.page(days));
	}

	boolean booked(String doctorID, String slot) {
		for (JsonObject x : st.orders)
			if (Store.s(x, "DoctorID").equals(doctorID) && Store.s(x, "OrderStatus").equals("ON")
					&& Store.s(x, "AppointmentTime").startsWith(slot))
				return true;
		return false;
	}

	// ---------- orders ----------

	List<JsonObject> myOrders(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : st.orders)
			if (Store.s(o, "UserID").equals(r.userID()) && !Store.s(o, "Deleted").equals("T"))
				out.add(0, o);
		return out;
	}

	JsonObject order(Req r, String orderNo) {
		for (JsonObject o : myOrders(r))
			if (Store.s(o, "OrderNo").equals(orderNo))
				return o;
		return null;
	}

	JsonObject view(JsonObject order) {
		JsonObject o = order.deepCopy();
		o.remove("UserID");
		o.remove("Deleted");
		return o;
	}

	JsonObject addOrder(Req r) {
		JsonObject person = Store.obj(r.m, "person");
		JsonObject doc = Store.obj(r.m, "doctor");
		JsonObject consult = Store.obj(r.m, "consult");
		JsonObject p = st.persons.get(Store.s(person, "PID"));
		if (p == null || !Store.s(p, "UserID").equals(r.userID()))
			return Req.fail(-1, "无权访问该档案");
		JsonObject d = Store.s(doc, "DoctorID").length() == 0 ? onDuty(r.str("ServCat")) : doctor(Store.s(doc, "DoctorID"));
		if (d == null)
			return Req.fail(0, "医生不存在");
		JsonObject serv = Store.obj(d, "DoctServData");
		String time = Store.s(consult, "AppointmentTime");
		if (time.length() >= 16 && booked(Store.s(d, "DoctorID"), time.substring(0, 16)))
			return Req.fail(0, "该时段已被预约，请选择其他时段");
		double price = Store.d(serv, "DiscountPrice", Store.d(serv, "Price", 0));
		if (Store.s(serv, "IsFreeDiagnose").equals("T")) {
			int used = 0;
			for (JsonObject x : st.orders)
				if (Store.s(x, "UserID").equals(r.userID()) && Store.s(x, "ServiceID").equals(Store.s(serv, "ServiceID"))
						&& Store.d(x, "OrderPrice", 0) == 0)
					used++;
			if (used < Store.i(serv, "FreeServerCount", 0))
				price = 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("OrderNo", "OD" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + st.nextId());
		o.addProperty("UserID", r.userID());
		o.addProperty("OrderStatus", "ON");
		o.addProperty("Status", "ON");
		o.addProperty("PayState", price == 0 ? "T" : "F");
		o.addProperty("ConsultFrom", r.str("ServCat"));
		o.addProperty("OrderPrice", price);
		o.addProperty("Minutes", Store.i(serv, "Minutes", 0));
		o.addProperty("ServiceID", Store.s(serv, "ServiceID"));
		o.addProperty("DoctorID", Store.s(d, "DoctorID"));
		o.addProperty("DoctorName", Store.s(d, "DoctorName"));
		o.addProperty("DoctorUserId", Store.s(d, "DoctorUserId"));
		o.addProperty("DeptCatName", Store.s(d, "DeptCatName"));
		o.addProperty("HospialName", Store.s(d, "HospialName"));
		o.addProperty("Photo", Store.s(d, "Photo"));
		o.addProperty("PatientID", Store.s(p, "PatientID"));
		o.addProperty("PName", Store.s(p, "PName"));
		o.addProperty("PSex", Store.s(p, "PSex"));
		o.addProperty("PBirthDay", Store.s(p, "PBirthDay"));
		o.addProperty("PAge", age(Store.s(p, "PBirthDay")));
		o.addProperty("Mobile", Store.s(r.user, "Mobile"));
		o.addProperty("NickName", Store.s(r.user, "NickName"));
		for (String k : new String[] { "Disease", "MedicalImgs", "OrderSource", "AppointmentTime" })
			o.addProperty(k, Store.s(consult, k));
		o.addProperty("OrderDate", Store.now());
		o.addProperty("CreateDate", Store.now());
		o.addProperty("IsEvaluated", "F");
		st.orders.add(o);
		JsonObject data = new JsonObject();
		data.add("doctor", doctorView(d));
		data.add("consult", view(o));
		return Req.ok(data);
	}

	/** 未指定医生的咨询 (如免费咨询): 由开通该服务的医生接诊, 没有时由第一位在线且开通义诊的医生接诊 */
	JsonObject onDuty(String servCat) {
		JsonObject free = null;
		for (JsonElement e : Store.arr(st.seed, "doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (Store.s(Store.obj(d, "DoctServData"), "ServCat").equals(servCat))
				return d;
			if (free == null && Store.s(d, "ServerStatus").equals("ST20") && Store.s(Store.obj(d, "DoctServData"), "IsFreeDiagnose").equals("T"))
				free = d;
		}
		return free;
	}

	static String age(String birthDay) {
		if (birthDay.length() < 4 || !birthDay.substring(0, 4).matches("\\d{4}"))
			return "";
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthDay.substring(0, 4)));
	}

	JsonObject query(Req r) {
		if (r.num("version", 1) != 3) {
			JsonObject o = order(r, r.str("OrderNo"));
			return o == null ? Req.fail(0, "订单不存在") : Req.ok(view(o));
		}
		String doctorID = r.str("DoctorID").equals("null") ? "" : r.str("DoctorID");
		JsonObject found = null;
		if (r.str("OrderNo").length() > 0)
			found = order(r, r.str("OrderNo"));
		else
			for (JsonObject o : myOrders(r))
				if (found == null && Store.s(o, "OrderStatus").equals("ON") && Store.s(o, "ConsultFrom").equals(r.str("ServCat"))
						&& (doctorID.length() == 0 || Store.s(o, "DoctorID").equals(doctorID)))
					found = o;
		JsonObject data = new JsonObject();
		JsonObject d = doctor(found != null ? Store.s(found, "DoctorID") : doctorID);
		if (d != null)
			data.add("doctor", doctorView(d));
		if (found != null) {
			data.addProperty("status", Store.s(found, "OrderStatus").equals("ON") ? "ON" : "OFF");
			data.add("consult", view(found));
		} else
			data.addProperty("status", "OFF");
		return Req.ok(data);
	}

	JsonObject myConsultList(Req r, String sub) {
		if (sub.equals("delete")) {
			for (JsonElement e : Store.toArray(r.m.get("data"))) {
				JsonObject o = order(r, Store.s(e.getAsJsonObject(), "OrderNo"));
				if (o == null)
					return Req.fail(0, "订单不存在");
				o.addProperty("Deleted", "T");
			}
			return Req.ok(null);
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : myOrders(r)) {
			if (r.str("orderStatus").length() > 0 && !Store.s(o, "OrderStatus").equals(r.str("orderStatus")))
				continue;
			JsonObject d = doctor(Store.s(o, "DoctorID"));
			JsonObject rec = d == null ? new JsonObject() : doctorView(d);
			rec.remove("DoctServData");
			rec.addProperty("OrderNo", Store.s(o, "OrderNo"));
			rec.addProperty("OrderDate", Store.s(o, "OrderDate"));
			rec.addProperty("ConsultFrom", Store.s(o, "ConsultFrom"));
			rec.addProperty("ServerStatus", Store.s(o, "OrderStatus"));
			out.add(rec);
		}
		return Req.ok(r.page(out));
	}

	/** 与某医生的聊天记录 (IM 服务替身经 Store.recordChat 记下), 新的在前 */
	JsonObject chatHistory(Req r) {
		String id = r.str("doctorId");
		String docUser = id;
		for (JsonElement e : Store.arr(st.seed, "doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (Store.s(d, "DoctorID").equals(id) || Store.s(d, "DoctorUserId").equals(id))
				docUser = Store.s(d, "DoctorUserId");
		}
		String domain = Store.s(st.seed, "imDomain");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : st.chats) {
			String from = Store.s(c, "from"), to = Store.s(c, "to");
			if (!(from.equals(r.userID()) && to.equals(docUser)) && !(from.equals(docUser) && to.equals(r.userID())))
				continue;
			JsonObject m = new JsonObject();
			for (Map.Entry<String, JsonElement> e : c.entrySet())
				if (e.getKey().startsWith("Prop") || e.getKey().equals("MessageBody") || e.getKey().equals("MessageID"))
					m.add(e.getKey(), e.getValue());
			m.addProperty("UserFrom", from + "@" + domain);
			m.addProperty("UserTo", to + "@" + domain);
			m.addProperty("CreationDate", Store.s(c, "CreationDate"));
			out.add(0, m);
		}
		return Req.ok(r.page(out));
	}

	/** 支付通知: 订单标记为已支付, 并给用户一条系统消息 */
	boolean paid(String orderNo, String fee) {
		for (JsonObject o : st.orders)
			if (Store.s(o, "OrderNo").equals(orderNo)) {
				if (!Store.s(o, "PayState").equals("T")) {
					o.addProperty("PayState", "T");
					o.addProperty("ActualPayment", fee.length() > 0 ? fee : Store.s(o, "OrderPrice"));
					JsonObject msg = new JsonObject();
					msg.addProperty("MsgID", st.nextId());
					msg.addProperty("UserID", Store.s(o, "UserID"));
					msg.addProperty("MsgCate", "MB10");
					msg.addProperty("MsgType", "MD10");
					msg.addProperty("MsgTitle", "订单支付成功");
					msg.addProperty("MsgContent", "您的订单" + orderNo + "已支付成功，医生：" + Store.s(o, "DoctorName"));
					msg.addProperty("IsRead", "F");
					msg.addProperty("CreateDate", Store.now());
					msg.addProperty("TS", String.valueOf(System.currentTimeMillis()));
					st.messages.add(msg);
				}
				return true;
			}
		return false;
	}
}
