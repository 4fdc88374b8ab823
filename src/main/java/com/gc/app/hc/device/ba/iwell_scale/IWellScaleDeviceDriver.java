/*
 * Drives the iwellness scale over a Bluetooth serial (SPP) link, and hands Bluetooth versions
 * starting with "4" to the BLE driver instead. On open it sends an 8-byte packet with the user's
 * sex, height and age, read from local settings with defaults. checkReceivedData scans incoming
 * bytes for 8-byte FD command packets and 16-byte measurement packets, and the offset and length
 * it returns frame the data that IWellScaleUtil.parse later decodes.
 */
package com.gc.app.hc.device.ba.iwell_scale;

import android.util.Log;

import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.util.LocalSetting;

import java.util.Map;

public class IWellScaleDeviceDriver extends GenericSPPDeviceDriver {
	/**
	 * Built once, with this driver, so getDeviceInfo always returns the same description.
	 */
	private IDevice _device = new IWellScaleDevice(this);

	@Override
	public String getBTName() {
		return "Electronic Scale";
	}

	@Override
	public String getBTPin() {
		return "0000";
	}

	@Override
	public String getUUID() {
		return "00001101-0000-1000-8000-00805F9B34FB";
	}

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}

	/**
	 * 蓝牙版本以 "4" 开头时使用 BLE 驱动
	 * 
	 * @param version 蓝牙版本
	 * 
	 * @return BLE 驱动，否则 null
	 */
	@Override
	public IBTDeviceDriver getBTDeviceDriver(String version) {
		IBTDeviceDriver driver = null;
		if (null != version && version.startsWith("4"))
			driver = new IWellScaleDeviceDriverBle();
		return driver;
	}

	@Override
	public boolean isDoOutput() {
		return true;
	}

	@Override
	public void onOpen() {
		super.onOpen();
		// 发送基本信息
		sendBasicMessage();
	}

	/**
	 * 发送二进制数据并打印日志
	 * 
	 * @param messages
	 */
	private void sendMessage(final byte[] messages) {
		// Null or empty arrays are skipped, and a failed write is logged with the bytes as text
		// rather than rethrown.
		if (null != messages && messages.length > 0) {
			try {
				write(messages);
			} catch (final Exception ex) {
				Log.e(this.getClass().getSimpleName() + ".sendMessage()", "write " + getString(messages), ex);
			}
		}
	}

	private void sendPowerOffMessage() {
		// Produces FD 35 00 00 00 00 00 35, with the command byte repeated at index 7, the same FD
		// shape that checkReceivedData recognises.
		final byte[] powerOffMsg = new byte[8];
		powerOffMsg[0] = (byte) 0xFD;
		powerOffMsg[1] = 0x35;
		powerOffMsg[7] = powerOffMsg[1];
		try {
			write(powerOffMsg);
		} catch (final Exception ex) {
			Log.e(this.getClass().getSimpleName() + ".sendPowerOffMessage()", "write " + getString(powerOffMsg), ex);
		}
	}

	private void sendBasicMessage() {
		// 性别
		String sex = "01";// 00 女 01 男
		// 身高
		int height = 170;// cm
		// 年龄
		int age = 30;
		final UserInfo userInfo = LocalSetting.getInstance().getUserInfo();
		// A missing user keeps the defaults of male, 170 cm and 30 years, and any PSex other than
		// "AX01", null included, counts as female.
		if (null != userInfo) {
			if (!"AX01".equals(userInfo.PSex))
				sex = "00";
			// An unparseable height keeps 170, and a value of 10 or less is reset to 170 below.
			try {
				height = Integer.parseInt(userInfo.Height);
			} catch (final Exception e) {
			}
			age = userInfo.getAge();
		}

		if (height <= 10)
			height = 170;
		String heightStr = Integer.toHexString(height);
		if (age < 18)
			age = 18;
		String ageStr = Integer.toHexString(age);
		if (ageStr.length() == 1) {
			ageStr = "0" + ageStr;
		}

		// For a 170 cm, 30-year-old male this is FE 03 01 00 AA 1E 01, and index 7 gets the
		// checksum of the bytes after the FE header.
		final byte[] fromHexString = PortsUtil.fromHexString("0xFE03" + sex + "00" + heightStr + ageStr + "01");
		final byte[] basicInfo = new byte[8];
		System.arraycopy(fromHexString, 0, basicInfo, 0, 7);
		// 校验值
		basicInfo[7] = PortsUtil.xCheckSum(fromHexString, 1, 6);
		Log.i(this.getClass().getSimpleName() + ".sendBasicMessage()", "basicInfo =" + PortsUtil.toHexString(basicInfo));
		sendMessage(basicInfo);
	}

	/**
	 * returns array(position, len),eg:[0]=position<br>
	 * if null then <b>(data)</b> has not data
	 * 
	 * @param data 接收到的数据
	 * @param bytes 数据中的长度
	 * 
	 */
	@Override
	public int[] checkReceivedData(final byte[] data, final int bytes) {
		// Starting offsets go up to 8 bytes before the end, so reads at i + 7 stay inside the buffer;
		// a packet ending exactly at the buffer end is still found.
		for (int i = 0; i <= bytes - 8; i++) {
			// A matching FD 31 request makes the driver resend the user packet while it is still
			// checking the buffer, and an FD 33 packet, which the parser labels a fat error, is
			// only framed.
			switch (data[i]) {
			case (byte) 0xFD:
				if (data[i + 1] == 0x31 && data[i + 2] == 0x00 && data[i + 7] == 0x31) {
					// 直接发资料
					sendBasicMessage();
					return new int[] { i, 8 };
				}
				if (data[i + 1] == 0x33 && data[i + 2] == 0x00 && data[i + 7] == 0x33) {
					return new int[] { i, 8 };
				}

				break;
			case (byte) 0xCE:
			case (byte) 0xCF:
			case (byte) 0xCA:
			case (byte) 0xCB:
				// A measurement packet needs 16 bytes from i; if fewer remain the scan continues,
				// and a buffer with no complete packet, or under 8 bytes, returns null.
				if (bytes - i >= 16) {
					return new int[] { i, 16 };
				}
				break;
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> parse(final byte[] data, final int offset, final int len) {
		return IWellScaleUtil.parse(data, offset, len);
	}

	@Override
	public Map<String, Object> parse(String data) {
		// Strings shorter than 8 characters yield null without any conversion.
		if (null != data && data.length() >= 8) {
			final byte[] bs = getBytes(data);
			return parse(bs, 0, bs.length);
		}
		return null;
	}

	/**
	 * 蓝牙秤无需测试
	 * 
	 * @return null
	 */
	@Override
	public String[] Test() {
		return null;
	}

}
