package com.gc.app.jsk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.app.jsk.ui.activity.main.AppLauncher;
import com.gc.app.stub.im.ImServer;
import com.gc.app.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the server and IM stand-ins on loopback, then AppLauncher under Robolectric; follows
 * the app to the screen it lands on and prints that screen's visible texts. Not a test: surefire runs it only when
 * named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start(Integer.getInteger("jsk.port", 0));
		ImServer im = ImServer.start(server.getStore(), System.getProperty("jsk.im.host", "127.0.0.1"), ImServer.PORT);
		System.out.println("server stand-in: http://127.0.0.1:" + server.getPort() + "  IM: " + im.getDomain() + ":" + ImServer.PORT);
		try {
			Activity screen = Robolectric.buildActivity(AppLauncher.class).setup().get();
			print(screen);
			for (Intent next; (next = waitForNext()) != null; ) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				print(screen);
			}
		} finally {
			im.stop();
			server.stop();
		}
	}

	private static Intent waitForNext() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
