/*
 * Background service that listens for Bluetooth discovery, adapter-state, bonding, link and
 * pairing broadcasts, plus a set of custom BLE action strings, and only logs each one together
 * with its extras. It registers its receiver when created and unregisters it when destroyed.
 * register and unRegister can also be called directly, and the intentfilter field marks whether
 * registration is in place.
 */
package com.gc.app.hc.device.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.gc.app.hc.device.util.PortsUtil;

public class ConnectionService extends Service {
	private IntentFilter intentfilter;
	private Context mContext;

	@Override
	public void onCreate() {
		Log.w("ConnectionService", "onCreate()...");
		// Set before register runs, because register uses mContext to add the receiver.
		mContext = this;
		super.onCreate();
		register();
	}

	@Override
	public void onDestroy() {
		Log.w("ConnectionService", "onDestroy()...");
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

	public void register() {
		// The null check makes repeated calls register only once, and unRegister clears the field
		// so that a later call registers again.
		if (intentfilter == null) {
			intentfilter = new IntentFilter();
			intentfilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			intentfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentfilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

			intentfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentfilter
					.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

			intentfilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

			// Custom action strings are matched exactly as written and are handled the same way as
			// the system actions: they are logged and nothing more.
			intentfilter
					.addAction("com.yunmai.scale.ble.not_supported");
			intentfilter.addAction("com.yunmai.scale.ble.no_bt_adapter");
			intentfilter.addAction("com.yunmai.scale.ble.on");
			intentfilter.addAction("com.yunmai.scale.ble.off");
			intentfilter.addAction("com.yunmai.scale.ble.status_abnormal");

			intentfilter
					.addAction("com.yunmai.scale.ble.request_failed");
			intentfilter.addAction("com.yunmai.scale.ble.device_found");

			intentfilter
					.addAction("com.yunmai.scale.ble.gatt_connected");
			intentfilter.addAction("com.yunmai.scale.ble.getuuid");
			intentfilter
					.addAction("com.yunmai.scale.ble.gatt_disconnected");
			intentfilter
					.addAction("com.yunmai.scale.ble.service_discovered");

			intentfilter
					.addAction("com.yunmai.scale.ble.characteristic_read");
			intentfilter
					.addAction("com.yunmai.scale.ble.characteristic_notification");
			intentfilter
					.addAction("com.yunmai.scale.ble.characteristic_indication");
			intentfilter
					.addAction("com.yunmai.scale.ble.characteristic_write");
			intentfilter
					.addAction("com.yunmai.scale.ble.characteristic_changed");

			mContext.registerReceiver(mReceiver, intentfilter);
			Log.w("ConnectionService", "register()...");
		}
	}

	public void unRegister() {
		intentfilter = null;
		try {
			// Any exception, such as the one thrown when the receiver is not registered, is
			// swallowed.
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		Log.w("ConnectionService", "unRegister()...");
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Builds text like action{key=value, key=value}, and an intent without extras logs
			// just the action.
			StringBuilder buff = new StringBuilder(action);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				buff.append("{");
				Object oneVal;
				// False until the first entry, so the separator goes only between entries.
				boolean b = false;
				for (String one : bundle.keySet()) {
					oneVal = bundle.get(one);
					if (b) {
						buff.append(", ");
					} else {
						b = true;
					}
					buff.append(one).append("=");
					// Byte arrays are printed as hex through PortsUtil, and other values through
					// their string form.
					if (oneVal instanceof byte[]) {
						buff.append(PortsUtil.toHexString((byte[]) oneVal));
					} else {
						buff.append(oneVal);
					}
				}
				buff.append("}");
			}
			Log.w("ConnectionService.listen", buff.toString());
		}
	};

}
