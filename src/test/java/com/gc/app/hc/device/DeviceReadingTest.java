package com.gc.app.hc.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import com.gc.app.hc.device.standin.DeviceStandIn;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The readings of the models whose jobs end at the driver (HC-801B, HC-201B), from
 * MonitorBaseAdapter.startDetecting through the driver and its port to the message (what 1000, arg1 1) the
 * handler gets; and the framing rules of the stream driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReadingTest {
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

	@Test
	public void hc801b() {
		DeviceStandIn d = open(false, "SPO2", null, "HC-801B", () -> DeviceStandIn.spp("SPO2:HC-801B"));
		d.send("800000045F");
		Map<String, Object> r = chain.reading();
		assertEquals(4, r.get("HR"));
		assertEquals(95, r.get("SPO2"));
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
