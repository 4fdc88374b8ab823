/*
 * Reads glucose readings from the meter over a classic Bluetooth serial link. Incoming bytes are
 * framed as 12-byte records that start with 0x52 0x42. checkReceivedData finds the first record
 * whose checksum matches. parse turns a record into a map holding the mg/dL and mmol/L values, the
 * phone time and the time the meter sent. parse(String) takes the same record as hex text and
 * converts it through getBytes before the byte parse.
 */
package com.gc.app.hc.device.bg.hc601;

import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HC601BDeviceDriver extends GenericSPPDeviceDriver {
	private static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private IDevice _device = new HC601BDevice();

	@Override
	public String getBTName() {
		return "BG:HC-601B";
	}

	@Override
	public String getBTPin() {
		return "1234";
	}

	@Override
	public String getUUID() {
		// The standard Bluetooth Serial Port Profile service UUID, used to open the RFCOMM socket
		// to the meter.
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
	public String getString(byte[] data, int offset, int count) {
		return PortsUtil.toHexString(data, offset, count).substring(2);
	}

	@Override
	public byte[] getBytes(String data) {
		if (data == null)
			return new byte[0];

		return PortsUtil.fromHexString(data);
	}

	@Override
	public int[] checkReceivedData(byte[] data, int length) {
		// R B (year) (month) (date) (hr) (min) (bg hi) (bg lo) (AM/PM) (chk LSB) (chk MSB) = 12
		if (length >= 12) {
			int chk = 0, v = 0;
			// endPos keeps i + 11 inside length, so every 12-byte window that is checked fits in
			// the buffer.
			for (int i = 0, endPos = length - 12; i <= endPos; i++) {
				v = data[i] & 0xff;

				if (v == 0x52 && data[i + 1] == 0x42) {
					// checksum over the 8 bytes after the header
					chk = 0;
					for (int j = 0; j < 8; j++) {
						chk += data[i + 2 + j] & 0xff;
					}

					// The checksum is stored little-endian: a byte sum of 300 arrives as 0x2C,
					// 0x01, giving 44 + 1*256 = 300.
					v = (data[i + 10] & 0xff) + (data[i + 11] & 0xff) * 256;

					/* 校验和匹配才视为有效数据 */
					if (v == chk) {
						// Returns the start offset and the frame length of the first valid record;
						// null means no complete record with a matching checksum is present yet.
						return new int[] { i, 12 };
					}
				}
			}
		}

		return null;
	}

	@Override
	public Map<String, Object> parse(byte[] data, int off, int count) {
		Map<String, Object> ret = new HashMap<String, Object>();
		// R B (year) (month) (date) (hr) (min) (bg hi) (bg lo) (AM/PM) (chk LSB) (chk MSB) = 12

		if (count >= 12) {
			int index = 0, val = 0, year = 0, month = 0, day = 0, hour = 0, min = 0, bg = 0;
			float mg = 0.0f;
			// Every header match in the range is decoded, so with several records the map ends up
			// holding the last one; this method matches the header only and does not read the
			// checksum bytes.
			for (int i = 0, endPos = off + count - 12; i <= endPos; i++) {
				val = data[i] & 0xff;

				if (val == 0x52 && data[i + 1] == 0x42) { /* 前两个字节判断 */
					index = i + 2;

					year = (data[index++] & 0xff) + 2000;

					month = data[index++] & 0xff;
					day = data[index++] & 0xff;
					hour = data[index++] & 0xff;
					min = data[index++] & 0xff;

					bg = data[index++] & 0xff;
					// Glucose arrives big-endian in mg/dL: 0x00, 0x7E gives 126, which the next
					// step turns into round(1260/18)/10 = 7.0 mmol/L.
					bg = bg * 256 + (data[index++] & 0xff);

					/* mmol(1L) = 18 mg */
					// mg/dL to mmol/L, mmol/L=(mg/dL ) / 18
					mg = Math.round(bg * 10 / 18f) / 10f;

					// A value of 0xBB in the byte after the glucose adds 12 hours to the meter's
					// time only; any other value leaves the hour as sent.
					if ((data[index++] & 0xff) == 0xBB) {/* AM/PM */
						hour += 12;
					}

					ret.put("BG_mg", bg); /* mg/dL */
					ret.put("BG", mg); /* mmol/L */
					Calendar cal = Calendar.getInstance();
					// TestingTime and Am_pm come from the phone clock at parse time, while
					// TestingTime_orig keeps the meter's time without zero padding, so 9:05 on day
					// 7 of month 3 is written as 3-7 9:5:00.
					ret.put("TestingTime", format.format(new Date()));
					ret.put("Am_pm", cal.get(Calendar.HOUR_OF_DAY) >= 12 ? "PM"
							: "AM");
					ret.put("TestingTime_orig", new StringBuilder().append(year)
							.append("-").append(month).append("-").append(day)
							.append(" ").append(hour).append(":").append(min)
							.append(":00").toString());

				}
			}

			return ret;
		}

		return ret;
	}

	@Override
	public Map<String, Object> parse(String result) {
		// 找到开头，并删除之前的数据
		Map<String, Object> map = null;
		int pos = result.indexOf("5242");
		if (pos >= 0) {
			// 24 hex characters are the 12 bytes of one record, counted from the header.
			if (result.length() - pos >= 24) {
				byte[] data = getBytes(result.substring(pos));
				map = parse(data, 0, data.length);
			}
		}

		// Null when the header text is absent or fewer than 24 characters follow it.
		return map;
	}

	@Override
	public String[] Test() {
		return null;
	}

}
