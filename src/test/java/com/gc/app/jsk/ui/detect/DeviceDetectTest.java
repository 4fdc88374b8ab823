package com.gc.app.jsk.ui.detect;

import static org.junit.Assert.assertTrue;

import com.gc.app.hc.device.standin.DeviceStandIn;
import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A reading through the Detect tab, one per device model: the tap starts detection, the result shows, Save
 * uploads it (testingDataAdd), the latest values and the recent list show it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectTest {
	static final String REPORT = "\nN\n\"CHOL: 180 mg/dL\"\"HDL CHOL: 50 mg/dL\"\"TRIG: 150 mg/dL\""
			+ "\"CALC LDL: 100 mg/dL\"\"TC/HDL: 3.6\"P1\n\nN\n05/20/2016 8:30\nN\n";

	static final String BG100 = "5242100514081E0064AA5D01";
	static final String BG120 = "5242100514081E0078AA7101";

	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void freshDatabase() {
		DetectTab.freshDatabase();
	}

	/**
	 * Reads through the tab: the device (found among the bonded ones, else by the scan), what it sends, the result
	 * shown; then Save, and the gallery cell and the recent list show the saved value.
	 */
	DetectTab read(boolean ble, String type, Supplier<DeviceStandIn> model, boolean scanned, Consumer<DeviceStandIn> sends,
			String shown, String cell) throws Exception {
		standIns.login();
		DetectTab t = new DetectTab(standIns, ble, type);
		DeviceStandIn d = model.get();
		t.shake();
		// Only the scan path waits for the searching toast before the device is reported found.
		// Bonded devices are found without a scan.
		if (scanned) {
			StandIns.waitFor(() -> "设备搜索中...".equals(ShadowToast.getTextOfLatestToast()));
			DetectTab.scanFinds(d.device, ble);
		}
		// Lets the connection open before the device sends.
		DetectTab.idle(500);
		sends.accept(d);
		StandIns.waitFor(() -> t.texts().contains(shown));
		t.view(R.id.jsk_btn_detect_save).performClick();
		// The upload and the reload that follows it can take longer than a single wait.
		DetectTab.await(() -> t.rows() > 0 && t.cell().startsWith(cell));
		// The saved reading's time is shown as "刚刚" (just now).
		assertTrue(t.texts(), t.texts().contains("刚刚"));
		return t;
	}

	@Test
	public void iwellScaleSpp() throws Exception {
		read(false, "BA", () -> DeviceStandIn.iwellScale(false), false, d -> {}, "[20%]", "20.0");
	}

	@Test
	public void iwellScaleBle() throws Exception {
		read(true, "BA", () -> DeviceStandIn.iwellScale(true), false, d -> {}, "[20%]", "20.0");
	}

	@Test
	public void dualSppSpp() throws Exception {
		read(false, "BA", () -> DeviceStandIn.dualSpp(false), true, d -> d.send("3000000578"), "[20%]", "20.0");
	}

	@Test
	public void dualSppBle() throws Exception {
		read(true, "BA", () -> DeviceStandIn.dualSpp(true), true, d -> d.send("3000000578"), "[20%]", "20.0");
	}

	@Test
	public void hc503b() throws Exception {
		// One 16-character frame sent twice in a row.
		read(false, "BP", () -> DeviceStandIn.spp("BP:HC-503B"), false, d -> d.send("A000007800504800A000007800504800".getBytes()),
				"[120/80mmHg] [72bpm]", "120");
	}

	@Test
	public void kw385t() throws Exception {
		read(false, "BP", DeviceStandIn::kw385t, true, d -> {}, "[120/80mmHg] [72bpm]", "120");
	}

	@Test
	public void ccpaSpp() throws Exception {
		read(false, "BF", () -> DeviceStandIn.ccpa(false), false, d -> d.send(REPORT.getBytes()), "[150mmol/L]", "150.0");
	}

	@Test
	public void ccpaBle() throws Exception {
		read(true, "BF", () -> DeviceStandIn.ccpa(true), false, d -> {
			byte[] report = REPORT.getBytes();
			// For example, a 45-byte report goes as 20, 20 and 5 bytes; Math.min keeps the last
			// chunk in bounds.
			for (int i = 0; i < report.length; i += 20) // BLE notifies 20 bytes at a time
				d.send(java.util.Arrays.copyOfRange(report, i, Math.min(report.length, i + 20)));
		}, "[150mmol/L]", "150.0");
	}

	/** The previous reading's arrow: a second glucose reading shows the rise on the gallery cell. */
	@Test
	public void hc601bTwiceShowsTheRise() throws Exception {
		DetectTab t = read(false, "BG", () -> DeviceStandIn.spp("BG:HC-601B"), false, d -> d.send(BG100), "[5mmol/L]", "5.6");
		// Cleared so that the next shake opens a new socket rather than the one used by the first
		// reading.
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null); // a new connection
		t.shake();
		DetectTab.idle(500);
		DeviceStandIn.spp("BG:HC-601B").send(BG120);
		StandIns.waitFor(() -> t.texts().contains("[6mmol/L]"));
		t.view(R.id.jsk_btn_detect_save).performClick();
		// The change is 6.7 − 5.6 = 1.1, a rise.
		StandIns.waitFor(() -> t.cell().equals("6.7 ↑1.1"));
	}
}
