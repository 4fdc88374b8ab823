package com.gc.app.jsk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.hc.device.bluetooth.BTHelper;
import com.gc.app.hc.device.common.DeviceConfig;
import com.gc.app.hc.device.common.DeviceDriverManager;
import com.gc.app.hc.device.common.MyDeviceDrivers;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.util.LocalCache;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.LoginUtil;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;
import com.gc.app.stub.im.ImServer;
import com.gc.app.stub.server.AppServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The stand-ins a job runs against (the app's server and the IM server on loopback), and what a test does as the
 * user: log in with the seed's demo account, follow the screens the app starts, wait for replies, read the texts.
 */
public class StandIns extends ExternalResource {
	public static final String ACCOUNT = "13800000000";
	public static final String PASSWORD = "123456";

	public AppServer server;
	public ImServer im;

	@Override
	protected void before() throws Exception {
		// each test is a fresh start of the app's process: what the app keeps in statics (picked pictures, the
		// Bluetooth adapter and device drivers) goes with it
		LocalCache.mBitmaps.clear();
		ReflectionHelpers.setStaticField(BTHelper.class, "mBtAdapter", null);
		ReflectionHelpers.setStaticField(MyDeviceDrivers.class, "_driverList", null);
		// Each of these keeps its singleton in a static field named myInstance; ReflectionHelpers
		// throws if a field of that name is missing.
		for (Class<?> c : new Class<?>[] { BTHelper.class, DeviceDriverManager.class, DeviceConfig.class }) {
			ReflectionHelpers.setStaticField(c, "myInstance", null);
		}
		// Port 0 lets the system pick a free port, so loginName reads the real one back from
		// server.getPort().
		server = AppServer.start(0);
		im = ImServer.start(server.getStore(), "127.0.0.1", ImServer.PORT);
	}

	/**
	 * The app's IM connection ends with the test, as with its process: left open, Smack's reconnection would log it in
	 * to the next test's server. Smack 3.2.1's disconnect can wait forever on its reader when the stream's end never
	 * comes back; then the server ends the streams, which lets it finish.
	 */
	@Override
	protected void after() {
		// Read before the thread starts. It is null when the app never opened an IM connection,
		// and the thread then ends at once.
		XMPPConnectionManager app = ReflectionHelpers.getStaticField(XMPPConnectionManager.class, "mConnectionManager");
		Thread disconnect = new Thread(() -> {
			if (app != null)
				app.disConnection();
		});
		disconnect.start();
		try {
			// Waits up to 5 seconds for a normal disconnect. If it is still blocked, stopping the
			// IM server ends its streams, and the second join waits for it to finish.
			disconnect.join(5000);
			im.stop();
			disconnect.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the app server is still stopped below.
			Thread.currentThread().interrupt();
		}
		server.stop();
	}

	/** The login name that points the app at this server (RequestURL.initName). */
	public String loginName(String account) {
		return account + "/127.0.0.1:" + server.getPort();
	}

	/** Logs the demo account in the way a saved account is (LoginUtil), as after a first login on this phone. */
	public void login() {
		// Without this, AppLauncher takes the first-run path to the guide instead of checking the
		// saved account.
		LocalSetting.getInstance().saveIsFirst(false);
		JskRequestURL.getInstance().initName(ApplicationBase.getContext(), loginName(ACCOUNT));
		if (!LoginUtil.login(ACCOUNT, PASSWORD, null)) {
			throw new AssertionError("demo account did not log in");
		}
		// Saved after the login succeeds, so the launcher finds an account to check.
		LocalSetting.getInstance().saveUserAccount(loginName(ACCOUNT), "");
	}

	/** Runs the main looper until the condition holds (background requests post their replies to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 10 seconds in all. A condition that already holds returns without running
		// the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idleFor moves the paused looper's clock 50 ms and runs what falls due; the sleep
			// gives background requests real time.
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** The next screen the app starts, within the time given, or null. */
	public static Intent nextStarted(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		// Each call takes the intent off the queue. A screen already started returns at once, and
		// with millis 0 the queue is still checked once.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return next;
	}

	/** Opens the screen an intent names, as the system does. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// setup takes the screen through create, start, resume and visible. asSubclass throws if
		// the named class is not an Activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** The visible texts of a screen, in order. */
	public static String texts(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are INVISIBLE or GONE are skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each non-empty text is bracketed as " [text]", so a test can match a whole text such
			// as "[1.0]".
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
