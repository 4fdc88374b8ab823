package com.gc.app.jsk.ui.consult;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gc.app.jsk.entity.ConsultInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.util.LocalSetting;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * What the consult tests do besides the screens: ask the server as the app does (to set up a doctor's order), call a
 * page's JavaScript bridge as the page's script does, find a view by its text.
 */
final class Consult {

	private Consult() {
	}

	/** One request to the server stand-in through the app's JsonRunnable; the reply text. */
	static String call(RequestMessage request) {
		// An array so the handler lambda can write the reply.
		final String[] reply = new String[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			// String.valueOf turns a missing obj into "null" instead of throwing.
			reply[0] = String.valueOf(msg.obj);
			return true;
		});
		// run() executes on the test thread; idling the main looper then delivers the posted
		// reply. If nothing is posted, call() returns null.
		new JsonRunnable(handler, JskRequestURL.getUserServerURL(), request, LocalSetting.getAccessToken(), 0).run();
		shadowOf(Looper.getMainLooper()).idle();
		return reply[0];
	}

	static DoctorInfo doctor(int id) throws Exception {
		RequestMessage request = new RequestMessage("doctorList");
		request.put("DoctorID", id);
		request.setVersion(1);
		// Takes the first doctor of the list; an empty list throws.
		String doctor = new JSONObject(call(request)).getJSONArray("data").getJSONObject(0).toString();
		return new Gson().fromJson(doctor, DoctorInfo.class);
	}

	/** An order of the demo user with this doctor, as the booking form places it. */
	static ConsultInfo order(int doctorID, String servCat) throws Exception {
		RequestMessage request = new RequestMessage("onlineConsultAdd");
		request.put("ServCat", servCat);
		// person, doctor and consult go as JSON text inside the request, as the booking form sends
		// them.
		request.put("person", new JSONObject().put("PID", LocalSetting.getInstance().getUserInfo().getPID()).toString());
		request.put("doctor", new JSONObject().put("DoctorID", String.valueOf(doctorID)).toString());
		request.put("consult", new JSONObject().put("Disease", "头痛三天").put("OrderSource", "DB01").toString());
		request.setVersion(5);
		String consult = new JSONObject(call(request)).getJSONObject("data").getJSONObject("consult").toString();
		return new Gson().fromJson(consult, ConsultInfo.class);
	}

	/** Calls the page's "AndroidFunction" bridge as its script does. */
	static void js(WebView page, String method, String... args) throws Exception {
		// Throws a NullPointerException below if the page registered no "AndroidFunction" bridge.
		Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
		Class<?>[] types = new Class<?>[args.length];
		// Every bridge parameter is taken as a String, so the method is found by name and argument
		// count.
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// Needed when the bridge class itself is not public, even for a public method.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/**
	 * The root itself counts; children are searched depth-first and the first match wins.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view showing this text, or null. */
	static View text(View root, String text) {
		// Unlike MyArchiveTest.find, visibility is not checked, so a hidden view can match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
