/*
 * Callback that receives a buffer with the offset and length of one valid frame.
 */
package com.gc.app.hc.device.common;

public interface IByteReceivedEventHandler {
	public void dataReceived(byte[] data, int offset, int count);
}
