/*
 * Each test builds AppLauncher through its lifecycle under Robolectric, with the StandIns rule
 * running the server it talks to. It then reads the first Intent the app starts within 5000 ms
 * through StandIns.nextStarted and checks which screen class that Intent names. standIns.login()
 * saves an account beforehand, and changing that account's saved sid makes the launcher's login
 * check fail.
 */
package com.gc.app.jsk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.login.LoginActivity;
import com.gc.app.jsk.ui.activity.main.AppLauncher;
import com.gc.app.jsk.ui.activity.main.GuideActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.LocalSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: AppLauncher shows the version, then the guide on a first run, MainActivity for a saved account
 * whose login check passes, LoginActivity when it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void firstRunGoesToTheGuide() throws Exception {
		AppLauncher launcher = Robolectric.buildActivity(AppLauncher.class).setup().get();
		// The version is looked for as "[1.0]", the bracketed form the other tests also match
		// against texts(). The texts themselves are the assertion message, so a failure shows what
		// the launcher did display.
		assertTrue(StandIns.texts(launcher), StandIns.texts(launcher).contains("[1.0]"));
		// nextStarted waits up to 5000 ms. A null result, meaning nothing was started in time,
		// fails here with an exception rather than an assertion message.
		assertEquals(GuideActivity.class.getName(), StandIns.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void savedAccountGoesThroughTheLoginCheck() throws Exception {
		// A saved account makes the launcher take the login-check path instead of the first-run
		// guide.
		standIns.login();
		Robolectric.buildActivity(AppLauncher.class).setup();
		assertEquals(MainActivity.class.getName(), StandIns.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void failedLoginCheckGoesToLogin() throws Exception {
		standIns.login();
		UserInfo user = LocalSetting.getInstance().getUserInfo();
		// Only the sid is overwritten. The saved account is still there, so the launcher still
		// runs the check, but with a session the server does not accept.
		user.sid = "ended";
		LocalSetting.getInstance().saveUserInfo(user);
		Robolectric.buildActivity(AppLauncher.class).setup();
		assertEquals(LoginActivity.class.getName(), StandIns.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void leftBeforeItsTimerStartsNothing() throws Exception {
		ActivityController<AppLauncher> launcher = Robolectric.buildActivity(AppLauncher.class).setup();
		// Back is pressed and the activity is destroyed right after setup, before its timer can
		// fire. nextStarted must then return null for the full 5000 ms.
		launcher.get().onBackPressed();
		launcher.pause().stop().destroy();
		assertNull(StandIns.nextStarted(5000));
	}
}
