package com.gc.app.jsk.ui.archive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.util.LocalSetting;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the archive tests ask the server the way the app does (JsonRunnable, the logged-in user's token): data a job needs and what the server holds after it. */
class ArchiveServer {

	/** Sends msgType/subMsgType with the pairs given and returns the reply's data. */
	static Object call(String msgType, String sub, Object... pairs) throws Exception {
		RequestMessage m = new RequestMessage(msgType);
		if (sub != null)
			m.put("subMsgType", sub);
		m.put("version", 2);
		// Pairs alternate key, value. Keys must be Strings, and an odd count throws at the last
		// key.
		for (int i = 0; i < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		// reply[0] holds the boxed msg.arg1 and stays null until the handler runs, which is what
		// waitFor polls.
		final Object[] reply = new Object[2];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.arg1;
				reply[1] = msg.obj;
			}
		};
		// The reply is posted to h on the main looper, so it is only handled while waitFor idles
		// that looper.
		new JsonRunnable(h, JskRequestURL.getUserServerURL(), m, LocalSetting.getAccessToken(), 1).run();
		StandIns.waitFor(() -> reply[0] != null);
		// An arg1 of 1 means success; any other value fails with the reply text.
		if (!Integer.valueOf(1).equals(reply[0]))
			throw new AssertionError(msgType + "/" + sub + " failed: " + reply[1]);
		// msg.obj is the reply text. Its "data" may be an array or an object, so callers parse its
		// string form.
		return new JSONObject(String.valueOf(reply[1])).opt("data");
	}

	/** The user's archives, newest first, as ArchiveMainActivity asks for them. */
	static JSONArray persons() throws Exception {
		return new JSONArray(String.valueOf(call("healthRecordAdd", "get", "fields", "", "sortKey", "CreateDate desc", "pageLimit", 20, "pageNum", 1)));
	}

	static JSONObject person(String pid) throws Exception {
		// Filters by PID. getJSONObject(0) throws when no record matches.
		return new JSONArray(String.valueOf(call("healthRecordAdd", "get", "fields", "PID|" + pid, "pageLimit", 20, "pageNum", 1))).getJSONObject(0);
	}

	/** Adds a family member as PersonInfoActivity does, and returns the stored record. */
	static JSONObject addPerson(String name) throws Exception {
		JSONObject p = new JSONObject().put("PName", name).put("NickName", name).put("PSex", "AX02").put("RelationType", "女儿");
		return new JSONArray(String.valueOf(call("healthRecordAdd", "put", "data", new JSONArray().put(p)))).getJSONObject(0);
	}

	/** A blood pressure reading of a member, as a device upload sends it. */
	static void addPressure(JSONObject person, int sbp) throws Exception {
		addReading(person, "BP", "SBP", sbp, "DBP", 80, "Pulse", 70);
	}

	/** A reading of a member (device type, then field/value pairs), as a device upload sends it. */
	static void addReading(JSONObject person, String type, Object... values) throws Exception {
		JSONObject r = new JSONObject().put("PID", person.getString("PID")).put("DeviceType", type).put("TestingTime", "2016-03-01 08:00:00");
		for (int i = 0; i < values.length; i += 2)
			r.put((String) values[i], values[i + 1]);
		call("testingDataAdd", null, "data", new JSONArray().put(r));
	}

	/** Adds a medical record as AddCaseActivity does. */
	static JSONObject addCase(JSONObject person, String hospital) throws Exception {
		return addCase(person, hospital, new JSONObject().put("CaseType", "BM06"));
	}

	static JSONObject addCase(JSONObject person, String hospital, JSONObject c) throws Exception {
		// c is changed in place and carries both the member's PatientID and PID; treatment date,
		// hospital, faculty and doctor are fixed.
		c.put("PatientID", person.getString("PatientID")).put("PID", person.getString("PID"))
				.put("TreatmentDate", "2016-3-1 上午").put("Hospital", hospital).put("Faculty", "内科").put("Doctor", "李四");
		return new JSONArray(String.valueOf(call("medicalRecordAddOrUpdate", "put", "data", new JSONArray().put(c)))).getJSONObject(0);
	}
}
