/*
 * Describes one household weighing scale as fixed metadata: each getter returns a constant, and
 * getDriver returns the driver class's fully qualified name as a string.
 */
package com.gc.app.hc.device.ba.mi;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

/**
 * 小米Mi Scale体重秤
 */
public class MiScaleDevice implements IDevice{

	@Override
	public String getUID() {
		return "HW_20150821-Ble";
	}

	@Override
	public String getName() {
		return "Xiaomi家用体重秤";
	}

	@Override
	public int getDeviceType() {
		return IDeviceType.BA.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType type) {
		// Compares numeric type ids only, so any IDeviceType whose id equals BA's matches; a null
		// type throws NullPointerException.
		return type.getTypeId()==getDeviceType();
	}

	@Override
	public int getComType() {
		return 2;
	}

	@Override
	public String getModel() {
		return "mi-scale";
	}

	@Override
	public String getSupplier() {
		return "智器.小米";
	}

	@Override
	public String getMainForm() {
		return null;
	}

	@Override
	public String getDriver() {
		return MiScaleDeviceDriver.class.getName();
	}

}
