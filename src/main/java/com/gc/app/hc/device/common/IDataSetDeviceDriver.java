/*
 * Contract for drivers that read and write keyed data sets, either on demand with query criteria
 * or on a timer.
 */
package com.gc.app.hc.device.common;

import java.util.Map;

public interface IDataSetDeviceDriver extends IDeviceDriver{
	public void setDataReceivedEventHandler(
			IDataSetReceivedEventHandler callback_handler);

	public Map<String, ?> getLastDataSet();
	public void setQueryCriteria(Map<String, ?> queryCriteria);
	public void setTimer(long interval, Map<String, ?> queryCriteria);
	public long getTimerInterval();
	public Map<String, ?> getDataSet(Map<String, ?> querysCriteria);
	public boolean writeData(Map<String, ?> dataSet);
}
