/*
 * Builds and sends login and logout requests to the user server. Three asynchronous logins hand a
 * JsonRunnable to the thread pool. Each one first encrypts a JSON-like payload into a single "msg"
 * parameter and falls back to a plain query string if that fails. The synchronous login fetches
 * the response itself, decrypts it when needed and saves a valid UserInfo through LocalSetting.
 * reLogin reuses that path with the stored credentials and guards it with a shared lock and flag.
 */
package com.gc.app.jsk.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.common.util.GetDeviceInfoUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.HttpRequest;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.google.gson.Gson;

import java.net.URLEncoder;

public class LoginUtil {
	private static boolean _duringLogin = false;
	private static Object lock = new Object();

	public static void logout(Handler mHandler) {
		// The token is read before saveUserInfo(null) below; clearing the user first would make
		// getAccessToken return null.
		JsonRunnable run = new JsonRunnable(mHandler, JskRequestURL.getUserServerURL()
				+ JskRequestURL.getRequestSign((byte[]) null, LocalSetting.getAccessToken()) + "&state=logout", null, -1);
		ThreadPoolUtils.execute(run);
		LocalSetting.getInstance().saveUserInfo(null);

		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, while the database is closed on the caller's thread right
				// after.
				XMPPConnectionManager.getInstance().disConnection(); //关闭连接
			}
		});
		DBManager.disconnect(); //关闭数据库连接
	}

	public static void login(Handler mHandler, String loginName, String password, boolean kickFlag) {
		login(mHandler, loginName, password, kickFlag, null, null, null);
	}

	public static void login(Handler mHandler, String loginName, String password, boolean kickFlag, String mobile,
			String mobileCodesFromServ, String mobileMessageClient) {
		if (!TextUtils.isEmpty(loginName) || !TextUtils.isEmpty(mobile)) {
			String sign = null;
			String device = "{" + GetDeviceInfoUtil.getDeviceInfo2(ApplicationBase.getContext()) + "}";
			DESedeEncryptor encryptor = null;
			try {
				encryptor = DESedeEncryptor.getInstance();
				String str = "{LoginName:\"" + loginName + "\"";
				// SMS login is chosen only when all three SMS values are non-null; otherwise the
				// password form is sent, with a null password sent as "".
				if (mobile != null && mobileCodesFromServ != null && mobileMessageClient != null) {
					if (mobileCodesFromServ.contains("0|"))
						mobileCodesFromServ = mobileCodesFromServ.substring(2, mobileCodesFromServ.length());
					str += ",mobile:\"" + mobile + "\",mobileCodesFromServ:\"" + mobileCodesFromServ
							+ "\", mobileMessageClient:\"" + mobileMessageClient + "\",sub_command:\"loginBySms\""; //  手机验证码登录
				} else {
					str += ",Password:\"" + (password == null ? "" : password) + "\""; // 密码登陆
				}
				if (kickFlag)
					str += ",kickoffLogins:1"; // 1: 踢掉异地同一账号的已登录用户
				str += "}";
				// Any exception from encryption or encoding leaves sign null, which selects the
				// unencrypted query below.
				sign = encryptor.encrypt(str);
				sign = "?msg=" + java.net.URLEncoder.encode(sign, "UTF-8");
			} catch (Exception e) {
				encryptor = null;
			}
			if (sign == null) {
				sign = "?LoginName=" + mobile + "&Password=" + password;
				if (kickFlag)
					sign += "&kickoffLogins=1";
				sign += "&device=" + URLEncoder.encode(device);
			}
			// The encryptor, null after a failure, travels with the request.
			JsonRunnable run = new JsonRunnable(mHandler, JskRequestURL.getUserServerURL() + sign, -2, encryptor);
			ThreadPoolUtils.execute(run);
		}
	}

	public static void login(Handler mHandler, String platform, String openid, String nickname, String headimgurl, boolean kickFlag) {
		if(!TextUtils.isEmpty(platform) || !TextUtils.isEmpty(platform)) {
			String sign = null;
			String device = "{" + GetDeviceInfoUtil.getDeviceInfo2(ApplicationBase.getContext()) + "}";
			DESedeEncryptor encryptor = null;
			try {
				encryptor = DESedeEncryptor.getInstance();
				String str = "{platform:\"" + platform + "\", openid:\"" + openid + "\", nickname:\"" + nickname + "\", headimgurl:\"" + headimgurl + "\", sub_command:\"loginByPlatform\"";
				if (kickFlag)
					str+= ",kickoffLogins:1"; // 踢掉异地同一账号的已登录用户
				str += "}";
				sign = encryptor.encrypt(str);
				sign = "?msg=" + URLEncoder.encode(sign, "UTF-8");
			} catch (Exception e) {
				encryptor = null;
			}
			if (sign == null) {
				sign = "?platform=" + platform + "&openid=" + openid + "&nickname=" + nickname + "&headimgurl=" + headimgurl;
				if (kickFlag)
					sign += "&kickoffLogins=1";
				sign += "&device=" + URLEncoder.encode(device);
			}
			JsonRunnable run = new JsonRunnable(mHandler, JskRequestURL.getUserServerURL() + sign, -2, encryptor);
			ThreadPoolUtils.execute(run);
		}
	}
	
	/**
	 * 登录请求
	 */
	public static boolean login(String user, String pwd, Runnable callback) {
		boolean ret = false;
		// The literal string "null" is rejected like an empty name.
		if ((user != null && user.length() != 0) && !user.equals("null")) {
			String sign = null;
			String device = "{"+GetDeviceInfoUtil.getDeviceInfo2(ApplicationBase.getContext())+"}";
			DESedeEncryptor encryptor = null;
			try {
				encryptor = DESedeEncryptor.getInstance();
				sign = "{LoginName:\"" + user + "\",Password:\"" + pwd + "\",device:" + device + "}";
				sign = encryptor.encrypt(sign);
				sign = "?msg=" + java.net.URLEncoder.encode(sign, "UTF-8");
			} catch (Exception e) {
				encryptor = null;
			}
			if (sign == null)	sign = "?LoginName=" + user + "&Password=" + pwd+"&device="+ URLEncoder.encode(device);
			try {
				// Blocks the calling thread until the response arrives; the callback also runs on
				// this thread.
				String json = HttpRequest.doGet(JskRequestURL.getUserServerURL() + sign);
				// A response not starting with "{" is taken as encrypted; if decryption fails, the
				// text stays unparseable and the method returns false.
				if (encryptor != null && json != null && json.length() > 0 && !json.startsWith("{")) {
					try {
						json = encryptor.decrypt(json);
					} catch (Exception e) {
					}
				}
				if (json != null && json.startsWith("{")) {
					Gson gson = new Gson();
					UserInfo userInfo = gson.fromJson(json, UserInfo.class);
					// 判断是否返回了有效的用户ID
					if (userInfo != null && userInfo.UserID != null && userInfo.UserID.length() > 0) {
						// The raw response JSON is stored as is, so LocalSetting does not
						// re-serialize it.
						LocalSetting.getInstance().saveUserInfo(userInfo, json);
						if (callback != null)
							callback.run();
						ret = true;
					}
				}
			} catch (Exception ex) {
			}
		}
		return ret;
	}

	public static boolean duringLogining() {
		// Uses the same lock that reLogin holds for its whole login, so this call waits until any
		// running reLogin finishes.
		synchronized (lock) {
			return _duringLogin;
		}
	}
	public static boolean reLogin(Runnable callback) {
		synchronized (lock) {
			boolean ret = false;
			String user = LocalSetting.getInstance().getUserAccount();
			String pwd =  LocalSetting.getInstance().getUserPwd();
			if ((user != null && user.length() != 0)) {
				// Trims the stored account: "abc/x" becomes "abc", and "x_abc" becomes "abc" when
				// there is no '/' after the first character.
				int k = user.indexOf('/');
				if (k > 0) {
					user = user.substring(0, k);
				}
				else {
					k = user.indexOf('_');
					if (k > 0) {
						user = user.substring(k+1);
					}
				}
				
				// The lock is reentrant, so this branch is reached only when the same thread
				// re-enters reLogin, for example from the callback.
				if (_duringLogin) {
					Log.e("relogin()", "不应进入该行代码");
				}
				else {
					_duringLogin = true;
					try {
						ret = login(user, pwd, callback);
					}
					finally {
						// Reset in finally so a thrown exception cannot leave the flag stuck at
						// true.
						_duringLogin = false;
					}
				}
			}
			return ret;
		}
	}
}
