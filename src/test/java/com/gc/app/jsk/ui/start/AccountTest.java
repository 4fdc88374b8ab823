package com.gc.app.jsk.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.login.LoginActivity;
import com.gc.app.jsk.ui.activity.login.RegisteredActivity_New;
import com.gc.app.jsk.ui.activity.login.SetPwdActivity;
import com.gc.app.jsk.ui.activity.main.GuideActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.activity.mine.ChangePWDActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.LoginUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The guide, password, SMS and WeChat logins, registering, resetting the password, an ended session and
 * the account menu, each from its screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public StandIns standIns = new StandIns();

	@After
	public void signOut() {
		UMSocialService.setSignedInUser(SHARE_MEDIA.WEIXIN, null);
	}

	private static String next() throws Exception {
		// Up to 5 s. Null when nothing started, so assertEquals then fails, showing null.
		Intent next = StandIns.nextStarted(5000);
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * The flag picks the screen's job: 0 registers, 1 resets the password, 2 logs in by SMS, 3
	 * binds a mobile.
	 */
	private static Activity registered(int flag) {
		return Robolectric.buildActivity(RegisteredActivity_New.class,
				new Intent().putExtra(RegisteredActivity_New.FUNC_FLAG_CURRENT_ACTIVITYF, flag)).setup().get();
	}

	/** With a saved account the guide's login check passes, and open leads to Main. */
	@Test
	public void guideOpensMainAfterTheLoginCheck() throws Exception {
		standIns.login();
		Thread.sleep(300); // replies still running from an earlier test also touch the saved session
		// Read before the guide starts. The wait below ends only when its login check has reached
		// the session.
		final long before = LocalSetting.getInstance().getUserInfo().lastAccessTime;
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		StandIns.waitFor(() -> LocalSetting.getInstance().getUserInfo().lastAccessTime > before);
		Thread.sleep(200); // the reply is posted right after the request touches the session
		// Runs the queued main-looper work, so the check's reply is handled before open is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.open).performClick();
		assertEquals(MainActivity.class.getName(), next());
	}

	/** A wrong password shows the server's message; the right one leads to Main, and the account joins the list. */
	@Test
	public void passwordLogin() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		((TextView) login.findViewById(R.id.edit_username)).setText(standIns.loginName(StandIns.ACCOUNT));
		((TextView) login.findViewById(R.id.edit_pwd)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		StandIns.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		((TextView) login.findViewById(R.id.edit_pwd)).setText(StandIns.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), next());
		// The first screen is closed before a second one is built, as when the user leaves it.
		controller.pause().stop().destroy();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.drop_down).performClick();
		ListView accounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The account that just logged in is the first item of the drop-down.
		assertEquals(standIns.loginName(StandIns.ACCOUNT), accounts.getAdapter().getItem(0));
	}

	/** Register a new number with its SMS code, set a password, and land logged in on Main. */
	@Test
	public void registerANewNumber() throws Exception {
		Activity register = registered(0);
		Phone.typeSmsCode(standIns, register, "13900000001");
		register.findViewById(R.id.cb_protocol_rigister).performClick();
		register.findViewById(R.id.login_btn_registered).performClick();
		Intent setPwd = StandIns.nextStarted(5000);
		assertEquals(SetPwdActivity.class.getName(), setPwd.getComponent().getClassName());

		Activity pwd = StandIns.open(setPwd);
		((TextView) pwd.findViewById(R.id.login_et_password1)).setText("abc123");
		((TextView) pwd.findViewById(R.id.login_et_password2)).setText("abc123");
		pwd.findViewById(R.id.login_btn_setpwd).performClick();
		assertEquals(MainActivity.class.getName(), next());
		assertEquals("13900000001", LocalSetting.getInstance().getUserInfo().getMobile());
	}

	/** A number already registered gets its dialog. */
	@Test
	public void numberAlreadyRegistered() throws Exception {
		Activity register = registered(0);
		((TextView) register.findViewById(R.id.login_et_mobile)).setText(standIns.loginName(StandIns.ACCOUNT));
		register.findViewById(R.id.login_btn_sms).performClick();
		// A ProgressDialog is also an AlertDialog and shows while the request runs. Without this
		// check, the wait would stop on it.
		StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("手机号 " + StandIns.ACCOUNT + " 已被注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Reset the password by SMS code; SetPwd logs in with the new one. */
	@Test
	public void resetPasswordBySms() throws Exception {
		Activity reset = registered(1);
		Phone.typeSmsCode(standIns, reset, StandIns.ACCOUNT);
		reset.findViewById(R.id.login_btn_registered).performClick();
		Intent setPwd = StandIns.nextStarted(5000);
		// The default is true, so this fails both when the extra is missing and when the screen
		// says register.
		assertEquals(false, setPwd.getBooleanExtra("is_register", true));

		Activity pwd = StandIns.open(setPwd);
		((TextView) pwd.findViewById(R.id.login_et_password1)).setText("newpass");
		((TextView) pwd.findViewById(R.id.login_et_password2)).setText("newpass");
		pwd.findViewById(R.id.login_btn_setpwd).performClick();
		assertEquals(MainActivity.class.getName(), next());
	}

	/** Log in with an SMS code. */
	@Test
	public void smsLogin() throws Exception {
		Activity sms = registered(2);
		Phone.typeSmsCode(standIns, sms, StandIns.ACCOUNT);
		sms.findViewById(R.id.login_btn_registered).performClick();
		assertEquals(MainActivity.class.getName(), next());
		assertEquals("张三", LocalSetting.getInstance().getUserInfo().NickName);
	}

	/** WeChat sign-in logs a new user in; with no mobile, the Detect tab's start asks to bind one. */
	@Test
	public void weChatLoginThenBindPhone() throws Exception {
		Map<String, Object> weChat = new HashMap<String, Object>();
		weChat.put("openid", "wx-open-1");
		weChat.put("nickname", "微信用户");
		weChat.put("headimgurl", "");
		UMSocialService.setSignedInUser(SHARE_MEDIA.WEIXIN, weChat);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_username)).setText(standIns.loginName("wx"));
		login.findViewById(R.id.login_iv_wx_login).performClick();
		// Checked before Main is opened: the WeChat login itself saves the nickname.
		Intent main = StandIns.nextStarted(5000);
		assertEquals("微信用户", LocalSetting.getInstance().getUserInfo().NickName);

		MainActivity home = (MainActivity) StandIns.open(main);
		home.findViewById(R.id.main_tab_menu_detect).performClick();
		home.findViewById(R.id.jsk_ll_shake).performClick();
		Intent bind = StandIns.nextStarted(5000);
		// 3 is the bind job. -1 means the extra was not sent.
		assertEquals(3, bind.getIntExtra(RegisteredActivity_New.FUNC_FLAG_CURRENT_ACTIVITYF, -1));
		Activity binding = StandIns.open(bind);
		Phone.typeSmsCode(standIns, binding, "13900000002");
		binding.findViewById(R.id.login_btn_registered).performClick();
		StandIns.waitFor(binding::isFinishing);
		// The bind screen finishes with RESULT_OK and the mobile is saved locally.
		assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
		assertEquals("13900000002", LocalSetting.getInstance().getUserInfo().getMobile());
	}

	/** A request on an ended session brings the re-login dialog; its other button goes to Login. */
	@Test
	public void sessionExpired() throws Exception {
		standIns.login();
		// A timeout of 0 ends the session on the server, so the next request (the password change)
		// meets an ended session.
		standIns.server.getStore().sessionTimeout = 0;
		Activity change = changePassword("abcdef");
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_relogin_right).performClick();
		assertEquals(LoginActivity.class.getName(), next());
		// Going to Login also finishes the screen that made the request.
		assertTrue(change.isFinishing());
	}

	/** Change the password, which logs out to Login; the new password logs in. */
	@Test
	public void changePasswordLogsOut() throws Exception {
		standIns.login();
		// Kept before the change, since the change removes the server's session for it.
		String sid = LocalSetting.getInstance().getUserInfo().sid;
		changePassword("abcdef");
		assertEquals(LoginActivity.class.getName(), next());
		assertEquals(null, standIns.server.getStore().getSession(sid));
		// Checks the server took the new password, not only the local state.
		assertTrue(LoginUtil.login(StandIns.ACCOUNT, "abcdef", null));
	}

	/** The password change with no network: the request is not sent, the user is told. */
	@Test
	public void noNetwork() throws Exception {
		standIns.login();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the screen must stop before sending and only show the toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		changePassword("abcdef");
		assertEquals("当前网络不可用！！！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Both fields get the same password. Returns without waiting for the reply; callers wait.
	 */
	private static Activity changePassword(String pwd) {
		Activity change = Robolectric.buildActivity(ChangePWDActivity.class).setup().get();
		((TextView) change.findViewById(R.id.newPassword1)).setText(pwd);
		((TextView) change.findViewById(R.id.newPassword2)).setText(pwd);
		change.findViewById(R.id.btn_next).performClick();
		return change;
	}
}
