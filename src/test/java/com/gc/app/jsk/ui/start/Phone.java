package com.gc.app.jsk.ui.start;

import android.app.Activity;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.stub.server.Store;

import java.lang.reflect.Field;
import java.util.Map;

/** What the user reads off the phone: the SMS code the server sent to a number. */
class Phone {

	/** Types the number on a RegisteredActivity_New screen, asks for the code and types the one the SMS brings. */
	static void typeSmsCode(StandIns standIns, Activity screen, String mobile) throws Exception {
		((TextView) screen.findViewById(R.id.login_et_mobile)).setText(standIns.loginName(mobile));
		final TextView sms = screen.findViewById(R.id.login_btn_sms);
		sms.performClick();
		// The button's text starts with 还有 once the countdown runs, that is, after the code
		// request went through. Reading the code earlier may find none.
		StandIns.waitFor(() -> sms.getText().toString().startsWith("还有"));
		((TextView) screen.findViewById(R.id.login_et_sms)).setText(smsCode(standIns.server.getStore(), mobile));
	}

	@SuppressWarnings("unchecked")
	static String smsCode(Store store, String mobile) throws Exception {
		// The map is a private field of the store, read by reflection.
		Field codes = Store.class.getDeclaredField("smsCodes");
		codes.setAccessible(true);
		// Locks the store, so the read is ordered with any writer holding the same lock.
		synchronized (store) {
			// Keyed by the plain number, not by loginName(mobile). Null when no code was sent to
			// it.
			return ((Map<String, String>) codes.get(store)).get(mobile);
		}
	}
}
