/*
 * Callback that receives one data set as a map.
 */
package com.gc.app.hc.device.common;

import java.util.Map;

public interface IDataSetReceivedEventHandler {
	public void dataSetReceived(Map<String, ?> data);
}
