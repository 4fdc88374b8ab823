/*
 * Observer of the raw bytes that a driver reads and writes.
 */
package com.gc.app.hc.device.common;

public interface IDataStreamListener {
	public void onRead(IDeviceDriver device, byte[] data, int count);

	public void onWrite(IDeviceDriver device, byte[] data);
}
