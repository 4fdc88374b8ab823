/*
 * Checks that a doctor's message sent before the user is on IM is delivered once the app's own
 * login brings up the IM login. The message must be stored in the consulting records, broadcast as
 * "jsk_message" and shown as one notification. The test then closes the connection's socket
 * underneath it and waits for the reconnect broadcast and a fresh authentication. A second message
 * from the doctor must then add a second record to the same order.
 */
package com.gc.app.jsk.ui.consult.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.ui.activity.main.AppLauncher;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.Collections;

/**
 * The IM login that follows the app's login, its reconnect, and a doctor's message stored, broadcast and notified.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void fresh() throws Exception {
		Doctor.freshIm();
	}

	@Test
	public void imLogsInAfterAppLoginReceivesAndReconnects() throws Exception {
		standIns.login();
		Doctor doctor = new Doctor(standIns);
		doctor.send("OD1", "text", "您好，我是李医生"); // the user is not on IM yet: kept for later
		// The app's own package is reported at IMPORTANCE_CACHED, that is in the background,
		// before the launcher starts, and the single notification checked below is expected under
		// this condition.
		RunningAppProcessInfo background = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		Robolectric.buildActivity(AppLauncher.class).setup();
		XMPPConnectionManager im = XMPPConnectionManager.getInstance();
		// The IM login does not finish on the test thread, so its state is polled rather than
		// asserted at once.
		StandIns.waitFor(() -> im.isAuthenticated());
		Context app = RuntimeEnvironment.getApplication();
		// Exactly one row for OD1 shows the message held back before login arrived, and arrived
		// only once.
		StandIns.waitFor(() -> DBManager.getConsultingRecord(app, "OD1").size() == 1);
		ChatMessage row = DBManager.getConsultingRecord(app, "OD1").get(0);
		assertEquals("您好，我是李医生", row.getContent());
		assertEquals(Doctor.ID, row.getDoctorUserId());
		// findFirst().get() throws if no "jsk_message" broadcast was sent, which fails the test
		// here.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "jsk_message".equals(i.getAction())).findFirst().get();
		assertEquals("OD1", ((ChatMessage) sent.getSerializableExtra("message")).getOrderNo());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.waitFor(() -> shadowOf(nm).size() == 1);

		// the line drops: the app reconnects and logs in again by itself
		java.lang.reflect.Field socket = XMPPConnection.class.getDeclaredField("socket");
		// Reading a non-public field needs this before get() will succeed.
		socket.setAccessible(true);
		((Socket) socket.get(im.getConnection())).close();
		StandIns.waitFor(() -> {
			try { // the reconnecting thread adds its broadcasts meanwhile
				return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
						.anyMatch(i -> "xmpp_connection_changed".equals(i.getAction()));
			} catch (java.util.ConcurrentModificationException e) {
				// Returning false only makes waitFor poll again, so a list changing under the
				// stream is not a failure.
				return false;
			}
		});
		StandIns.waitFor(() -> im.isAuthenticated());
		doctor.send("OD1", "text", "请问哪里不舒服？");
		// Two rows means the message before the drop and the one after it both reached OD1.
		StandIns.waitFor(() -> DBManager.getConsultingRecord(app, "OD1", "9999", 5).size() == 2);
		doctor.logout();
	}
}
