/*
 * Lets a Bluetooth driver talk to its device over an RFCOMM serial socket. createPort hands the
 * base driver an SPPPort. SPPPort's open connects the socket and exposes its streams to
 * StreamPortAdapter. Its close tears both down. open must succeed before the streams are usable.
 */
package com.gc.app.hc.device.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.gc.app.hc.device.bluetooth.GenericBTDeviceDriver;
import com.gc.app.hc.device.common.IStreamPort;
import com.gc.app.hc.device.common.StreamPortAdapter;

import java.io.IOException;
import java.util.UUID;

/**
 * 通用蓝牙SPP设备驱动：通过 RFCOMM 串口连接蓝牙设备
 */
public abstract class GenericSPPDeviceDriver extends GenericBTDeviceDriver {
	/** 蓝牙串口服务(SPP)的默认UUID */
	public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	@Override
	protected IStreamPort createPort() {
		return new SPPPort();
	}

	/**
	 * 蓝牙串口：端口名为设备的蓝牙地址，按驱动的UUID（为空时用SPP默认UUID）建立 RFCOMM 连接
	 */
	class SPPPort extends StreamPortAdapter {
		private BluetoothSocket socket = null;

		@Override
		public void open() throws IOException {
			String uuid = getUUID();
			// A null or empty UUID from the driver falls back to the standard SPP UUID.
			if (uuid == null || uuid.length() == 0) uuid = SPP_UUID;
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Discovery is cancelled first because a running scan slows or disrupts the RFCOMM
			// connection.
			if (adapter.isDiscovering()) adapter.cancelDiscovery();
			// The port name is used as the remote device's Bluetooth address.
			socket = adapter.getRemoteDevice(getName()).createRfcommSocketToServiceRecord(UUID.fromString(uuid));
			// connect blocks until it succeeds or throws. On failure the socket field is still
			// set, so close can release it.
			socket.connect();
			setInputStream(socket.getInputStream());
			setOutputStream(socket.getOutputStream());
		}

		@Override
		public void close() {
			// The adapter's streams are closed first, then the socket. A close error is ignored
			// and the field is cleared, so a second close does nothing.
			super.close();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ex) {
				}
				socket = null;
			}
		}
	}
}
