package com.gc.app.jsk.ui.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.util.LocalSetting;

import org.json.JSONObject;

/** What other screens (or the other side) do on the server before a job: sent through the app's own request. */
class Server {
	static JSONObject call(RequestMessage req) throws Exception {
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		new JsonRunnable(handler, JskRequestURL.getUserServerURL(), req, LocalSetting.getAccessToken(), 0).run();
		com.gc.app.jsk.StandIns.waitFor(() -> reply[0] != null);
		if (reply[0].arg1 != 1) {
			throw new AssertionError(req + " -> " + reply[0].obj);
		}
		return new JSONObject(reply[0].obj.toString());
	}

	/** A friend registers with the demo account's invite code (its user ID), as the shared register page does. */
	static void invitedFriend(String mobile) throws Exception {
		RequestMessage cert = new RequestMessage("register");
		cert.put("subMsgType", "certMobile");
		cert.put("mobile", mobile);
		cert.put("isNew", "1");
		String code = call(cert).getJSONObject("data").getString("SMSCode");
		for (String sub : new String[] { "", "setPwd" }) {
			RequestMessage reg = new RequestMessage("register");
			reg.put("subMsgType", sub);
			reg.put("mobile", mobile);
			reg.put("password", "654321");
			reg.put("mobileCodesFromServ", code);
			reg.put("mobileMessageClient", code);
			reg.put("inviteCode", LocalSetting.getInstance().getUserInfo().getUserID());
			reg.put("isNew", 1);
			call(reg);
		}
	}

	/** A service order of the demo account with the seed's first doctor, finished by the doctor. */
	static String finishedOrder(String servCat) throws Exception {
		String orderNo = order(servCat);
		close(orderNo);
		return orderNo;
	}

	/** A service order of the demo account with the seed's first doctor, still in progress. */
	static String order(String servCat) throws Exception {
		RequestMessage add = new RequestMessage("onlineConsultAdd");
		add.put("ServCat", servCat);
		add.put("person", "{\"PID\":\"" + LocalSetting.getInstance().getUserInfo().getPID() + "\"}");
		add.put("doctor", "{\"DoctorID\":\"1001\"}");
		add.put("consult", "{\"Disease\":\"头晕两周\",\"AppointmentTime\":\"2026-12-20 09:00:00\"}");
		return call(add).getJSONObject("data").getJSONObject("consult").getString("OrderNo");
	}

	/** The doctor finishes the order. */
	static void close(String orderNo) throws Exception {
		RequestMessage close = new RequestMessage("onlineConsultclose");
		close.put("OrderNo", orderNo);
		call(close);
	}
}
