package com.gc.app.jsk;

import android.app.Activity;
import android.content.Intent;

import com.gc.app.jsk.ui.activity.main.AppLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the server and IM stand-ins on loopback, then AppLauncher under Robolectric; follows
 * the app to the screen it lands on and prints each screen's visible texts. Not a test: surefire runs it only when
 * named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: http://127.0.0.1:" + standIns.server.getPort() + "  IM: "
				+ standIns.im.getDomain() + ":5222  demo account: " + standIns.loginName(StandIns.ACCOUNT) + " / "
				+ StandIns.PASSWORD);
		Activity screen = Robolectric.buildActivity(AppLauncher.class).setup().get();
		System.out.println("== AppLauncher:" + StandIns.texts(screen));
		// The loop ends once no screen is started within 5 seconds. Each screen opened here may
		// start the next one.
		for (Intent next; (next = StandIns.nextStarted(5000)) != null; ) {
			screen = StandIns.open(next);
			System.out.println("== " + screen.getClass().getSimpleName() + ":" + StandIns.texts(screen));
		}
	}
}
