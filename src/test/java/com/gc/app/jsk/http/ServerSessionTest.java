package com.gc.app.jsk.http;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.util.MD5Util;
import com.gc.app.stub.server.AppServer;
import com.google.gson.Gson;

/**
 * Login and the signed, encrypted request that follows, as LoginUtil and JsonRunnable send them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

	private AppServer server;
	private String serviceUrl;
	private final DESedeEncryptor cryptor = DESedeEncryptor.getInstance();

	@Before
	public void start() throws Exception {
		server = AppServer.start(0);
		serviceUrl = "http://127.0.0.1:" + server.getPort() + "/app_interface/apps/jsk/service.c";
	}

	@After
	public void stop() {
		server.stop();
		HttpRequest.sid = null;
		HttpRequest.JSESSIONID = null;
	}

	private JSONObject login(String name, String pwd) throws Exception {
		String msg = cryptor.encrypt("{LoginName:\"" + name + "\",Password:\"" + pwd + "\",kickoffLogins:1}");
		return new JSONObject(cryptor.decrypt(HttpRequest.doGet(serviceUrl + "?msg=" + URLEncoder.encode(msg, "UTF-8"))));
	}

	private JSONObject post(RequestMessage req, String token) throws Exception {
		String params = "msg=" + URLEncoder.encode(cryptor.encrypt(new JSONObject(req).toString()), "UTF-8");
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = MD5Util.getSignature(new String[] { HttpRequest.sid, ts, token }, params.getBytes("utf-8"));
		return new JSONObject(cryptor.decrypt(HttpRequest.doPostStr(serviceUrl + "?ts=" + ts + "&sign=" + sign, params)));
	}

	@Test
	public void loginThenSignedRequestSeesTheUser() throws Exception {
		UserInfo user = new Gson().fromJson(login("13800000000", "123456").toString(), UserInfo.class);
		HttpRequest.sid = user.sid;
		JSONObject reply = post(new RequestMessage("checkLoginStatus"), user.access_token);
		assertEquals(1, reply.getInt("ret"));
		assertEquals(user.UserID, reply.getJSONObject("data").getString("UserID"));
		assertEquals(user.PID, reply.getJSONObject("data").getString("PID"));
	}

	@Test
	public void wrongPasswordIsRefusedWithAMessage() throws Exception {
		JSONObject reply = login("13800000000", "wrong");
		assertEquals(0, reply.getInt("ret"));
		assertEquals("用户名或密码错误", reply.getString("msg"));
	}

	@Test
	public void expiredSessionAnswersRet2() throws Exception {
		UserInfo user = new Gson().fromJson(login("13800000000", "123456").toString(), UserInfo.class);
		HttpRequest.sid = user.sid;
		server.getStore().sessionTimeout = 0;
		Thread.sleep(5);
		assertEquals(2, post(new RequestMessage("checkLoginStatus"), user.access_token).getInt("ret"));
	}
}
