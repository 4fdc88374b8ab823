/*
 * Describes a glucose meter as a constant device record: fixed identity strings, the BG device
 * type, and the class name of HC601BDeviceDriver as its driver. getComType returns 1, the bit that
 * GenericBTDeviceDriver.getQos tests for non-BLE links.
 */
package com.gc.app.hc.device.bg.hc601;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class HC601BDevice implements IDevice {

	@Override
	public String getUID() {
		return "BG_20141222";
	}

	@Override
	public String getName() {
		return "HC601B 血糖测试仪";
	}

	@Override
	public String getModel() {
		return "HC-601B";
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
		return HC601BDeviceDriver.class.getName();
	}

	@Override
	public int getDeviceType() {
		return IDeviceType.BG.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType type) {
		return type == IDeviceType.BG;
	}

	@Override
	public int getComType() {
		return 1;
	}

}
