/*
 * Registers the Yunmai M1302 scale as a BLE body-analysis device without decoding any data.
 * getDeviceInfo returns a fixed IDevice whose driver name is this class, so the device can be
 * listed and matched by type. Both parse overloads return null for every input.
 */
package com.gc.app.hc.device.ba.YM_M1302;

import com.gc.app.hc.device.bluetooth.GenericBleDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

import java.util.Map;

/**
 * 云麦 M1302 脂肪秤 (蓝牙4.0)
 * <p>本工程中没有它的通讯协议、蓝牙名称与服务UUID，故只登记型号，不解析数据</p>
 */
public class M1302ScaleDeviceDriver extends GenericBleDeviceDriver {

	/**
	 * A single fixed descriptor, created once per driver instance and returned unchanged by
	 * getDeviceInfo.
	 */
	private IDevice _device = new IDevice() {
		public String getUID() {
			return "YM_M1302-Ble";
		}

		public String getName() {
			return "云麦脂肪秤";
		}

		public String getModel() {
			return "M1302";
		}

		public String getSupplier() {
			return "云麦";
		}

		public String getMainForm() {
			// No main form is set for this device.
			return null;
		}

		public String getDriver() {
			return M1302ScaleDeviceDriver.class.getName();
		}

		public int getDeviceType() {
			return IDeviceType.BA.getTypeId();
		}

		public boolean isDeviceType(IDeviceType type) {
			// Compares by type id only, so it is true only for IDeviceType.BA.
			return type.getTypeId() == getDeviceType();
		}

		public int getComType() {
			return 2;
		}
	};

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}

	/** 协议未知：不产生数据 */
	@Override
	public Map<String, Object> parse(byte[] data, int offset, int len) {
		// Always null, whatever the buffer, offset or length.
		return null;
	}

	@Override
	public Map<String, Object> parse(String data) {
		return null;
	}
}
