/*
 * Drives the Detect tab through its failure branches. A scan can end with no device, and the tab
 * must show that. A Bluetooth device that refuses every connection must lead to the tips screen on
 * the third try and, after six tries, to the help dialog. When the server is down on save, the
 * reading must stay queued and go up together with the next reading. The upload is counted as two
 * rows in the tab's recent list.
 */
package com.gc.app.jsk.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.gc.app.hc.device.adapter.MonitorBaseAdapter;
import com.gc.app.hc.device.standin.DeviceStandIn;
import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.ui.activity.main.TipsViewActivity;
import com.gc.app.stub.server.AppServer;
import com.gc.app.stub.server.Store;

import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The branches the readings rest on: no device found, connect failures giving the tips and then the help
 * dialog, the upload queue kept while the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectBranchTest {
	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void freshDatabase() {
		// Nulls the statics holding the app's base folder and DBHelper instance, so each test
		// starts on its own empty database.
		DetectTab.freshDatabase();
	}

	@Test
	public void noDeviceFound() throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, false, "BG");
		t.shake();
		StandIns.waitFor(() -> "设备搜索中...".equals(ShadowToast.getTextOfLatestToast()));
		// A null device broadcasts ACTION_DISCOVERY_FINISHED, which tells the tab the scan ended
		// with nothing found.
		DetectTab.scanFinds(null, false);
		StandIns.waitFor(() -> t.texts().contains("[设备未找到]"));
	}

	@Test
	public void connectFailuresGiveTipsThenHelp() throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, false, "BP");
		DeviceStandIn d = DeviceStandIn.spp("BP:HC-503B");
		d.device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // the device refuses the connection
		// The adapter's DEVICE_REQUEST_DETECTING flag is read by reflection to know when each
		// attempt has given up.
		MonitorBaseAdapter adapter = ReflectionHelpers.getField(t.tab, "mMonitorAdapter");
		// On each of six attempts, the third (i == 2) must start TipsViewActivity with type 2.
		// Every other attempt must start no tips screen, or one with type 0, since a missing
		// intent is counted as 0.
		for (int i = 0; i < 6; i++) {
			t.shake();
			StandIns.waitFor(() -> !(Boolean) ReflectionHelpers.getField(adapter, "DEVICE_REQUEST_DETECTING")); // it gave up
			// Runs the main looper for a while, so work posted after giving up gets to start its
			// screen.
			DetectTab.idle(200);
			// started() drains the started-activity queue, so each pass sees only what this
			// attempt started.
			Intent tips = DetectTab.started(TipsViewActivity.class);
			assertEquals(i == 2 ? 2 : 0, tips == null ? 0 : tips.getIntExtra("type", 0));
		}
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("无法连接检测设备", shadowOf(help).getTitle());
	}

	/** A reading saved while the server is down stays queued and goes up with the next one. */
	@Test
	public void uploadQueueKeptWhileServerDown() throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, false, "BG");
		DeviceStandIn.spp("BG:HC-601B").send(DeviceDetectTest.BG100);
		t.shake();
		StandIns.waitFor(() -> t.texts().contains("[5mmol/L]"));
		// The port is kept so the new server listens where the app already sends its requests.
		int port = standIns.server.getPort();
		standIns.server.stop();
		t.view(R.id.jsk_btn_detect_save).performClick();
		StandIns.waitFor(() -> "保存检测数据错误！".equals(ShadowToast.getTextOfLatestToast()));
		// The constructor is called through reflection, on the same port and with the stopped
		// server's Store, so data already uploaded carries over.
		standIns.server = ReflectionHelpers.callConstructor(AppServer.class, ClassParameter.from(int.class, port),
				ClassParameter.from(Store.class, standIns.server.getStore()));
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null); // a new connection
		DeviceStandIn.spp("BG:HC-601B").send(DeviceDetectTest.BG120);
		t.shake();
		StandIns.waitFor(() -> t.texts().contains("[6mmol/L]"));
		t.view(R.id.jsk_btn_detect_save).performClick();
		// Two rows means the reading queued while the server was down went up along with the
		// second one.
		StandIns.waitFor(() -> t.rows() == 2);
	}
}
