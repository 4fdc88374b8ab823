/*
 * Fixed description of the HC-201B ECG monitor, handed out by ECGDeviceDriver from getDeviceInfo,
 * which names that driver by its full class name.
 */
package com.gc.app.hc.device.ecg.hc201;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

/**
 * HC-201B心电设备
 */
public class HC201BDevice implements IDevice {

	@Override
	public String getUID() {
		return "ECG_20140227"; 
	}

	@Override
	public String getName() {
		return  "HC201B 便携式心电监测仪"; 
	}

	@Override
	public String getModel() {
		return "HC-201B";
	}

	@Override
	public String getSupplier() {
		return "etcomm";
	}

	@Override
	public String getMainForm() {
		// No main form is given for this device.
		return null;
	}

	@Override
	public String getDriver() {
		return ECGDeviceDriver.class.getName();
	}

	@Override
	public int getDeviceType() {
		return IDeviceType.ECG.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType devType) {
		// Identity comparison, so only the ECG constant matches.
		return devType==IDeviceType.ECG;
	}

	@Override
	public int getComType() {
		return 1;
	}

}
