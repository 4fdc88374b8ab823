package com.gc.app.hc.device.common;

import java.util.Properties;

/**
 * RS232设备驱动接口
 * @see IDeviceDriver
 * @see ISerialPort
 * 
 *
 */
public interface IRS232DeviceDriver extends IStreamDeviceDriver {
    /**
     * 获取串行端口
     * @return
     */
    ISerialPort getSerialPort();
    /**
     * 获取端口属性
     * @return
     */
    Properties getPortProps();
    /**
     * 设置串口名
     * @param portName
     */
	void setPortName(String portName);
  /**
   * 获取串口名
   * @return
   */
	String getPortName();
}
