package com.gc.app.hc.device.common;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 设备驱动接口
 * 负责USB/RS232/BT等通信 ，信息读写、指令设置、数据采集等
 * 
 *
 */
public interface IDeviceDriver {
    /**
     * 获取设备厂商+型号
     * @return
     */
    String getDeviceModel();
    /**
     * 是否已打开
     * @return
     */
    boolean isOpen();
    /**
     * 返回该设备支持的，通过对某个端口的打开（如线路端口、蓝牙端口等）
     * 和发送某些指令（如启动测量）且能获取到结果的 测量类型列表（含数据解析）
     * @return
     */
    String[] Test();
    /**
     * 系统初始化设备；
     * 
     * @param context android context
     * @return
     */
    boolean initialize(Context context);
    /**
     * 获取工作模式
     * @return
     */
    int getWorkMode();
    /**
     * 获取 自定义属性
     * @param key
     * @return
     */
    String getProperty(String key);
    /**
     * 获取重试次数
     * @return
     */
    int getRetryTimes();
    /**
     * Supplies the values read through getProperty; the interface does not say when it must be
     * set.
     */
    void setPropertyProvider(IPropertyProvider pp);
    /**
     * Each inner array is one parameter entry; the column layout is left to each driver.
     */
    String[][] getParameters();
	void setListener(IDeviceStatusListener listener);
    /**
     * setListener and addListener both exist, so a driver can keep more than one listener.
     */
    void addListener(IDeviceStatusListener listener);
    List<IDeviceStatusListener> getListeners();
    /**
     * Overloaded with the next method; passing a bare null is ambiguous and needs a cast to pick
     * one.
     */
    void setDataReceivedEventHandler(
                IByteReceivedEventHandler byteReceivedEventHandler);
    void setDataReceivedEventHandler(
            IDataReceivedEventHandler dataReceivedEventHandler);
    void removeListener(IDeviceStatusListener listener);
    /**
     * 获取设备编号
     * @return
     */
    String getMachineNo();
    /**
     * 获取设备类型
     * @return
     */
    int getDeviceType(); 
    /**
     * 设置数据流监听器
     * @param dataStreamListener
     */
    void setDataStreamListener(IDataStreamListener dataStreamListener);
    /**
     * 解析数据
     * @param receivedData
     * @return
     */
	Map<String, Object> parse(String receivedData);
    /**
     * Returns the IDevice that IDeviceType.isDeviceType tests through getDeviceType.
     */
    IDevice getDeviceInfo();
    /**
     * 获取通信类型
     * @return
     */
    int getComType(); 
	/**
	 * 解析字节数据
	 * @param device
	 * @param offset
	 * @param len
	 * @return
	 */
	Map<String, Object> parse(byte[] device, int offset, int len);
	/**
	 * 打开设备
	 */
	public void open();
    /**
     * 打开设备
     */
    public void open(Runnable r);
    /**
     * 关闭设备
     */
    public void close();
    /**
     * 关闭设备
     */
    public void close(Runnable r);
    /**
     * 获取当前设备状态
     * @return
     */
    int getStatusCode();
    /**
     * Text form of the state; getStatusCode gives the numeric form.
     */
    String getStatus();
    String getOpenedTip();
    /**
     * The onOpen through onConnectFail callbacks mirror IDeviceStatusListener, which receives the
     * driver as an extra argument.
     */
    public void onOpen();
    public void onClose();
    public void onError(int errorCode, Throwable err);
    public void onConnecting();
    public void onConnectFail();
}
