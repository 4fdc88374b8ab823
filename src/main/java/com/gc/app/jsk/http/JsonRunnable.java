/*
 * Runs one HTTP request on a worker thread and reports the result to a Handler as a Message. The
 * message's what is the caller's code, arg1 is a status, arg2 is the server's ret value and obj is
 * the reply body or an error text. The constructors take a ready URL and body, or build an
 * encrypted, signed POST body through preparePostParams, which sets url, params and cryptor before
 * run reads them. run sends a GET when params is null and a POST otherwise, decrypts a non-JSON
 * reply when a cryptor is set, and then maps ret to a status.
 */
package com.gc.app.jsk.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.LoginUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRunnable implements Runnable {

	private static String TAG = JsonRunnable.class.getSimpleName();

	private String url;
	private Handler handler;
	private String params;
	private int what;
	/**
	 * When non-null, run decrypts replies that do not start with "{"; preparePostParams swaps it
	 * for the shared cryptor, or sets it to null if that fails.
	 */
	private DESedeEncryptor cryptor = null;
	private int tryTimes = 0;
	/**
	 * Kept with origParams so preparePostParams can rebuild the request with a new access token.
	 */
	private String origServerUrl = null;
	private JSONObject origParams = null;

	private boolean isHttps = false;

	/**
	 * params stays null, so run sends a GET; the given cryptor is used only to decrypt the reply.
	 */
	public JsonRunnable(Handler handler, String url, int what,
			DESedeEncryptor cryptor) {
		this.handler = handler;
		this.url = url;
		this.params = null;
		this.what = what;
		this.cryptor = cryptor;
	}

	/**
	 * The body is posted exactly as given, and with no cryptor the reply is used undecrypted.
	 */
	public JsonRunnable(Handler handler, String url, String httpparams, int what) {
		this.handler = handler;
		this.url = url;
		this.params = httpparams;
		this.what = what;
	}

	public JsonRunnable(Handler handler, String serverUrl, JSONObject hmparams,
			String access_token, int what) {
		this.handler = handler;
		this.what = what;

		url = serverUrl;
		origServerUrl = serverUrl;
		origParams = hmparams;
		preparePostParams(serverUrl, hmparams, access_token);
	}

	/**
	 * The map becomes a JSONObject; a null map stays null, which gives a plain GET of serverUrl.
	 */
	public JsonRunnable(Handler handler, String serverUrl,
			HashMap<String, Object> hmparams, String access_token, int what) {
		this(handler, serverUrl,
				(hmparams == null) ? (JSONObject) null : new JSONObject(
						hmparams), access_token, what);
	}

	/**
	 * Sets url and params, choosing between an encrypted "msg=" body and plain JSON, and appends a
	 * request signature when a token is given.
	 */
	private void preparePostParams(String serverUrl, JSONObject jsonParams,
			String access_token) {
		if (jsonParams != null) {
			try {
				String state = jsonParams.getString("msgType");
				if (state != null
						&& (state.equals("register") || state.equals("misc"))
						&& url.indexOf("state=") == -1) {
					url += ((url.indexOf('?') == -1) ? "?" : "&") + "state="
							+ state;
				}
			} catch (Exception e) {

			}
			try {
				cryptor = LocalSetting.getInstance().getCryptor();
				// 取得密钥和透传需要的data数据
				params = "msg="
						+ URLEncoder.encode(
								cryptor.encrypt(jsonParams.toString()), "UTF-8");
				if (serverUrl.indexOf('?') == -1) {
					if (access_token != null && access_token.length() > 0)
						url = serverUrl
								+ JskRequestURL
										.getRequestSign(
												params.getBytes("utf-8"),
												access_token);
				}
			} catch (Exception e) {
				// Any failure here (no cryptor, an encryption error or an encoding error) falls
				// through to the plain-JSON body below.
				cryptor = null;
			}
			// Plain fallback: the body is the raw JSON text, and it is signed over its
			// default-charset bytes.
			if (cryptor == null) {
				params = jsonParams.toString();
				if (serverUrl.indexOf('?') == -1) {
					if (access_token != null && access_token.length() > 0)
						url = serverUrl
								+ JskRequestURL.getRequestSign(
										params.getBytes(), access_token);
				}
			}
		} else
			url = serverUrl;
		if (jsonParams != null)
			Log.d(TAG + ".params", jsonParams.toString());
	}

	public void run() {
		if (handler != null) {

			// Obtaining the message from the handler ties delivery to that handler; with a null
			// handler run does nothing.
			Message msg = handler.obtainMessage();
			msg.what = what;

			// With no network, status -3 is sent and no request is made.
			if (JSKApplication.isNetworkAvailable() == false) {
				msg.arg1 = -3;
				handler.sendMessage(msg);
				return;
			}

			// Only logged; the request still goes ahead.
			if (LoginUtil.duringLogining()) {
				Log.e(TAG, "Error when duringLogining = true for " + url);
			}
			Log.d(TAG + ".URL", url);

			try {
				String rtnStr = null;
				if (!isHttps) {
					long timestamp = System.currentTimeMillis();
					if (this.params == null) {
						rtnStr = HttpRequest.doGet(this.url);
					} else {
						rtnStr = HttpRequest.doPostStr(this.url, this.params);
					}
					// A reply that starts with "{" is treated as plain JSON. If decryption fails,
					// the encrypted text is kept, and the JSON parse below then yields -4.
					if (cryptor != null && rtnStr != null
							&& rtnStr.length() > 0 && !rtnStr.startsWith("{")) {
						try {
							rtnStr = cryptor.decrypt(rtnStr);
						} catch (Exception e) {
						}
					}

					Log.d(TAG + ".JSON", rtnStr);
				}

				if (rtnStr == null) {
					msg.obj = "请求失败";
					msg.arg1 = -2;
					handler.sendMessage(msg);
					return;
				}
				// By default arg1 is 1 and obj is the raw body, and these stay as they are when
				// the reply has no "ret" field.
				msg.obj = rtnStr;
				msg.arg1 = 1;
				JSONObject json = new JSONObject(rtnStr);
				if (json.has("ret")) {
					int retInt = json.getInt("ret");
					msg.arg2 = retInt;
					// ret 1 or 200–299 counts as success, so arg1 stays 1 and user info is
					// touched. For example, 204 succeeds and 300 does not.
					if (retInt == 1 || (retInt >= 200 && retInt < 300)) {
						LocalSetting.getInstance().touchUserInfo();
					} else {
						// ret 2 gives -1. Any other failing ret gives -6 only when what is -2 and
						// ret is -5, and -2 otherwise.
						if (retInt == 2) {
							msg.arg1 = -1;
							boolean needRelogin = false;
							if (needRelogin) {
								if (LocalSetting.getInstance()
										.isSessionTimeout()) {
									// 当前session已经timeout，重新登录
									if (LoginUtil.reLogin(null)) {
										// 登录成功，则重新提交上一次请求
										preparePostParams(origServerUrl,
												origParams,
												LocalSetting.getAccessToken());
										run();
										return;
									}
								} else {
									msg.arg1 = -5;
									json.put("msg",
											"最近有人以同样身份，在其它手机上登录");
								}
							}
						} else {
							// token in use，表示登录冲突，需要重新输入登录令牌
							if (what == -2 && retInt == -5) {
								// token in use
								msg.arg1 = -6;
							} else
								msg.arg1 = -2;
						}
						// On failure, obj becomes the server's msg, or a fixed failure text when
						// msg is missing or blank.
						if (!json.has("msg")
								|| json.getString("msg").trim().length() == 0)
							msg.obj = "请求失败";
						else
							msg.obj = json.getString("msg");
					}

				}
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
				msg.arg1 = -1;
			} catch (JSONException e) {
				// A reply that is not valid JSON gives -4, and obj keeps the raw body.
				msg.arg1 = -4;
			} catch (IOException e) {
				msg.obj = "服务器异常,请稍后再试!!!";
				msg.arg1 = -2;
			} catch (Exception e) {
				msg.arg1 = -2;
			}

			handler.sendMessage(msg);

		}
	}

}
