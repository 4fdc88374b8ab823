/*
 * BLE driver for the same meter, matched by the name "CardioChek Meter". It reads from
 * characteristic 0000fff4 in service 0000fff0 and never writes. Received data is cached so
 * CCPAUtil.checkReceivedData can find a record spanning several notifications, and parsing is
 * delegated to CCPAUtil.
 */
package com.gc.app.hc.device.bf.pts_ccpa;

import com.gc.app.hc.device.bluetooth.GenericBleDeviceDriver;
import com.gc.app.hc.device.common.IDevice;

import java.util.Map;

public class CCPADeviceDriverBle extends GenericBleDeviceDriver
{

	/**
	 * Being a BLE driver, this gives the descriptor communication type 2 and model "PTS-CCPA-BLE".
	 */
	private IDevice _device = new CCPADevice(this);

	@Override
	public String getBTName()
	{
		return "CardioChek Meter";
	}

	@Override
	public String getBTPin()
	{
		return "1234";
	}

	@Override
	public String getUUID()
	{
		return "0000fff0";
	}

	@Override
	protected String getReadUUID()
	{
		return "0000fff4";
	}

	@Override
	protected String getWriteUUID()
	{
		// Empty write UUID, and isWriteCharacteristic rejects everything, so no characteristic is
		// used for writing.
		return "";
	}

	@Override
	public boolean isWriteCharacteristic(String sUUID, String cUUID)
	{
		return false;
	}

	@Override
	public IDevice getDeviceInfo()
	{
		return _device;
	}

	@Override
	protected boolean isCachedReceivedData()
	{
		// Returning true asks the base driver to accumulate incoming chunks before record
		// detection.
		return true;
	}

//第一遍验证数据地址:筛选出有效的数据
	/**
	 * @return 数据地址索引和数据长度，
	 */
	public int[] checkReceivedData(byte[] bytes, int length)
		{
			return CCPAUtil.checkReceivedData(bytes, length);
		}

//第二遍保存数据结果
	@Override
	public	Map<String, Object> parse(byte[] data, int offset, int dataLength)
	{
		return CCPAUtil.parse(data, offset, dataLength);
	}

	@Override
	public Map<String, Object> parse(String result)
	{
		return CCPAUtil.parse(result);
	}

}
