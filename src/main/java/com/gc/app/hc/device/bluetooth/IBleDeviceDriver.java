package com.gc.app.hc.device.bluetooth;

/**
 * BLE(蓝牙4.0)设备接口
 */
public interface IBleDeviceDriver extends IBTDeviceDriver {

    /**
     * 是否处于连接中
     */
    boolean isConnecting();

    /**
     * 是否处于正常连接状态
     */
    boolean isConnected();

    /**
     * 是否处于连接断开
     */
    boolean isDisconnected();

    /**
     * 是否为可读的characteristic
     */
    boolean isReadCharacteristic(String serviceUuid, String characteristicUuid);

    /**
     * 是否为可写的characteristic
     */
    boolean isWriteCharacteristic(String serviceUuid, String characteristicUuid);

    /**
     * 是否自动连接到BluetoothGatt服务
     **/
    boolean isAutoConnectBleGatt();

    /**
     * 读值(不指定characteristic)
     **/
    boolean read();

    /**
     * 读值(由characteristic)
     **/
    boolean read(final String characteristicUuid);

    /**
     * 写值
     *
     * @param characteristicUuid 写值源(characteristicUuid)
     */
    void write(final String characteristicUuid, byte[] data);
}
