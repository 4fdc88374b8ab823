/*
 * Constant description of the HEM-7081-IT blood pressure meter: each getter returns a fixed value,
 * getDeviceType and isDeviceType use the shared BP entry, and getDriver names Hem7081DeviceDriver,
 * which keeps one instance of this class for getDeviceInfo.
 */
package com.gc.app.hc.device.bp.hem7081;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class Hem7081Device implements IDevice
{
	@Override
	public String getUID(){
		return "BP_20140227";
	}

	@Override
	public String getName() {
		return "Hem7081 蓝牙血压计";
	}
	
	@Override
	public String getModel() {
		return "HEM-7081-IT";
	}
	
	@Override
	public String getSupplier() {
		return "欧姆龙"; 
	}
	

	@Override
	public String getMainForm() {
		return null;
	}

	@Override
	public String getDriver() {
		return Hem7081DeviceDriver.class.getName();
	}

	@Override
	public int getDeviceType() {
		return IDeviceType.BP.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType type) {
		return IDeviceType.BP == type;
	}

	@Override
	public int getComType() {
		return 1;
	}

}
