package com.gc.app.hc.device.common;

/**
 * 字节流设备驱动接口;
 * 通过数据流来进行数据读取和设备设置
 * 
 *
 */
public interface IStreamDeviceDriver extends IByteDeviceDriver {
	/**
	 * 获取数据流端口
	 * @return
	 */
	IStreamPort getStreamPort();
	/**
	 * 设置端口打开检测之间的时间间隔(ms)
	 * @param firstWaitTime 第一次等待时间(ms)
	 * @param waitTime 每次检测间隔时间(ms)
	 */
	void setCheckPortOpened(long firstWaitTime, long waitTime);
	/**
	 * 获取检测时间间隔
	 * @return
	 */
	long getCheckPortInterval();
}
