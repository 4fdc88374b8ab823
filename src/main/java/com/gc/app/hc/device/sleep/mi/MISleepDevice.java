/*
 * Describes a device by fixed values, of which only the display name is filled in. UID, model,
 * supplier, main form and driver return null, both the type and the communication type return 0,
 * and isDeviceType rejects every type.
 */
package com.gc.app.hc.device.sleep.mi;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class MISleepDevice implements IDevice {

	@Override
	public String getUID() {
		return null;
	}

	@Override
	public String getName() {
		return "小米智能手环";
	}

	@Override
	public String getModel() {
		return null;
	}

	@Override
	public String getSupplier() {
		return null;
	}

	@Override
	public String getMainForm() {
		return null;
	}

	@Override
	public String getDriver() {
		return null;
	}

	@Override
	public int getDeviceType() {
		return 0;
	}

	@Override
	public boolean isDeviceType(IDeviceType type) {
		return false;
	}

	@Override
	public int getComType() {
		return 0;
	}

}
