// Stand-in for the app's server: reminders, messages, insurance, activities, coupons, wallet, invites, circle posts, feedback.
package com.gc.app.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MineApi {

	final Store st;

	MineApi(Store st) {
		this.st = st;
	}

	JsonObject handle(Req r, String t, String sub) {
		switch (t) {
		case "remindSubs":
			return remind(r, sub);
		case "memberMsg":
			if (sub.equals("myNotReadNum")) {
				int n = 0;
				for (JsonObject m : mine(r, st.messages))
					if (!Store.s(m, "IsRead").equals("T"))
						n++;
				JsonObject d = new JsonObject();
				d.addProperty("NotReadNum", String.valueOf(n));
				return Req.ok200(d);
			}
			List<JsonObject> msgs = new ArrayList<JsonObject>();
			for (JsonObject m : newestFirst(r.filter(mine(r, st.messages)))) {
				JsonObject o = m.deepCopy();
				o.remove("UserID");
				if (Store.s(o, "MsgUrl").startsWith("/"))
					o.addProperty("MsgUrl", r.base + AppServer.H5 + Store.s(o, "MsgUrl"));
				msgs.add(o);
			}
			return Req.ok200(r.page(msgs));
		case "myHRemindSet_v1":
			for (JsonObject m : mine(r, st.messages))
				if (Store.s(m, "MsgID").equals(r.str("msgID"))) {
					m.addProperty("IsRead", "T");
					return Req.ok(null);
				}
			return Req.fail(0, "消息不存在");
		case "insProd": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonElement e : Store.arr(st.seed, "insProds")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				p.remove("calc");
				out.add(p);
			}
			return Req.ok200(r.page(out));
		}
		case "insPolicyMy":
			return Req.ok200(r.page(mine(r, st.policies)));
		case "insPolicyMyUpdate": {
			JsonObject in = Store.obj(r.m, "data");
			for (JsonObject p : mine(r, st.policies))
				if (Store.s(p, "InsPolicyID").equals(Store.s(in, "InsPolicyID"))) {
					HealthApi.merge(p, in, "InsPolicyID", "UserID");
					return Req.ok(null);
				}
			return Req.fail(0, "保单不存在");
		}
		case "insCalculation":
			return calc(r, sub);
		case "activityList":
		case "myActivityList":
			return activities(r, t.equals("myActivityList"));
		case "myActivityAdd":
			return signup(r);
		case "myActivityDelete":
			return st.signups.removeIf(x -> Store.s(x, "UserID").equals(r.userID()) && Store.s(x, "activityID").equals(r.str("activityID")))
					? Req.ok(null) : Req.fail(0, "未报名该活动");
		case "couponListNum": {
			JsonObject d = new JsonObject();
			d.addProperty("ActiveCount", usableCoupons(r).size());
			return Req.ok(d);
		}
		case "couponList":
			return Req.ok(r.page(coupons(r)));
		case "consultCoupList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : coupons(r)) // used and expired ones too: the app sorts them into its two tabs
				if (Store.s(c, "serviceCate").length() == 0 || Store.s(c, "serviceCate").equals("YZ20"))
					out.add(c);
			return Req.ok(Store.list(out));
		}
		case "couponBind":
			return bindCoupon(r);
		case "redEnvelope":
			return redEnvelope(r, sub);
		case "pointChangeListMy": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonElement e : Store.arr(r.user, "pointChanges"))
				out.add(0, e.getAsJsonObject());
			return Req.ok(r.page(out));
		}
		case "balanceChangeListMy":
			return Req.ok(r.page(newestFirst(r.filter(mine(r, st.balanceChanges)))));
		case "inviteStatMy": {
			double sum = 0;
			List<JsonObject> mine = invitesOf(r.userID());
			for (JsonObject x : mine)
				sum += Store.d(x, "AwardFee", 0);
			JsonObject o = new JsonObject();
			o.addProperty("InviteCode", r.userID());
			o.addProperty("InvitedUserIDCOUNT", String.valueOf(mine.size()));
			o.addProperty("AwardFeeSUM", String.format("%.2f", sum));
			o.addProperty("InviteRewardDesc", Store.s(Store.obj(st.seed, "invite"), "desc"));
			JsonArray a = new JsonArray();
			a.add(o);
			return Req.ok(a);
		}
		case "inviteListMy": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject x : invitesOf(r.userID())) {
				JsonObject o = x.deepCopy();
				o.remove("UserID");
				out.add(0, o);
			}
			return Req.ok200(r.page(out));
		}
		case "inviteStatRank":
			return rank(r);
		case "circlePost": {
			if (r.str("MsgContent").trim().length() == 0 && r.str("Attachment").length() == 0)
				return Req.fail(0, "内容不能为空");
			for (String k : r.str("Attachment").split(","))
				if (k.length() > 0 && !st.files.containsKey(k))
					return Req.fail(0, "图片不存在: " + k);
			JsonObject p = new JsonObject();
			p.addProperty("UserID", r.userID());
			for (String k : new String[] { "MsgContent", "Attachment", "circleID" })
				p.addProperty(k, r.str(k));
			p.addProperty("CreateDate", Store.now());
			st.posts.add(p);
			return Req.ok(null);
		}
		case "adviceAdd": {
			if (r.str("adviceContent").trim().length() == 0)
				return Req.fail(0, "请输入反馈内容");
			JsonObject a = new JsonObject();
			a.addProperty("UserID", r.userID());
			a.addProperty("adviceContent", r.str("adviceContent"));
			a.addProperty("contactWay", r.str("contactWay"));
			a.addProperty("CreateDate", Store.now());
			st.advices.add(a);
			return Req.ok(null);
		}
		case "evaluateList": {
			return Req.ok(Store.arr(st.seed, "evalPapers"));
		}
		}
		return null;
	}

	List<JsonObject> mine(Req r, List<JsonObject> all) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : all)
			if (Store.s(o, "UserID").equals(r.userID()))
				out.add(o);
		return out;
	}

	static List<JsonObject> newestFirst(List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>(l);
		java.util.Collections.reverse(out);
		return out;
	}

	// ---------- reminders ----------

	JsonObject remind(Req r, String sub) {
		if (sub.equals("get"))
			return Req.ok(r.page(r.filter(mine(r, st.reminds))));
		for (JsonElement e : Store.toArray(r.m.get("data"))) {
			JsonObject in = e.getAsJsonObject();
			String id = Store.s(in, "RemindSubsID");
			JsonObject found = null;
			for (JsonObject x : mine(r, st.reminds))
				if (Store.s(x, "RemindSubsID").equals(id))
					found = x;
			if (sub.equals("put")) {
				// 服药(RT10)与监测(RT15)提醒带时间和天数; 养生提醒(RT20/RT25)两者都不带, 按所发的存下
				boolean timed = Store.s(in, "RemindType").equals("RT10") || Store.s(in, "RemindType").equals("RT15");
				if (timed && (!Store.s(in, "RemindDays").matches("\\d+") || Store.s(in, "RemindTime").length() == 0))
					return Req.fail(0, "提醒时间或天数无效");
				JsonObject x = new JsonObject();
				HealthApi.merge(x, in, "RemindSubsID", "UserID");
				x.addProperty("RemindSubsID", st.nextId());
				x.addProperty("UserID", r.userID());
				x.addProperty("Creator", r.userID());
				x.addProperty("CreateDate", Store.now());
				x.addProperty("TS", String.valueOf(System.currentTimeMillis()));
				st.reminds.add(x);
			} else if (found == null)
				return Req.fail(0, "提醒不存在");
			else if (sub.equals("post")) {
				HealthApi.merge(found, in, "RemindSubsID", "UserID", "CreateDate", "Creator");
				found.addProperty("ModifiedBy", r.userID());
				found.addProperty("TS", String.valueOf(System.currentTimeMillis()));
			} else if (sub.equals("delete"))
				st.reminds.remove(found);
			else
				return Req.fail(-1, "未知的请求: remindSubs/" + sub);
		}
		return Req.ok(null);
	}

	// ---------- insurance ----------

	JsonObject product(String id) {
		for (JsonElement e : Store.arr(st.seed, "insProds"))
			if (Store.s(e.getAsJsonObject(), "InsProdID").equals(id))
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject options(JsonArray items) {
		JsonArray list = new JsonArray();
		for (JsonElement e : items) {
			JsonObject it = new JsonObject();
			it.addProperty("key", e.getAsJsonArray().get(0).getAsString());
			it.addProperty("value", e.getAsJsonArray().get(1).getAsString());
			it.addProperty("selected", list.size() == 0);
			list.add(it);
		}
		JsonObject o = new JsonObject();
		o.addProperty("optionType", "SingleSelection");
		o.add("optionList", list);
		return o;
	}

	JsonObject calc(Req r, String sub) {
		if (sub.equals("getDefaultValue")) {
			List<String> id = r.fields().get("InsProdID");
			JsonObject p = id == null ? null : product(id.get(0));
			if (p == null)
				return Req.fail(0, "产品不存在");
			JsonObject c = Store.obj(p, "calc");
			JsonObject d = new JsonObject();
			for (String k : new String[] { "InsProdID", "InsProdSName", "InsProdImg" })
				d.add(k, p.get(k));
			for (String k : new String[] { "InsDuration", "PAgeFrom", "PAgeTo", "PayPeriodLimit" })
				d.add(k, c.get(k));
			d.add("PayPeriod", options(Store.arr(c, "PayPeriod")));
			d.add("InsAmount", options(Store.arr(c, "InsAmount")));
			return Req.ok200(d);
		}
		JsonObject in = Store.obj(r.m, "data");
		JsonObject p = product(Store.s(in, "InsProdID"));
		if (p == null)
			return Req.fail(0, "产品不存在");
		JsonObject c = Store.obj(p, "calc");
		int age = Store.i(in, "PAge", -1);
		if (age < Store.i(c, "PAgeFrom", 0) || age > Store.i(c, "PAgeTo", 200))
			return Req.fail(0, "被保险人年龄须在" + Store.s(c, "PAgeFrom") + "到" + Store.s(c, "PAgeTo") + "岁之间");
		int years = Store.i(in, "PayPeriod", 1);
		double amount = Store.d(in, "InsAmount", 0);
		if (years <= 0 || amount <= 0)
			return Req.fail(0, "请选择缴费期限和保额");
		// 年缴保费 = 保额/1000 × 费率(性别) × (1 + 年龄系数 × (年龄 - 最低年龄)) / 缴费年数
		double rate = Store.d(Store.obj(c, "ratePerThousand"), Store.s(in, "PSex"), Store.d(Store.obj(c, "ratePerThousand"), "AX01", 1));
		double fee = amount / 1000 * rate * (1 + Store.d(c, "ageFactor", 0) * (age - Store.i(c, "PAgeFrom", 0))) / years;
		JsonObject d = new JsonObject();
		d.addProperty("InsFeePayable", String.format("%.2f", fee));
		JsonArray sec = new JsonArray();
		for (JsonElement e : Store.arr(c, "securities")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.addProperty("InsProdID", Store.s(p, "InsProdID"));
			sec.add(s);
		}
		d.add("ref_InsSecurity", sec);
		return Req.ok200(d);
	}

	// ---------- activities ----------

	JsonObject activity(JsonObject seedAct, Req r) {
		JsonObject a = seedAct.deepCopy();
		Calendar c = Calendar.getInstance();
		String id = Store.s(a, "ActivityID");
		// 种子中的时间是相对今天的天数
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String k : new String[] { "BeginTime", "EndTime" })
			if (a.has(k + "InDays")) {
				c.setTime(new Date());
				c.add(Calendar.DAY_OF_MONTH, Store.i(a, k + "InDays", 0));
				a.addProperty(k, df.format(c.getTime()));
				a.remove(k + "InDays");
			}
		boolean applied = false;
		for (JsonObject s : st.signups)
			if (Store.s(s, "activityID").equals(id) && Store.s(s, "UserID").equals(r.userID()))
				applied = true;
		a.addProperty("IsApplied", applied ? "T" : "F");
		return a;
	}

	JsonObject activities(Req r, boolean onlyMine) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : Store.arr(st.seed, "activities")) {
			JsonObject a = activity(e.getAsJsonObject(), r);
			if (r.str("userType").length() > 0 && !Store.s(a, "UserType").equals(r.str("userType")))
				continue;
			if (onlyMine && !Store.s(a, "IsApplied").equals("T"))
				continue;
			out.add(a);
		}
		return Req.ok(r.page(out));
	}

	JsonObject signup(Req r) {
		JsonObject a = null;
		for (JsonElement e : Store.arr(st.seed, "activities"))
			if (Store.s(e.getAsJsonObject(), "ActivityID").equals(r.str("activityID")))
				a = activity(e.getAsJsonObject(), r);
		if (a == null)
			return Req.fail(0, "活动不存在");
		if (Store.s(a, "ActivityType").equals("AY01"))
			return Req.fail(0, "该活动无需报名");
		if (Store.s(a, "IsApplied").equals("T"))
			return Req.fail(0, "您已报名该活动");
		if (Store.s(a, "BeginTime").compareTo(Store.now()) < 0)
			return Req.fail(0, "活动已开始，不能报名");
		int count = 0;
		for (JsonObject s : st.signups)
			if (Store.s(s, "activityID").equals(r.str("activityID")))
				count += Math.max(1, Store.i(s, "headcount", 1));
		int head = Math.max(1, r.num("headcount", 1));
		if (a.has("MaxSubsCount") && count + head > Store.i(a, "MaxSubsCount", 0))
			return Req.fail(0, "报名人数已满");
		JsonObject s = r.m.deepCopy();
		s.remove("msgType");
		s.remove("createTime");
		s.addProperty("UserID", r.userID());
		s.addProperty("headcount", head);
		st.signups.add(s);
		return Req.ok(null);
	}

	// ---------- coupons and wallet ----------

	/** 用户的券, 状态按使用和有效期算出: AL01 可用, AL02 已用, AL04 过期 */
	List<JsonObject> coupons(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String now = Store.now();
		for (JsonObject c : mine(r, st.coupons)) {
			JsonObject o = c.deepCopy();
			o.remove("UserID");
			String status = Store.s(c, "usedDate").length() > 0 ? "AL02" : Store.s(c, "invalidDate").compareTo(now) < 0 ? "AL04" : "AL01";
			o.addProperty("coupStatus", status);
			out.add(0, o);
		}
		return out;
	}

	List<JsonObject> usableCoupons(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : coupons(r))
			if (Store.s(c, "coupStatus").equals("AL01"))
				out.add(c);
		return out;
	}

	JsonObject bindCoupon(Req r) {
		String code = r.str("coupPasswd").trim();
		JsonObject schema = Store.obj(Store.obj(st.seed, "couponCodes"), code);
		if (schema.size() == 0)
			return Req.fail(0, "兑换码无效");
		for (JsonObject c : st.coupons)
			if (Store.s(c, "coupPasswd").equals(code))
				return Req.fail(0, "兑换码已被使用");
		JsonObject c = new JsonObject();
		HealthApi.merge(c, schema, "validDays");
		c.addProperty("couponNo", st.nextId());
		c.addProperty("couponID", st.nextId());
		c.addProperty("coupPasswd", code);
		c.addProperty("UserID", r.userID());
		Calendar cal = Calendar.getInstance();
		c.addProperty("effectDate", Store.format(cal.getTimeInMillis()));
		cal.add(Calendar.DAY_OF_MONTH, Store.i(schema, "validDays", 30));
		c.addProperty("invalidDate", Store.format(cal.getTimeInMillis()));
		c.addProperty("usedDate", "");
		st.coupons.add(c);
		return Req.ok(null);
	}

	JsonObject redEnvelope(Req r, String sub) {
		double balance = r.user.get("Balance").getAsDouble();
		JsonObject d = new JsonObject();
		if (sub.equals("stat")) {
			int n = 0;
			for (JsonObject b : mine(r, st.balanceChanges))
				if (Store.s(b, "ChangeType").equals("I"))
					n++;
			d.addProperty("count_num", String.valueOf(n));
			d.addProperty("totalBalance", String.format("%.2f", balance));
			return Req.ok(d);
		}
		if (sub.equals("get")) {
			// 红包即计入余额的收入, 与 stat 的计数一致
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject b : newestFirst(mine(r, st.balanceChanges)))
				if (Store.s(b, "ChangeType").equals("I")) {
					JsonObject o = new JsonObject();
					o.addProperty("RedEnvID", Store.i(b, "BalanceLogID", 0));
					o.addProperty("RedEnvNo", Store.s(b, "BalanceLogID"));
					o.addProperty("RedEnvAmount", Store.s(b, "ChangeFee"));
					o.addProperty("ActiveDate", Store.s(b, "CreateDate"));
					o.addProperty("ApplyExplain", Store.s(b, "EventDesc"));
					out.add(o);
				}
			return Req.ok(r.page(out));
		}
		JsonObject serv = null;
		for (JsonElement e : Store.arr(st.seed, "doctors")) {
			JsonObject s = Store.obj(e.getAsJsonObject(), "DoctServData");
			if (Store.s(s, "ServiceID").equals(r.str("ServiceID")))
				serv = s;
		}
		if (serv == null)
			return Req.fail(0, "服务不存在");
		double price = Store.d(serv, "DiscountPrice", Store.d(serv, "Price", 0));
		boolean support = Store.s(serv, "IsSupportRedEvp").equals("T");
		d.addProperty("AvailableAmount", String.format("%.2f", support ? Math.min(balance, price) : 0));
		d.addProperty("TotalAmount", String.format("%.2f", balance));
		d.addProperty("IsSupportRedEvp", support ? "T" : "F");
		return Req.ok(d);
	}

	// ---------- invites ----------

	List<JsonObject> invitesOf(String userID) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : st.invites)
			if (Store.s(x, "UserID").equals(userID))
				out.add(x);
		return out;
	}

	/** 新用户以邀请码(邀请人的 UserID)注册: 记下邀请, 邀请人得到奖励 */
	void invited(String inviteCode, JsonObject newUser) {
		JsonObject inviter = st.users.get(inviteCode);
		String newID = Store.s(newUser, "UserID");
		if (inviter == null || inviter == newUser)
			return;
		for (JsonObject x : st.invites)
			if (Store.s(x, "InvitedUserID").equals(newID))
				return;
		double award = Store.d(Store.obj(st.seed, "invite"), "award", 0);
		JsonObject x = new JsonObject();
		x.addProperty("UserID", inviteCode);
		x.addProperty("InvitedUserID", newID);
		x.addProperty("InvitedUserName", Store.s(newUser, "NickName"));
		x.addProperty("CreateDate", Store.now());
		x.addProperty("AwardFee", String.format("%.2f", award));
		st.invites.add(x);
		inviter.addProperty("Balance", inviter.get("Balance").getAsDouble() + award);
		JsonObject b = new JsonObject();
		b.addProperty("BalanceLogID", st.nextId());
		b.addProperty("UserID", inviteCode);
		b.addProperty("ChangeFee", String.format("%.2f", award));
		b.addProperty("ChangeType", "I");
		b.addProperty("CreateDate", Store.now());
		b.addProperty("EventDesc", "邀请好友注册奖励");
		b.addProperty("EventType", "INVITE");
		st.balanceChanges.add(b);
	}

	JsonObject rank(Req r) {
		Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
		String month = Store.now().substring(0, 7);
		for (JsonObject x : st.invites) {
			double[] s = sums.computeIfAbsent(Store.s(x, "UserID"), k -> new double[3]);
			s[0] += Store.d(x, "AwardFee", 0);
			s[1]++;
			if (Store.s(x, "CreateDate").startsWith(month))
				s[2] += Store.d(x, "AwardFee", 0);
		}
		List<Map.Entry<String, double[]>> l = new ArrayList<Map.Entry<String, double[]>>(sums.entrySet());
		l.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Map.Entry<String, double[]> e : l) {
			JsonObject o = new JsonObject();
			o.addProperty("UserID", e.getKey());
			o.addProperty("UserName", Store.s(st.users.get(e.getKey()), "NickName"));
			o.addProperty("AwardFee_SUM", e.getValue()[0]);
			o.addProperty("InviteeUserID_COUNT", (int) e.getValue()[1]);
			o.addProperty("AwardFee_SUM_M", e.getValue()[2]);
			o.addProperty("Rank", out.size() + 1);
			out.add(o);
		}
		return Req.ok200(r.page(out));
	}
}
