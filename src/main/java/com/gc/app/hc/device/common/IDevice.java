/*
 * Descriptive data for a device: identity, name, model, connection type, driver, device type and
 * supplier.
 */
package com.gc.app.hc.device.common;

public interface IDevice {
	public String getUID();

	public String getName();

	public String getModel();

	public String getMainForm();

	public int getComType();

	public String getDriver();

	public int getDeviceType();

	public boolean isDeviceType(IDeviceType deviceType);

	public String getSupplier();
}
