/*
 * Callback that receives one valid frame converted to a string.
 */
package com.gc.app.hc.device.common;

public interface IDataReceivedEventHandler {
	public void dataReceived(String data);
}
