/*
 * Wraps one BLE GATT connection. connect opens it. A single BluetoothGattCallback records the
 * connection state, optionally sends an app broadcast named ACTION_PREFIX plus an event name, and
 * forwards each event to the listener. initialize must succeed before connect, or connect returns
 * false. After the connected callback, service discovery starts automatically, and
 * setCharacteristicNotification also writes the 0x2902 descriptor. mBluetoothGatt holds at most
 * one client: connect closes any earlier one, and close releases it.
 */
package com.gc.app.hc.device.bluetooth.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gc.app.hc.device.bluetooth.IBluetoothGattListener;

import java.util.UUID;

/**
 * 蓝牙4.0(BLE)连接服务：封装 connectGatt，把 GATT 回调转给 {@link IBluetoothGattListener}，
 * 连接后自动查询服务，打开通知时写入特征属性的 0x2902 描述符
 */
@SuppressLint("NewApi")
public class BluetoothLeService {
	private static final String TAG = BluetoothLeService.class.getSimpleName();

	/** 打开通知/指示所写的描述符 (Client Characteristic Configuration) */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** 广播的 action 前缀 (同 ConnectionService 中监听的名称) */
	public static final String ACTION_PREFIX = "com.yunmai.scale.ble.";

	/**
	 * Connection states kept in mConnectionState. The isConnected, isConnecting and isDisconnected
	 * checks each compare against one of them.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private IBluetoothGattListener mGattListener;
	private boolean mBroadcastSupported = false;
	/**
	 * Volatile because GATT callbacks write this field on a Bluetooth thread while callers read it
	 * from others.
	 */
	private volatile int mConnectionState = STATE_DISCONNECTED;
	/**
	 * A main-thread Handler handed out through getHandler. This class itself posts nothing to it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BluetoothLeService(Context context) {
		mContext = context;
	}

	/**
	 * The adapter is looked up only once. A null context keeps the one from the constructor.
	 * Returns false when the device has no Bluetooth adapter.
	 */
	public boolean initialize(Context context) {
		if (context != null) mContext = context;
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter != null;
	}

	public void setGattListener(IBluetoothGattListener listener) {
		mGattListener = listener;
	}

	public void setBroadcastSupported(boolean supported) {
		mBroadcastSupported = supported;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public boolean isConnected() {
		return mConnectionState == STATE_CONNECTED;
	}

	public boolean isConnecting() {
		return mConnectionState == STATE_CONNECTING;
	}

	public boolean isDisconnected() {
		return mConnectionState == STATE_DISCONNECTED;
	}

	/**
	 * 连接设备，结果通过 {@link IBluetoothGattListener} 异步返回
	 * @return 连接请求是否已发出
	 */
	public boolean connect(String address, boolean autoConnect) {
		// Fails at once if initialize did not find an adapter or no address was given.
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Closes any earlier GATT client before opening a new one, so only one stays registered.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// The state is set to connecting before connectGatt. A disconnect callback that arrives
		// during the attempt then sees this state and reports onConnectFail.
		mConnectionState = STATE_CONNECTING;
		mBluetoothGatt = device.connectGatt(mContext, autoConnect, mGattCallback);
		// No GATT object means the request never started, so the state goes back to disconnected.
		if (mBluetoothGatt == null) {
			mConnectionState = STATE_DISCONNECTED;
			return false;
		}
		return true;
	}

	public void close() {
		// The field is cleared before disconnecting, so calls made meanwhile see no connection.
		// The local copy is then disconnected and closed.
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		mConnectionState = STATE_DISCONNECTED;
	}

	/**
	 * 打开或关闭特征属性的通知
	 * @param mode 1-通知(notify) 2-指示(indicate)
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, int mode) {
		// Returns false when there is no connection.
		if (mBluetoothGatt == null) return false;
		// Enables or disables delivery on the local side only. The remote device starts sending
		// only after the descriptor below is written.
		boolean r = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			// Disabling writes the disable value. Enabling with mode 2 asks for indications, and
			// any other mode asks for notifications.
			descriptor.setValue(!enabled ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					: mode == 2 ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// When the descriptor exists, the result becomes whether the descriptor write was
			// queued. Otherwise the local setCharacteristicNotification result is returned.
			r = mBluetoothGatt.writeDescriptor(descriptor);
		}
		return r;
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		return mBluetoothGatt != null && mBluetoothGatt.readCharacteristic(characteristic);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Sends nothing unless setBroadcastSupported(true) was called and a context is present.
	 */
	private void broadcast(String action) {
		if (mBroadcastSupported && mContext != null) {
			mContext.sendBroadcast(new Intent(ACTION_PREFIX + action));
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The listener is read once, so one callback uses the same listener throughout even if
			// it is replaced meanwhile.
			IBluetoothGattListener l = mGattListener;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				broadcast("gatt_connected");
				if (l != null) l.onConnectionStateChange(gatt, status, newState);
				// Service discovery starts after the listener has heard about the connection. Its
				// result arrives in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The previous state is captured before it is overwritten. A disconnect while
				// still connecting is reported to the listener as onConnectFail, not as a state
				// change.
				boolean connecting = mConnectionState == STATE_CONNECTING;
				mConnectionState = STATE_DISCONNECTED;
				broadcast("gatt_disconnected");
				if (l == null) return;
				// 连接中断开即为连接失败
				if (connecting) l.onConnectFail();
				else l.onConnectionStateChange(gatt, status, newState);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Each data event below first broadcasts its own action name, then calls the listener
			// if one is set.
			broadcast("service_discovered");
			if (mGattListener != null) mGattListener.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcast("characteristic_read");
			if (mGattListener != null) mGattListener.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcast("characteristic_write");
			if (mGattListener != null) mGattListener.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcast("characteristic_changed");
			if (mGattListener != null) mGattListener.onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Descriptor, reliable-write and RSSI events go only to the listener, with no
			// broadcast.
			if (mGattListener != null) mGattListener.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (mGattListener != null) mGattListener.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			if (mGattListener != null) mGattListener.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (mGattListener != null) mGattListener.onReadRemoteRssi(gatt, rssi, status);
		}
	};
}
