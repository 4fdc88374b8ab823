/*
 * Describes the iwellness body-fat scale to the device framework: fixed UID, name, model and
 * supplier strings, no main form, the BA device type, communication type 3, and the class of the
 * driver that built it.
 */
package com.gc.app.hc.device.ba.iwell_scale;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceDriver;
import com.gc.app.hc.device.common.IDeviceType;

public class IWellScaleDevice implements IDevice {
	private String driver;

	public IWellScaleDevice(IDeviceDriver driver) {
		// Keeps only the driver's class name, so getDriver reports whether the SPP or BLE driver
		// created this description.
		this.driver = driver.getClass().getName();
	}

	@Override
	public String getUID() {
		return "BA_20150719";
	}

	@Override
	public String getName() {
		return "iwellness 蓝牙脂肪秤";
	}

	@Override
	public String getModel() {
		return "IWellScale-01";
	}

	@Override
	public String getSupplier() {
		return "iwellness";
	}

	@Override
	public String getMainForm() {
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
	public boolean isDeviceType(IDeviceType deviceType) {
		return deviceType == IDeviceType.BA;
	}

	@Override
	public int getComType() {
		return 3;
	}

}
