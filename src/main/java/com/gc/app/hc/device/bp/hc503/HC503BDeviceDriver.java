/*
 * Reads blood pressure text frames from the HC-503B through the generic SPP driver.
 * checkReceivedData finds where a frame starting with "A000" lies among the received bytes. parse
 * turns the bytes into a string with the platform default charset and reads three hex fields from
 * it into a map keyed SBP, DBP and Pulse.
 */
package com.gc.app.hc.device.bp.hc503;

import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;

import java.util.HashMap;
import java.util.Map;

public class HC503BDeviceDriver extends GenericSPPDeviceDriver
{
	private IDevice _device;

	public HC503BDeviceDriver()
	{
		this._device = new HC503BDevice();
	}

	public String getBTName()
	{
		return "BP:HC-503B";
	}
	public String getBTPin()
	{
		return "1234";
	}

	@Override
	public String getUUID()
	{
		return "00001101-0000-1000-8000-00805F9B34FB";
	}

	@Override
	public IDevice getDeviceInfo() {
		return this._device;
	}

	@Override
	public void open()
	{
		super.open();
	}

	@Override
	public String getString(byte[] data, int off, int count) {
		return new String(data, off, count);
	}

	@Override
	public byte[] getBytes(String data) {
		return data == null ? new byte[0] : data.getBytes();
	}

	@Override
	public int[] checkReceivedData(byte[] data, int count)
	{
		if(count >= 16)
		{
			int i = 0;
			
			// Leaves room for a whole frame after each start index: 32 bytes when the buffer
			// begins with 'A', otherwise 16. With count 20 and data[0] equal to 'A', nLen is -12,
			// so nothing is matched until 32 bytes are buffered.
			int nLen = count - ((data[0] & 0xff) == 'A' ? 32 : 16);
			for(i = 0; i <= nLen; i++)
			{
				//A000 0067 0044 49B6
				if (((data[i] & 0xff) == 'A') && data[i + 1] == '0' && data[i + 2] == '0' && data[i + 3] == '0')
				{
					// Returns {start, length}; the length is 32 when at least 32 bytes remain from
					// the match, otherwise 16.
					return (count - i) >= 32 ? new int[] { i, 32 } : new int[] { i, 16 };//获得了返回的数据
				}
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> parse(byte[] data, int off, int count)
	{
		String strData = this.getString(data, off, count);
		return parse(strData);
	}

	/**
	 * Reads hex digits after "A000": 4 for SBP, 4 for DBP, 2 for Pulse. For "A0000078004C49..."
	 * that gives SBP 120, DBP 76, Pulse 73. Returns null without "A000" and 14 chars from it.
	 */
	@Override
	public Map<String, Object> parse(String result)
	{
		Map<String, Object> map = null;
		
		int index = result.indexOf("A000");
		if (index >= 0 && result.length() - index >= 14) {
            int g = index + 4;
			int SBP = Integer.parseInt(result.substring(g, g + 4), 16);//SBP

			g += 4;
			int DBP = Integer.parseInt(result.substring(g, g + 4), 16);//DBP

			g += 4;
			int Pulse = Integer.parseInt(result.substring(g, g + 2), 16);//Pulse
			
			if (map == null)
				map = new HashMap<String, Object>();
			map.put("SBP", SBP);
			map.put("DBP", DBP);
			map.put("Pulse", Pulse);
		}

		return map;
	}

	public String[] Test()
	{
		return null;
	}

}
