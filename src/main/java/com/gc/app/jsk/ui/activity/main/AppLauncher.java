/*
 * Splash screen that shows the app version and, for a returning user who has network and a saved
 * account, checks the stored token with the server while a 3-second timer runs. The timer message
 * and the login reply both arrive in handleMessage. Each sets a flag and calls startOtherActivity,
 * which moves on only once the timer has fired and, if a request was sent, its reply is in. It
 * then opens MainActivity, LoginActivity or, on first run, GuideActivity, and finishes.
 */
package com.gc.app.jsk.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.util.Helper;
import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.ui.activity.login.LoginActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.UpdateVersion;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;

import org.jivesoftware.smack.XMPPException;

/**
 * 程序启动
 */
public class AppLauncher extends Activity implements Handler.Callback {
	private static final String TAG = AppLauncher.class.getSimpleName();

	private static final int MSG_WHAT_CHECK_LOGIN_STATUS = 4501;
	private static final int MSG_WHAT_DELAY_MESSAGE = 4502;// start 页面停顿3秒
	private TextView mVersion;
	private int versionCode;
	/**
	 * Created with this activity as its callback, so the JsonRunnable reply and the delayed
	 * message are both handled by handleMessage on the main thread.
	 */
	Handler handler = new Handler(this);

	LocalSetting localSetting = null;

	/**
	 * Navigation flags read by startOtherActivity: mIsRequest says a login check was sent,
	 * mIsLoginSucccess and mIsLoginError record its outcome, and mIsTimeOut marks the end of the
	 * 3-second splash.
	 */
	private boolean mIsLoginSucccess;
	private boolean mIsLoginError;// 如果登录失败，也需要跳出页面，给用户进行重新输入账户密码操作
	private boolean mIsTimeOut = false;
	private boolean mIsRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_init);
		mVersion = (TextView) findViewById(R.id.tv_version);
		// 获取当前版本号
		String version = Helper.getVersionName(this);

		if (mVersion == null) {
			Toast.makeText(this, "mVersion", Toast.LENGTH_LONG).show();
		}

		if (version == null) {
			Toast.makeText(this, "version", Toast.LENGTH_LONG).show();
		}
		mVersion.setText(version);
		versionCode = new UpdateVersion(this).getVersionCode();

		localSetting = LocalSetting.getInstance();
		mIsLoginSucccess = false;
		// 自动登录逻辑
		UserInfo userInfo = localSetting.getUserInfo();
		String loginName = localSetting.getUserAccount();
		boolean isFirst = localSetting.getIsFirst();
		boolean isNet = NetWorkUtil.isNetworkAvailable(AppLauncher.this);
		Log.d(TAG, "自动登陆：loginName:[" + loginName + "] isFirst:[" + isFirst
				+ "] isNet:[" + isNet + "]");
		// 如果是第一次进入app,跳出的引导页 || 在无网络下并且没有保存过登录帐号，则只跳到引导页
		if (isFirst || !isNet || userInfo == null || loginName == null
				|| loginName.length() <= 0) {

			Log.d(TAG, "自动登陆: 不自动登录");
			// No request is sent, so startOtherActivity later decides on the timer alone; for
			// example, a first launch with a saved account still goes to the guide.
			mIsRequest = false;
		} else {
			Log.d(TAG, "自动登陆: 请求登录");
			Log.d(TAG, "自动登陆: userInfo:[" + userInfo.toString() + "]");
			JskRequestURL.getInstance().initName(getApplicationContext(),
					loginName);
			// Both outcome flags start false, so startOtherActivity cannot navigate before the
			// reply comes back, even after the timer has fired.
			mIsRequest = true;
			mIsLoginError = false;
			RequestMessage params = new RequestMessage("checkLoginStatus");
			JsonRunnable runnable = new JsonRunnable(handler,
					JskRequestURL.getUserServerURL(), params,
					userInfo.access_token, MSG_WHAT_CHECK_LOGIN_STATUS);
			// JsonRunnable is given handler and MSG_WHAT_CHECK_LOGIN_STATUS, and handleMessage
			// matches on that code.
			ThreadPoolUtils.execute(runnable);
		}
		// Sent in both branches, so every launch waits at least 3 seconds. A reply at 1 s only
		// sets a flag and navigation happens when this fires at 3 s, while a reply at 5 s
		// navigates as soon as it arrives.
		handler.sendEmptyMessageDelayed(MSG_WHAT_DELAY_MESSAGE, 3000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending 3-second message and any queued reply so they are not handled after
		// this activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_CHECK_LOGIN_STATUS:
			// An arg1 of 1 is treated as a delivered reply; any other value counts as a login
			// error and leads to LoginActivity.
			if (msg.arg1 == 1) {
				UserInfo userInfo = (UserInfo) StringUtil.getJSONObjFromString(msg.obj
						.toString(), UserInfo.class);
				// An empty body, or one that does not parse into UserInfo, is also a login error.
				if (TextUtils.isEmpty(msg.obj.toString()) || userInfo == null) {
					mIsLoginError = true;
					startOtherActivity();
				} else {
					UserInfo localUserInfo = localSetting.getUserInfo();
					// The server copy is kept but takes access_token, expires_in, loggedInAt, sid
					// and time from the stored UserInfo, and lastAccessTime is set to now. It is
					// then saved to both settings and the database.
					userInfo.access_token = localUserInfo.access_token;
					userInfo.lastAccessTime = System.currentTimeMillis();
					userInfo.expires_in = localUserInfo.expires_in;
					userInfo.loggedInAt = localUserInfo.loggedInAt;
					userInfo.sid = localUserInfo.sid;
					userInfo.time = localUserInfo.time;
					localSetting.saveUserInfo(userInfo);
					DBManager.updateUserDB(this, userInfo);
					mIsLoginSucccess = true;
					// The IM login runs off the main thread and a failure is only logged, so
					// navigation to MainActivity goes ahead either way.
					ThreadPoolUtils.execute(new Runnable() {
						@Override
						public void run() {
							try {
								XMPPConnectionManager.getInstance().login();
								Log.i("JSK——IM", "登录成功");
							} catch (XMPPException e) {
								Log.w("JSK——IM", "登录失败" ,e);
							}
						}
					});
					startOtherActivity();
				}
			} else {
				mIsLoginError = true;
				startOtherActivity();
			}
			break;
		case MSG_WHAT_DELAY_MESSAGE:
			mIsTimeOut = true;
			startOtherActivity();
			// Returning false lets the Handler also pass this message on to its own handleMessage.
			return false;
		default:
			return false;
		}
		return true;
	}

	private void startOtherActivity() {
		// Both inputs must be in. For example, a success that arrives while mIsTimeOut is still
		// false does nothing, and the later timer call repeats this check and opens MainActivity.
		if (mIsTimeOut && mIsRequest && (mIsLoginSucccess || mIsLoginError)) {
			Log.d(TAG, "自动登陆: " + "登录成功");
			if (mIsLoginSucccess) {
				Intent intent = new Intent(AppLauncher.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else if (mIsLoginError) {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		} else if (mIsTimeOut && !mIsRequest) {
			Log.d(TAG, "自动登陆: 不自动登录或登录失败");
			// First run goes to the guide after clearing the first-run and need-guide settings;
			// otherwise the user goes to LoginActivity.
			if (LocalSetting.getInstance().getIsFirst()) {
				LocalSetting.getInstance().saveIsFirst(false);
				LocalSetting.getInstance().setIsNeedGuide(false);
				startActivity(new Intent(this, GuideActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			finish();
		}
	}
}
