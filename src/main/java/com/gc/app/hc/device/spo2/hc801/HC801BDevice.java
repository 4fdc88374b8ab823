/*
 * Fixed description of a blood-oxygen meter. It gives its driver as the fully qualified name of
 * HC801BDeviceDriver, reports the SPO2 type id, matches only the SPO2 type, and reports
 * communication type 1.
 */
package com.gc.app.hc.device.spo2.hc801;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class HC801BDevice implements IDevice {

	@Override
	public String getUID() {
		return "SPO2_20141222";
	}

	@Override
	public String getName() {
		return "HC801B 血氧计";
	}

	@Override
	public String getModel() {
		return "HC-801B";
	}

	@Override
	public String getSupplier() {
		return "etcomm";
	}

	@Override
	public String getMainForm() {
		return null;
	}

	@Override
	public String getDriver() {
		return HC801BDeviceDriver.class.getName();
	}

	@Override
	public int getDeviceType() {
		return IDeviceType.SPO2.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType type) {
		return type == IDeviceType.SPO2;
	}

	@Override
	public int getComType() {
		return 1;
	}

}
