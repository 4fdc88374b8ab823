package com.gc.app.hc.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.androidquery.util.AQUtility;
import com.gc.app.hc.device.adapter.MonitorBaseAdapter;
import com.gc.app.hc.device.bluetooth.BTHelper;
import com.gc.app.hc.device.common.DeviceConfig;
import com.gc.app.hc.device.common.DeviceDriverManager;
import com.gc.app.hc.device.common.MyDeviceDrivers;
import com.gc.app.jsk.util.LocalSetting;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: a fresh device chain (the app's singletons cleared), Bluetooth on, and a handler that
 * keeps the adapter's messages (what 1000).
 */
public class DeviceChain {
	public final List<Message> messages = new ArrayList<Message>();
	public final MonitorBaseAdapter adapter;

	public DeviceChain(boolean ble) {
		Application app = RuntimeEnvironment.getApplication();
		AQUtility.setContext(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		for (Class<?> c : new Class<?>[] { BTHelper.class, DeviceDriverManager.class, DeviceConfig.class, LocalSetting.class })
			ReflectionHelpers.setStaticField(c, "myInstance", null);
		ReflectionHelpers.setStaticField(BTHelper.class, "mBtAdapter", null);
		ReflectionHelpers.setStaticField(MyDeviceDrivers.class, "_driverList", null);
		adapter = new MonitorBaseAdapter(app, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
	}

	/** Chooses the type (its default model when model is null), starts detecting as the Detect tab does, waits until open. */
	public String start(String type, String model) {
		adapter.setDeviceType(type, model);
		adapter.startDetecting(null);
		await(2);
		return adapter.getDeviceModel();
	}

	/** Runs the main looper until a message with this arg1 comes (a reading: a final one). */
	public Message await(int arg1) {
		for (int i = 0; i < 1000; i++) {
			synchronized (messages) {
				for (Message m : messages) {
					if (m.what == 1000 && m.arg1 == arg1 && (arg1 != 1 || !((Map<?, ?>) m.obj).containsKey("@tempData"))) {
						messages.remove(m);
						return m;
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		fail("no message arg1=" + arg1 + " in " + messages);
		return null;
	}

	/** The next final reading (arg1 1) the handler gets. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> reading() {
		return (Map<String, Object>) await(1).obj;
	}

}
