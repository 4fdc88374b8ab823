package com.gc.app.hc.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.gc.app.hc.device.standin.DeviceStandIn;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each device model's reading, from MonitorBaseAdapter.startDetecting through the driver and its port
 * to the message (what 1000, arg1 1) the handler gets; and the framing rules of the stream driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReadingTest {
	private static final String REPORT = "\nN\n\"CHOL: 180 mg/dL\"\"HDL CHOL: 50 mg/dL\"\"TRIG: 150 mg/dL\""
			+ "\"CALC LDL: 100 mg/dL\"\"TC/HDL: 3.6\"P1\n\nN\n05/20/2016 8:30\nN\n";
	private static final String BG100 = "5242100514081E0064AA5D01";
	private static final String BG120 = "5242100514081E0078AA7101";

	private DeviceChain chain;

	@After
	public void stop() {
		chain.adapter.stopDetecting();
	}

	/** A fresh chain, the stand-in bonded, the type (and a chosen model) set, detecting until the driver is open. */
	private DeviceStandIn open(boolean ble, String type, String chosen, String model, Supplier<DeviceStandIn> device) {
		chain = new DeviceChain(ble);
		DeviceStandIn d = device.get();
		assertEquals(model, chain.start(type, chosen));
		return d;
	}

	private void assertScale(Map<String, Object> r) {
		assertEquals(70.0f, r.get("Weight"));
		assertEquals(20.0f, r.get("BodyFatRate"));
		assertEquals(54.0f, r.get("WaterPer"));
		assertEquals(40.0f, r.get("MuscleRate"));
		assertEquals(7, r.get("ViscusFatLevel"));
		assertEquals("BA", r.get("DeviceType"));
		assertEquals("00:11:22:33:44:55", r.get("MachineNo"));
	}

	private void iwellScale(boolean ble) {
		DeviceStandIn d = open(ble, "BA", null, "IWellScale-01", () -> DeviceStandIn.iwellScale(ble));
		Map<String, Object> r = chain.reading();
		assertScale(r);
		assertEquals("AX01", r.get("Sex"));
		assertEquals(30, r.get("Age"));
		assertEquals(170, r.get("Height"));
		assertEquals(1600f, r.get("MetastasisKcal"));
		assertTrue(d.written(), d.written().startsWith("FE030100AA1E01")); // the profile it measured with
	}

	@Test
	public void iwellScaleOverSpp() {
		iwellScale(false);
	}

	@Test
	public void iwellScaleOverBle() {
		iwellScale(true);
	}

	private void dualSpp(boolean ble) {
		DeviceStandIn d = open(ble, "BA", "Dual-SPP-S2", "Dual-SPP-S2", () -> DeviceStandIn.dualSpp(ble));
		d.send("3000000578");
		Map<String, Object> r = chain.reading();
		assertScale(r);
		assertEquals(3.0f, r.get("Bone"));
		assertEquals(30, r.get("BodyAge"));
		assertTrue(d.written(), d.written().contains("F10330") && d.written().contains("F10332"));
	}

	@Test
	public void dualSppOverSpp() {
		dualSpp(false);
	}

	@Test
	public void dualSppOverBle() {
		dualSpp(true);
	}

	private void ccpa(boolean ble, String model) {
		DeviceStandIn d = open(ble, "BF", null, model, () -> DeviceStandIn.ccpa(ble));
		byte[] report = REPORT.getBytes();
		int step = ble ? 20 : report.length; // BLE notifies 20 bytes at a time
		for (int i = 0; i < report.length; i += step)
			d.send(Arrays.copyOfRange(report, i, Math.min(report.length, i + step)));
		Map<String, Object> r = chain.reading();
		assertEquals("180", r.get("TC"));
		assertEquals("50", r.get("HDL"));
		assertEquals("150", r.get("GT"));
		assertEquals("100", r.get("LDL"));
		assertEquals("3.6", r.get("TC_HDL"));
	}

	@Test
	public void ccpaOverSpp() {
		ccpa(false, "PTS-CCPA");
	}

	@Test
	public void ccpaOverBle() {
		ccpa(true, "PTS-CCPA-BLE");
	}

	@Test
	public void hc503b() {
		DeviceStandIn d = open(false, "BP", null, "HC-503B", () -> DeviceStandIn.spp("BP:HC-503B"));
		d.send("A000007800504800A000007800504800".getBytes());
		Map<String, Object> r = chain.reading();
		assertEquals(120, r.get("SBP"));
		assertEquals(80, r.get("DBP"));
		assertEquals(72, r.get("Pulse"));
	}

	@Test
	public void kw385t() {
		DeviceStandIn d = open(false, "BP", "KW-385T", "KW-385T", DeviceStandIn::kw385t);
		Map<String, Object> r = chain.reading();
		assertEquals((short) 120, r.get("SBP"));
		assertEquals((short) 80, r.get("DBP"));
		assertEquals((short) 72, r.get("Pulse"));
		assertTrue(d.written(), d.written().startsWith("11BEB001C168")); // stop, then start
	}

	@Test
	public void hc601b() {
		DeviceStandIn d = open(false, "BG", null, "HC-601B", () -> DeviceStandIn.spp("BG:HC-601B"));
		d.send(BG100);
		Map<String, Object> r = chain.reading();
		assertEquals(100, r.get("BG_mg"));
		assertEquals(5.5f, r.get("BG"));
		assertEquals("2016-5-20 8:30:00", r.get("TestingTime_orig"));
	}

	@Test
	public void hc801b() {
		DeviceStandIn d = open(false, "SPO2", null, "HC-801B", () -> DeviceStandIn.spp("SPO2:HC-801B"));
		d.send("800000045F");
		Map<String, Object> r = chain.reading();
		assertEquals(69, r.get("HR"));
		assertEquals(15, r.get("SPO2"));
	}

	@Test
	public void hc201b() {
		DeviceStandIn d = open(false, "ECG", null, "HC-201B", () -> DeviceStandIn.spp("ECG:HC-201B"));
		d.send("55AA0701341200021000FF01");
		Map<String, Object> r = chain.reading();
		assertEquals(7, r.get("FrameNum"));
		assertArrayEquals(new int[] { 4660, 512, 16, 511 }, (int[]) r.get("ECGData"));
	}

	@Test
	public void frameSplitOverTwoReads() {
		DeviceStandIn d = open(false, "BG", null, "HC-601B", () -> DeviceStandIn.spp("BG:HC-601B"));
		d.send(BG100.substring(0, 10));
		chain.await(5); // the driver has read the first part
		d.send(BG100.substring(10));
		assertEquals(100, chain.reading().get("BG_mg"));
	}

	@Test
	public void twoFramesInOneRead() {
		DeviceStandIn d = open(false, "BG", null, "HC-601B", () -> DeviceStandIn.spp("BG:HC-601B"));
		d.send(BG100 + BG120);
		assertEquals(100, chain.reading().get("BG_mg"));
		assertEquals(120, chain.reading().get("BG_mg"));
	}

	@Test
	public void badChecksumGivesNoReading() {
		DeviceStandIn d = open(false, "BG", null, "HC-601B", () -> DeviceStandIn.spp("BG:HC-601B"));
		d.send(BG100.replace("5D01", "5E01"));
		chain.await(5);
		d.send(BG120);
		assertEquals(120, chain.reading().get("BG_mg"));
	}
}
