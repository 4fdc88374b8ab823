/*
 * Describes one body-fat scale model for the device registry: a fixed identifier, name, model,
 * supplier, scale device type and communication type. It also holds the class name of the driver
 * that talks to it.
 */
package com.gc.app.hc.device.ba.latin_s2;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceDriver;
import com.gc.app.hc.device.common.IDeviceType;

public class DualSPPDevice implements IDevice {

	private String driver;

	public DualSPPDevice() {
		this(new DualSPPDeviceDriver());
	}

	/**
	 * Stores only the driver's class name, not the driver object; getDriver returns this string.
	 * The no-argument constructor passes a new DualSPPDeviceDriver, so its name is used by
	 * default.
	 */
	public DualSPPDevice(IDeviceDriver driver) {
		this.driver = (driver.getClass().getName());
	}

	@Override
	public String getUID() {
		return "BA_20150118";
	}

	@Override
	public String getName() {
		return "Latin 蓝牙脂肪秤";
	}

	@Override
	public String getModel() {
		return "Dual-SPP-S2";
	}

	@Override
	public String getSupplier() {
		return "北京有品 latin";
	}

	@Override
	public String getMainForm() {
		// No main form is given for this device.
		return null;
	}

	@Override
	public String getDriver() {
		return driver;
	}

	@Override
	public int getDeviceType() {
		return IDeviceType.BA.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType type) {
		return type == IDeviceType.BA;
	}

	@Override
	public int getComType() {
		return 3;
	}

}
