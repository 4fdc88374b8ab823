/*
 * Serial Bluetooth driver for the oximeter. It finds 5-byte frames in the receive buffer, turns
 * each frame into a hex string, and reads pulse and saturation from that string into a map. Raw
 * bytes go through checkReceivedData, which locates a frame, and then through parse(byte[],…),
 * which hex-encodes the frame and passes it to parse(String). Both conversions use PortsUtil, so
 * getString and getBytes share the same hex format without a "0x" prefix.
 */
package com.gc.app.hc.device.spo2.hc801;

import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class HC801BDeviceDriver extends GenericSPPDeviceDriver {

	/**
	 * Each driver instance keeps a single descriptor, which getDeviceInfo returns every time.
	 */
	private IDevice _device = new HC801BDevice();

	@Override
	public String getBTName() {
		return "SPO2:HC-801B";
	}

	@Override
	public String getBTPin() {
		return "1234";
	}

	@Override
	public String getUUID() {
		return "00001101-0000-1000-8000-00805F9B34FB";
	}

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}

	@Override
	public void open() {
		super.open();
	}

	@Override
	public String getString(byte[] data, int off, int size) {
		// PortsUtil prefixes its output with "0x", which is stripped here. Hex digit 2k is then
		// the start of byte k, the layout parse(String) relies on.
		return PortsUtil.toHexString(data, off, size).substring(2);
	}

	@Override
	public byte[] getBytes(String deviceMsg) {
		// A null message gives an empty array. Other input may carry the "0x" prefix or not, and
		// must have an even number of hex digits.
		if (deviceMsg == null)
			return new byte[0];
		else
			return PortsUtil.fromHexString(deviceMsg);
	}

	@Override
	public int[] checkReceivedData(byte[] receivedBuffer, int receivedSize) {
		// A frame is 5 bytes: the first has bit7 set, the other four have bit7 clear.

		if (receivedSize >= 5) {
			// endPos is the last start index that still leaves four bytes after it. With 5 bytes
			// received, only index 0 is tested.
			int endPos = receivedSize - 5;
			int off = -1;

			// The first match wins, and any bytes before it are skipped. If there is no match, or
			// fewer than 5 bytes were received, null is returned.
			for (int i = 0; i <= endPos; i++) {
				if ((receivedBuffer[i] & 0x80) == 0x80
						&& (receivedBuffer[i + 1] & 0x80) == 0x00
						&& (receivedBuffer[i + 2] & 0x80) == 0x00
						&& (receivedBuffer[i + 3] & 0x80) == 0x00
						&& (receivedBuffer[i + 4] & 0x80) == 0x00) {
					off = i;
					break;
				}
			}

			if (off >= 0) {
				// Returns the frame's offset and its fixed length of 5.
				return new int[] { off, 5 };
			}
		}

		return null;
	}

	@Override
	public Map<String, Object> parse(byte[] buffer, int off, int size) {
		String strData = getString(buffer, off, size);
		return parse(strData);
	}

	@Override
	public Map<String, Object> parse(String result) {

		Map<String, Object> map = null;

		// Shorter input gives null. For example, frame 81 10 20 48 62 becomes "8110204862", which
		// gives HR 0x48 = 72 and SPO2 0x62 = 98.
		if (result.length() >= 10) {

			// Hex digits 6 and 7 form the HR value, which is byte 3 (the pulse byte).
			int hr = Integer.parseInt(result.substring(6, 8), 16);
			// SPO2 is read from hex digits 8 and 9, which is byte 4 (the saturation byte).
			int spo2 = Integer.parseInt(result.substring(8, 10), 16);

			map = new HashMap<String, Object>();
			map.put("SPO2", spo2);
			map.put("HR", hr);
		}

		return map;
	}

	@Override
	public String[] Test() {
		return null;
	}

}
