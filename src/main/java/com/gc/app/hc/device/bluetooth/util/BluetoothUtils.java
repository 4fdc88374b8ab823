/*
 * Calls BluetoothDevice's pairing methods through reflection and returns their Boolean results.
 * Any reflection or invocation failure is thrown to the caller.
 */
package com.gc.app.hc.device.bluetooth.util;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对工具：通过反射调用 BluetoothDevice 的配对方法
 */
public class BluetoothUtils {

	/** 与设备配对 */
	public static boolean createBond(BluetoothDevice device) throws Exception {
		// getMethod finds only public methods. If the method is missing, NoSuchMethodException is
		// thrown.
		return (Boolean) BluetoothDevice.class.getMethod("createBond").invoke(device);
	}

	/** 取消与设备的配对 */
	public static boolean removeBond(BluetoothDevice device) throws Exception {
		return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
	}

	/** 设置配对密码 */
	public static boolean setPin(BluetoothDevice device, String pin) throws Exception {
		// The PIN bytes come from the platform default charset. Casting the array to Object passes
		// it as one argument instead of spreading it as varargs.
		return (Boolean) BluetoothDevice.class.getMethod("setPin", byte[].class).invoke(device, (Object) pin.getBytes());
	}

	/** 取消配对时的用户输入 */
	public static boolean cancelPairingUserInput(BluetoothDevice device) throws Exception {
		return (Boolean) BluetoothDevice.class.getMethod("cancelPairingUserInput").invoke(device);
	}
}
