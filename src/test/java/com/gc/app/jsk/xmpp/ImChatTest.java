package com.gc.app.jsk.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.HttpRequest;
import com.gc.app.jsk.util.MD5Util;
import com.gc.app.stub.im.ImServer;
import com.gc.app.stub.server.AppServer;
import com.google.gson.Gson;

/**
 * IM login with the signed password, a doctor's message kept offline, a message with its receipt, against the IM and server stand-ins.
 * XMPPConnectionManager names the UI block (JSKApplication, MyConsultActivity), so until that block compiles the app's side is a
 * Smack client configured and used as XMPPConnectionManager/XMPPMessageManager do it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

	private AppServer server;
	private ImServer im;
	private String serviceUrl;
	private UserInfo user;

	@Before
	public void start() throws Exception {
		server = AppServer.start(0);
		im = ImServer.start(server.getStore(), "127.0.0.1", 0);
		im.addAccount("900001", "doctor");
		serviceUrl = "http://127.0.0.1:" + server.getPort() + "/app_interface/apps/jsk/service.c";
		DESedeEncryptor cryptor = DESedeEncryptor.getInstance();
		String msg = cryptor.encrypt("{LoginName:\"13800000000\",Password:\"123456\",kickoffLogins:1}");
		user = new Gson().fromJson(cryptor.decrypt(HttpRequest.doGet(serviceUrl + "?msg=" + URLEncoder.encode(msg, "UTF-8"))), UserInfo.class);
		HttpRequest.sid = user.sid;
	}

	@After
	public void stop() {
		im.stop();
		server.stop();
		HttpRequest.sid = null;
		HttpRequest.JSESSIONID = null;
	}

	/** XMPPConnectionManager.init and configure (receipt providers) */
	private XMPPConnection connection() {
		ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
		ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", im.getPort());
		SmackConfiguration.setPacketReplyTimeout(10000);
		c.setTruststoreType("AndroidCAStore");
		c.setSASLAuthenticationEnabled(false);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		c.setReconnectionAllowed(true);
		c.setSendPresence(true);
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		return new XMPPConnection(c);
	}

	/** XMPPConnectionManager.connectAndAuth: "(sig)"+sid+"|"+ts+"|"+signature */
	private String password(String token) throws Exception {
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		return "(sig)" + user.sid + "|" + ts + "|" + MD5Util.getSignature(new String[] { user.sid, ts, token }, null);
	}

	@Test
	public void signedPasswordLogsInAndAWrongSignatureIsRefused() throws Exception {
		XMPPConnection bad = connection();
		bad.connect();
		try {
			bad.login(user.UserID, password("not-the-token"));
			fail();
		} catch (XMPPException e) {
			assertEquals("not-authorized(401)", e.getMessage());
		}
		XMPPConnection c = connection();
		c.connect();
		c.login(user.UserID, password(user.access_token));
		assertTrue(c.isAuthenticated());
		assertEquals(user.UserID + "@127.0.0.1/Smack", c.getUser());
		c.disconnect();
	}

	@Test
	public void doctorMessageWaitsOfflineAndUserMessageGetsItsReceipt() throws Exception {
		XMPPConnection doctor = connection();
		doctor.connect();
		doctor.login("900001", "doctor");
		DeliveryReceiptManager.getInstanceFor(doctor).enableAutoReceipts();
		PacketCollector atDoctor = doctor.createPacketCollector(new PacketTypeFilter(Message.class));
		Message hello = new Message(user.UserID + "@127.0.0.1", Message.Type.chat);
		hello.setBody("您好");
		hello.setProperty("Type", "text");
		hello.setProperty("OrderNo", "OD1");
		doctor.sendPacket(hello);

		XMPPConnection app = connection();
		app.connect();
		PacketCollector atApp = app.createPacketCollector(new PacketTypeFilter(Message.class));
		app.login(user.UserID, password(user.access_token));
		DeliveryReceiptManager.getInstanceFor(app).enableAutoReceipts();
		final BlockingQueue<String> receipts = new ArrayBlockingQueue<String>(1);
		DeliveryReceiptManager.getInstanceFor(app).addReceiptReceivedListener(new ReceiptReceivedListener() {
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				receipts.add(receiptId);
			}
		});
		Message offline = (Message) atApp.nextResult(5000);
		assertEquals("您好", offline.getBody());
		assertEquals("900001@127.0.0.1/Smack", offline.getFrom());
		assertEquals("OD1", offline.getProperty("OrderNo"));

		// ConsultSendMessageUtils + XMPPMessageManager + XMPPConnectionManager.sendMessage
		Message msg = new Message();
		msg.setFrom(user.UserID);
		msg.setTo("900001@" + app.getServiceName());
		msg.setBody("头痛三天了");
		msg.setProperty("Type", "text");
		msg.setProperty("OrderNo", "OD1");
		msg.setProperty("ts", System.currentTimeMillis());
		DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
		Chat chat = app.getChatManager().createChat(msg.getTo(), msg.getTo(), null);
		chat.sendMessage(msg);
		Message got = (Message) atDoctor.nextResult(5000);
		assertEquals("头痛三天了", got.getBody());
		assertEquals(user.UserID + "@127.0.0.1/Smack", got.getFrom());
		assertEquals(msg.getPacketID(), receipts.poll(5, TimeUnit.SECONDS));

		RequestMessage req = new RequestMessage("ofChatHistory");
		req.put("doctorId", "900001");
		String params = "msg=" + URLEncoder.encode(DESedeEncryptor.getInstance().encrypt(new JSONObject(req).toString()), "UTF-8");
		JSONObject history = new JSONObject(DESedeEncryptor.getInstance().decrypt(HttpRequest.doPostStr(serviceUrl, params)));
		assertEquals("头痛三天了", history.getJSONArray("data").getJSONObject(0).getString("MessageBody"));
		assertEquals("OD1", history.getJSONArray("data").getJSONObject(0).getString("Prop02"));
		assertEquals(2, history.getJSONArray("data").length());
		app.disconnect();
		doctor.disconnect();
	}
}
