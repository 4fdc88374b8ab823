/*
 * Callbacks for a driver's status changes; each passes the driver, so one listener can serve
 * several drivers.
 */
package com.gc.app.hc.device.common;

/**
 * 设备状态变化监听器
 */
public interface IDeviceStatusListener {
	void onConnecting(IDeviceDriver driver);
	void onOpen(IDeviceDriver driver);
	void onClose(IDeviceDriver driver);
	void onError(IDeviceDriver driver, int errorCode, Throwable err);
	void onConnectFail(IDeviceDriver driver);
}
