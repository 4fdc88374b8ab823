package com.gc.app.hc.device.common;

/**
 * A byte stream port that also carries a baud rate.
 */
public interface ISerialPort extends IStreamPort {
	/**
	 * 获取波特率
	 * @return
	 */
	int getBaudRate();
	/**
	 * 设置波特率
	 * @param baud
	 */
	void setBaudRate(int baud);
}
