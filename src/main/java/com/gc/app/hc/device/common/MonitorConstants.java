package com.gc.app.hc.device.common;

/**
 * 设备监控、通信的共用常量
 * 
 *
 */
public interface MonitorConstants {

	/**一般外设响应*/
	public static final int MSG_MONITOR = 1000;
	/**数据*/
	public static final int MSG_DATA = 1;
	/**端口已打开*/
	public static final int MSG_OPENED = 2;
	/**端口已关闭*/
	public static final int MSG_CLOSED = 3;
	/**错误*/
	public static final int MSG_ERROR = 4;
	/**读取到数据*/
	public static final int MSG_READ = 5;
	/**写数据*/
	public static final int MSG_WRITE = 6;
	/**设备连接中*/
	public static final int MSG_CONNECTING = 7;
	/**设备已连接*/
	public static final int MSG_CONNECTED = 8;
	/**设备连接失败*/
	public static final int MSG_CONNECTFAIL = 9;
	/**设备已断开*/
	public static final int MSG_DISCONNECTED = 10;
	/**设备已启用*/
	public static final int MSG_DEVICE_ENABLE = 11;
	/**设备未启用*/
	public static final int MSG_DEVICE_DISENABLE = 12;
	/**蓝牙设备已发现*/
	public static final int MSG_DEVICE_BT_FOUND = 13;
	/**蓝牙设备配对中*/
	public static final int MSG_DEVICE_BT_PAIRING = 14;
	/**蓝牙设备已配对*/
	public static final int MSG_DEVICE_BT_BONDED = 15;
	/**未发现蓝牙设备*/
	public static final int MSG_DEVICE_NOT_FOUND = 16;
	/**设备连接状态已改变*/
	public static final int MSG_CONN_STATE_CHANGE = 17;
	
	/**重置蓝牙*/
	public static final int REQUEST_RESET_BT = 20;
	/**启用蓝牙*/
	public static final int REQUEST_ENABLE_BT = 21;
	/**根据蓝牙类型，启动自适应的扫描*/
	public static final int MSG_STARTSCANANDCONNECT = 22;
	/**使用当前扫描到的蓝牙连接设备*/
	public static final int MSG_NOWCONNECTORSCAN = 23;
	/**扫描蓝牙设备结束*/
	public static final int MSG_DISCOVERY_FINISHED = 24;
}
