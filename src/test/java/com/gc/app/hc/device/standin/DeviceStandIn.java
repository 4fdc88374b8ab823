// Stand-in for the Bluetooth health devices (test side): a bonded device with the model's name that
// answers as that device does, frame by frame, over Robolectric's Bluetooth shadows (SPP: the RFCOMM
// socket's streams; BLE: the GATT callbacks), and keeps what the app writes to it.
package com.gc.app.hc.device.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class DeviceStandIn {
	/** The device models: name, and the answers each gives to what the app writes. */
	public static DeviceStandIn iwellScale(boolean ble) { // IWellScale-01: measures once it has the user's profile
		return (ble ? new Ble("Electronic Scale", "fff0", "fff4", "fff1") : new Spp("Electronic Scale"))
				.answer("FE03", "CF009EAA02BC00C81C019007021C0640");
	}

	public static DeviceStandIn dualSpp(boolean ble) { // Dual-SPP-S2: weight first; body fat once it has the profile
		return (ble ? new Ble("Dual-SPP", "fff0", "fff1", "fff2") : new Spp("Dual-SPP"))
				.answer("3106", "3200057800C8021C0190003C0000071E");
	}

	public static DeviceStandIn ccpa(boolean ble) { // PTS-CCPA: sends its ASCII report
		return ble ? new Ble("CardioChek Meter", "fff0", "fff4", null) : new Spp("Cardiocheck Meter");
	}

	public static DeviceStandIn kw385t() { // KW-385T: acks the start command, then measures
		return new Spp("BOLUTEK").answer("11BEB001C036", "D0C20200002F", "D0C205CC785048006F");
	}

	public static DeviceStandIn spp(String name) { // HC-503B, HC-601B, HC-801B, HC-201B: send on their own
		return new Spp(name);
	}

	public final String name;
	public final BluetoothDevice device;
	private final StringBuilder written = new StringBuilder();
	private final List<String[]> answers = new ArrayList<String[]>();
	private int answered = 0;

	DeviceStandIn(String name) {
		this.name = name;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/** When the app writes bytes starting with the trigger (hex), the device sends the frames. */
	DeviceStandIn answer(String trigger, String... frames) {
		String[] a = new String[frames.length + 1];
		a[0] = trigger;
		for (int i = 0; i < frames.length; i++) a[i + 1] = frames[i].replace(" ", "");
		answers.add(a);
		return this;
	}

	/** Everything the app has written, as upper-case hex. */
	public synchronized String written() {
		return written.toString();
	}

	/** The device sends one chunk (hex, or text when ascii). */
	public abstract void send(byte[] chunk);

	public void send(String hex) {
		send(hex(hex));
	}

	synchronized void received(byte[] b, int n) {
		for (int i = 0; i < n; i++) written.append(String.format("%02X", b[i]));
		for (String[] a : answers) {
			int pos = written.indexOf(a[0], answered);
			if (pos >= 0 && pos % 2 == 0) {
				answered = pos + a[0].length();
				for (int i = 1; i < a.length; i++) send(a[i]);
			}
		}
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Classic Bluetooth: the app's RFCOMM socket; a thread reads what the app writes. */
	static class Spp extends DeviceStandIn {
		private final OutputStream toApp;
		private final InputStream fromApp;

		Spp(String name) {
			super(name);
			try {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
				toApp = shadowOf(socket).getInputStreamFeeder();
				fromApp = shadowOf(socket).getOutputStreamSink();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Thread reader = new Thread("spp " + name) {
				public void run() {
					byte[] buf = new byte[256];
					try {
						while (true) {
							int n = fromApp.available();
							if (n > 0) received(buf, fromApp.read(buf, 0, Math.min(n, buf.length)));
							else Thread.sleep(5);
						}
					} catch (Exception e) {
						// the app closed the socket
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		public synchronized void send(byte[] chunk) {
			try {
				toApp.write(chunk);
				toApp.flush();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Bluetooth LE: a GATT service with a notify characteristic and a write one. */
	static class Ble extends DeviceStandIn {
		private final BluetoothGattCharacteristic notify;
		private final BluetoothGattService service;
		private BluetoothGatt gatt;
		private BluetoothGattCallback app;

		Ble(String name, String svc, String read, String write) {
			super(name);
			service = new BluetoothGattService(uuid(svc), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			notify = new BluetoothGattCharacteristic(uuid(read), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
			service.addCharacteristic(notify);
			if (write != null) service.addCharacteristic(new BluetoothGattCharacteristic(uuid(write),
					BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
			shadowOf(device).setGattConnectionInterceptor(this::connected);
		}

		private static UUID uuid(String short16) {
			return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
		}

		private void connected(BluetoothGatt g) {
			gatt = g;
			final ShadowBluetoothGatt sg = shadowOf(g);
			app = sg.getGattCallback();
			sg.addDiscoverableService(service);
			sg.allowCharacteristicNotification(notify);
			sg.setGattCallback(new BluetoothGattCallback() {
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					app.onConnectionStateChange(g, status, state);
				}

				public void onServicesDiscovered(BluetoothGatt g, int status) {
					app.onServicesDiscovered(g, status);
				}

				public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
					app.onDescriptorWrite(g, d, status);
				}

				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					byte[] v = c.getValue();
					app.onCharacteristicWrite(g, c, status);
					received(v, v.length);
				}
			});
			// the device answers the connection a moment later, as a real one does
			new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(device.getAddress()));
		}

		public void send(byte[] chunk) {
			notify.setValue(chunk);
			app.onCharacteristicChanged(gatt, notify);
		}
	}
}
