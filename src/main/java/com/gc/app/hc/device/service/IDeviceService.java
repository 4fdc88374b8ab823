package com.gc.app.hc.device.service;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceDriver;

/**
 * 设备服务接口
 * 
 */
public interface IDeviceService {
	/**
	 * 服务初始状态
	 */
	public static final int STATE_INIT=0;
	/**
	 * 服务运行状态
	 */
	public static final int STATE_ACTIVE=1;
	/**
	 * 服务暂停状态
	 */
	public static final int STATE_PAUSE=2;
	/**
	 * 服务结束状态
	 */
	public static final int STATE_STOP=3;
	
	/**
	 * 服务名(不能为null)
	 */
	public String getName();
	
	/**
	 * 设备信息(不能为null)
	 */
	public IDevice getDeviceInfo();
	
	/**
	 * 设备驱动(不能为null)
	 */
	public IDeviceDriver getDeviceDriver();
	
	/**
	 * 服务当前状态
	 */
	public int getState();
	
	/**
	 * 服务是否处于运行状态
	 */
	public boolean isActive();
	
	/**
	 * 启动服务
	 */
	public boolean start();
	
	/**
	 * 暂停服务
	 */
	public boolean pause();
	
	/**
	 * 恢复运行服务
	 */
	public boolean resume();
	
	/**
	 * 停止服务
	 */
	public boolean stop();
}
