/*
 * Contract for drivers that exchange raw bytes: frame checks through checkReceivedData, conversion
 * between text and bytes, writes, periodic commands, and callbacks for frames and raw traffic.
 */
package com.gc.app.hc.device.common;

import java.io.IOException;

public interface IByteDeviceDriver extends IDeviceDriver{
	public void setTimer(String strCmd, long interval);
	public void setTimer(byte[] bCmds, long interval);
	public void setDataReceivedEventHandler(
			IDataReceivedEventHandler callback_handler);

	public void setDataReceivedEventHandler(
			IByteReceivedEventHandler callback_handler);

	public void setDataStreamListener(IDataStreamListener listener);

	public String getString(byte[] data);
	public String getString(byte[] data, int offset, int count);
	public byte[] getBytes(String data);

	public void write(String data) throws IOException;
	public void write(byte[] data) throws IOException;
	
	public int[] checkReceivedData(byte[] data, int count);
}
