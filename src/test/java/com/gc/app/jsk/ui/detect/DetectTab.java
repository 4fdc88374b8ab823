package com.gc.app.jsk.ui.detect;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.hc.device.DeviceChain;
import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.http.JsonAjaxService;
import com.gc.app.jsk.db.DBHelper;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.fragment.tabs.DetectTabFragment;
import com.gc.app.jsk.util.LocalSetting;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the Detect tab as the user has it (once the test has logged in), with Bluetooth on (the device chain reset), on the
 * type chosen in its gallery.
 */
class DetectTab {
	/**
	 * Kept so a test can pause and resume the main screen.
	 */
	final ActivityController<MainActivity> controller;
	final MainActivity main;
	final DetectTabFragment tab;
	final AdapterView<?> gallery;

	DetectTab(StandIns standIns, boolean ble, String type) throws Exception {
		// A fresh device chain for the SPP (false) or BLE (true) path.
		new DeviceChain(ble);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.main_tab_menu_detect).performClick();
		DetectTabFragment found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof DetectTabFragment)
				found = (DetectTabFragment) f;
		tab = found;
		gallery = view(R.id.gallery_detect);
		// The gallery's types load after the screen is set up. More than one type means the
		// followed list is in.
		StandIns.waitFor(() -> gallery.getCount() > 1);
		// Selects the last row whose type matches. A type that is not followed matches none, and
		// the wait below then fails.
		for (int i = 0; i < gallery.getCount(); i++)
			if (type.equals(((DetectionInfo) gallery.getItemAtPosition(i)).detectionType))
				gallery.setSelection(i);
		StandIns.waitFor(() -> type.equals(((DetectionInfo) gallery.getSelectedItem()).detectionType));
		// Lets the loads started by the selection settle before the test acts.
		idle(700);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) tab.getView().findViewById(id);
	}

	/** The visible texts of the tab. */
	String texts() {
		// Everything from "[服务] [私人医生]" on is cut off, so a match can come only from the texts
		// before it.
		return StandIns.texts(main).replaceFirst("\\[服务\\] \\[私人医生\\].*", "");
	}

	/** The types the gallery shows. */
	String types() {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < gallery.getCount(); i++)
			types.append(((DetectionInfo) gallery.getItemAtPosition(i)).detectionType).append(' ');
		// Each type is followed by a space, so contains("BG ") matches a whole type.
		return types.toString();
	}

	/** A tap on the shake area, as a shake does. */
	void shake() {
		view(R.id.jsk_ll_shake).performClick();
	}

	/** The selected gallery cell's texts: value and the change since the previous reading. */
	String cell() {
		View circle = gallery.getSelectedView().findViewById(R.id.item_galleryflow_circlebar);
		// Value and change, joined by a space; with no change the result ends in a space, as in
		// "120 ".
		return ReflectionHelpers.getField(circle, "topText") + " " + ReflectionHelpers.getField(circle, "bottomText");
	}

	int rows() {
		// Before the first load the list has no adapter, which counts as 0 rows.
		return ((ListView) view(R.id.jsk_list)).getAdapter() == null ? 0 : ((ListView) view(R.id.jsk_list)).getAdapter().getCount();
	}

	/** What the adapter's scan reports: the device found, or (null) the scan over with nothing found. */
	static void scanFinds(BluetoothDevice device, boolean ble) {
		Intent found = device == null ? new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
				: new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra("", ble);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
	}

	/** A test's own database: the app's helper and its folder are kept in statics that would outlive the test. */
	static void freshDatabase() {
		// baseDir and mInstance are cleared so that the helper and its folder are built again for
		// this test's application.
		ReflectionHelpers.setStaticField(ApplicationBase.class, "baseDir", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
	}

	/** Readings already on the server, sent up through the app's upload queue: values as key, value, ... */
	static void seed(String type, long secondsAgo, Object... values) throws Exception {
		String pid = LocalSetting.getInstance().getPID();
		// TestingTime is in epoch seconds; for example, secondsAgo 3600 puts the reading an hour
		// back.
		JSONObject row = new JSONObject().put("PID", pid).put("DeviceType", type)
				.put("TestingTime", String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo));
		// Keys sit at even indexes and values after them. An odd-length list throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 2)
			row.put((String) values[i], values[i + 1]);
		DBManager.addData(pid, type, row.toString());
		final boolean[] sent = { false };
		DBManager.uploadData(pid, RuntimeEnvironment.getApplication(), new JsonAjaxService.CallBack<JSONObject>() {
			public void onSuccess(JSONObject result) {
				sent[0] = true;
			}

			public void onError(Throwable t, String retCode) {
				throw new AssertionError(retCode, t);
			}
		});
		// Returns only once the server has accepted the upload.
		StandIns.waitFor(() -> sent[0]);
	}

	/** The screen of this class among those started since the last look, or null. */
	static Intent started(Class<?> screen) {
		Intent next;
		// Every started screen up to and including the match is consumed. The ones skipped are
		// lost to later calls.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
				return next;
		return null;
	}

	/** As StandIns.waitFor, allowing the slower replies of a loaded machine (30 s). */
	static void await(Callable<Boolean> condition) throws Exception {
		// Up to three waits; the third failure is rethrown.
		for (int i = 0;; i++) {
			try {
				StandIns.waitFor(condition);
				return;
			} catch (AssertionError e) {
				if (i == 2)
					throw e;
			}
		}
	}

	/**
	 * Advances the main looper in 50 ms steps for about `millis` of wall time. The sleeps give
	 * other threads time to post their replies.
	 */
	static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
