/*
 * Describes the blood-pressure device served by both U80B drivers: it reports the BP device type,
 * combined communication type 3 and the owning driver's class name, with empty identity strings.
 */
package com.gc.app.hc.device.bp.abp_u80b;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceDriver;
import com.gc.app.hc.device.common.IDeviceType;

public class U80BDevice implements IDevice{
	private String driver;
	
	public U80BDevice(){
		this(new U80BDeviceDriver());
	}
	
	/**
	 * Only the driver's class name is kept, so SPP and BLE drivers produce distinguishable
	 * descriptors.
	 */
	public U80BDevice(IDeviceDriver myDriver){
		driver=myDriver.getClass().getName();
	}
	
	@Override
	public String getUID() {
		return "";
	}
	
	@Override
	public String getName() {
		return "";				
	}
	
	@Override
	public String getModel(){
		return "";
	}

	@Override
	public String getSupplier() {
		return "";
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
		return IDeviceType.BP.getTypeId();
	}

	@Override
	public boolean isDeviceType(IDeviceType deviceType) {
		return deviceType==IDeviceType.BP;
	}

	@Override
	public int getComType() {
		return 3;
	}
}
