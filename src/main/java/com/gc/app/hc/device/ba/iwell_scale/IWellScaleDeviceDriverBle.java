/*
 * Drives the same scale over Bluetooth Low Energy, using service fff0, reads from fff4 and writes
 * to fff1. Half a second after opening it sends the user's sex, height and age packet, built as in
 * the SPP driver. It sends the packet again whenever a notification starts with the scale's FD 31
 * request, and parsing is delegated to IWellScaleUtil.
 */
package com.gc.app.hc.device.ba.iwell_scale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.gc.app.hc.device.bluetooth.GenericBleDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.util.LocalSetting;

import java.util.Map;

public class IWellScaleDeviceDriverBle extends GenericBleDeviceDriver {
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
		// The service and characteristic identifiers are 8-hex-digit prefixes, not full UUIDs.
		return "0000fff0";
	}

	@Override
	protected String getReadUUID() {
		return "0000fff4";
	}

	@Override
	protected String getWriteUUID() {
		return "0000fff1";
	}

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}

	/**
	 * 开始连接
	 */
	@Override
	public void open() {
		super.open();
	}

	@Override
	public void onOpen() {
		super.onOpen();

		// 延迟0.5s发送基本信息
		getBluetoothLeService().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isOpen())
					sendBasicMessage();
			}
		}, 500);
	}

	/**
	 * 发送二进制数据并打印日志
	 * 
	 * @param messages
	 */
	private void sendMessage(final byte[] messages) {
		// Null or empty arrays are skipped, and write failures are logged rather than rethrown.
		if (null != messages && messages.length > 0) {
			try {
				write(messages);
			} catch (final Exception ex) {
				Log.e(this.getClass().getSimpleName() + ".sendMessage()", "write " + getString(messages), ex);
			}
		}
	}

	private void sendPowerOffMessage() {
		// Produces FD 35 00 00 00 00 00 35, with the command byte repeated at index 7.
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
		if (null != userInfo) {
			// Without user info the defaults stay at male, 170 cm and 30 years; any PSex except
			// "AX01" counts as female, and an unparseable height keeps 170.
			if (!"AX01".equals(userInfo.PSex))
				sex = "00";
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

		// For a 170 cm, 30-year-old male this is FE 03 01 00 AA 1E 01, and index 7 then gets the
		// checksum of the bytes after FE.
		final byte[] fromHexString = PortsUtil.fromHexString("0xFE03" + sex + "00" + heightStr + ageStr + "01");
		final byte[] basicInfo = new byte[8];
		System.arraycopy(fromHexString, 0, basicInfo, 0, 7);
		// 校验值
		basicInfo[7] = PortsUtil.xCheckSum(fromHexString, 1, 6);
		Log.i(this.getClass().getSimpleName() + ".sendBasicMessage()", "basicInfo =" + PortsUtil.toHexString(basicInfo));
		sendMessage(basicInfo);
	}

	/**
	 * 拦截电子秤发来的指令包
	 * 
	 * @param characteristic
	 * @param data
	 * @param len
	 */
	@Override
	protected void onDataReceived(final BluetoothGattCharacteristic characteristic, final byte[] data, final int len) {
		super.onDataReceived(characteristic, data, len);
		// Only the start of each notification is examined, with no scanning as in the SPP driver,
		// and other packets get nothing here beyond the parent's handling.
		switch (data[0]) {
		case (byte) 0xFD:
			if (data[1] == 0x31 && data[2] == 0x00 && data[7] == 0x31) {
				// 直接发资料
				sendBasicMessage();
			}
			break;
		}

	}

	@Override
	public Map<String, Object> parse(final byte[] data, final int offset, final int len) {
		return IWellScaleUtil.parse(data, offset, len);
	}

	@Override
	public Map<String, Object> parse(String data) {
		if (null != data && data.length() >= 8) {
			final byte[] bs = getBytes(data);
			return parse(bs, 0, bs.length);
		}
		return null;
	}

}
