/*
 * Callback interface whose methods take the same arguments as Android's BluetoothGattCallback
 * events. A receiver gets connection, service, characteristic, descriptor and RSSI events
 * forwarded through it.
 */
package com.gc.app.hc.device.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * 蓝牙接口无法向后传递相关连接状态之事件，则以此桥接
 */
public interface IBluetoothGattListener {

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * Unlike the other events, it has no gatt or status argument, so it reports only that a
     * connection attempt failed.
     */
    void onConnectFail();
}
