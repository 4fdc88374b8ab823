package com.gc.app.jsk.ui.consult.chat;

import android.app.Dialog;
import android.content.Intent;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.gc.app.jsk.xmpp.manager.XMPPMessageManager;
import com.gc.app.stub.server.Store;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The seed's doctor 1001 (IM account 900001) as a second Smack client on the IM stand-in, and the app's IM side
 * made fresh for a test (its managers are process-wide singletons bound to the application of the test that made them).
 */
public class Doctor {
	static final String ID = "900001";

	final XMPPConnection connection;
	private final PacketCollector inbox;

	public Doctor(StandIns standIns) throws Exception {
		ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
		ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
		standIns.im.addAccount(ID, "doctor");
		ConnectionConfiguration c = new ConnectionConfiguration(standIns.im.getDomain(), standIns.im.getPort());
		c.setSASLAuthenticationEnabled(false);
		connection = new XMPPConnection(c);
		connection.connect();
		inbox = connection.createPacketCollector(new PacketTypeFilter(Message.class));
		connection.login(ID, "doctor");
		DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
	}

	/** The next message the user sent (not the "join" tip nor a bare receipt), while the app runs on. */
	Message next() throws Exception {
		Message[] got = new Message[1];
		StandIns.waitFor(() -> {
			Message m = (Message) inbox.pollResult();
			if (m != null && m.getBody() != null && !"join".equals(m.getBody())) {
				got[0] = m;
			}
			return got[0] != null;
		});
		return got[0];
	}

	public void send(String orderNo, String type, String body) {
		Message m = new Message(LocalSetting.getInstance().getUserInfo().UserID + "@" + connection.getServiceName(), Message.Type.chat);
		m.setBody(body);
		m.setProperty("Type", type);
		m.setProperty("OrderNo", orderNo);
		connection.sendPacket(m);
	}

	/**
	 * Smack 3.2.1's packet writer can miss its shutdown wake-up (it tests its flag, then waits), so it never ends the
	 * stream and disconnect waits on the blocked reader for good: the writer is woken again until disconnect returns.
	 */
	public void logout() {
		Thread disconnect = new Thread(connection::disconnect);
		disconnect.start();
		try {
			Field f = XMPPConnection.class.getDeclaredField("packetWriter");
			f.setAccessible(true);
			Object writer = f.get(connection);
			Method shutdown = writer.getClass().getMethod("shutdown");
			shutdown.setAccessible(true);
			while (disconnect.isAlive()) {
				disconnect.join(500);
				shutdown.invoke(writer);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drops the app's IM managers left by an earlier test, so this test's application makes its own. */
	public static void freshIm() throws Exception {
		for (Class<?> c : new Class<?>[] { XMPPConnectionManager.class, XMPPMessageManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					Object old = f.get(null);
					if (old instanceof XMPPConnectionManager) {
						((XMPPConnectionManager) old).disConnection();
					} else if (old != null) {
						((XMPPMessageManager) old).shutdown();
					}
					f.set(null, null);
				}
			}
		}
	}

	/** The chat as the free intake opens it (consultType, Person, Doctor, Consult), its order made by the dialog's OK. */
	static ConsultSingleActivity openChat() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultSingleActivity.class);
		intent.putExtra("consultType", "YZ31");
		intent.putExtra("Person", "{\"PID\":\"" + LocalSetting.getInstance().getUserInfo().getPID() + "\"}");
		intent.putExtra("Doctor", "{\"DoctorID\":\"1001\"}");
		intent.putExtra("Consult", "{\"Disease\":\"头痛三天\",\"OrderSource\":\"DB01\"}");
		ConsultSingleActivity chat = Robolectric.buildActivity(ConsultSingleActivity.class, intent).setup().get();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		StandIns.waitFor(() -> chat.findViewById(R.id.btn_right).isShown());
		return chat;
	}

	static void click(Dialog dialog, int id) {
		dialog.getWindow().findViewById(id).performClick();
	}

	/** The server's consult orders. */
	@SuppressWarnings("unchecked")
	static List<JsonObject> orders(StandIns standIns) throws Exception {
		Field f = Store.class.getDeclaredField("orders");
		f.setAccessible(true);
		return (List<JsonObject>) f.get(standIns.server.getStore());
	}
}
