package com.gc.app.hc.device.bluetooth;

import com.gc.app.hc.device.common.IByteDeviceDriver;

import java.util.Properties;

/**
 * 蓝牙设备接口
 */
public interface IBTDeviceDriver extends IByteDeviceDriver {

    /**
     * 是否支持了此蓝牙设备
     */
    boolean isSuitedForBTDevice(final String btDeviceName);

    /**
     * 获取蓝牙名称
     */
    String getBTName();

    /**
     * 设置蓝牙名称
     */
    void setBTName(String name);

    /**
     * 获取蓝牙配对密码
     */
    String getBTPin();

    /**
     * 设置蓝牙配对密码
     */
    void setBTPin(String pin);

    /**
     * 获取蓝牙uuid
     */
    String getUUID();

    /**
     * 设置蓝牙连接号UUID
     */
    void setUUID(String uuid);

    /**
     * 获取机器编号(如蓝牙mac地址)
     **/
    String getAddress();

    /**
     * 设置机器编号
     */
    void setAddress(String addr);

    /**
     * 获取蓝牙属性集合
     */
    Properties getPortProps();

    /**
     * 由Discovery启动的模式
     */
    int getDiscoveryMode();

    /**
     * 获取驱动相对于蓝牙版本兼容配置(可正常获取查询数据)
     */
    int getQos(final String bluetoothVersion);

    /**
     * 获取蓝牙版本的设备驱动对象
     *
     * @param bluetoothVersion 蓝牙版本
     */
    IBTDeviceDriver getBTDeviceDriver(final String bluetoothVersion);
}
