/*
 * BLE version of the same scale driver, using one service with separate read and write
 * characteristics. Two seconds after opening, it sends the user's sex, height and age if the
 * connection is still open. Every packet type it knows is acknowledged as soon as it arrives, and
 * type 0x35 is answered with the current time. Parsing is delegated to DualSPPUtil.
 */
package com.gc.app.hc.device.ba.latin_s2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.gc.app.hc.device.bluetooth.GenericBleDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.util.LocalSetting;

import java.util.Map;

public class DualSPPDeviceDriverBle extends GenericBleDeviceDriver {
	
	/**
	 * Built with this driver, so the device's driver name is this BLE class.
	 */
	private IDevice _device = new DualSPPDevice(this);
	
	@Override
	public String getBTName() {
		return "Dual-SPP";
	}

	@Override
	public String getBTPin() {
		return "123";
	}

	@Override
	public String getUUID() {
		// Short identifiers for the service and for the characteristics given by getReadUUID and
		// getWriteUUID.
		return "0000fff0";
	}

	@Override
	protected String getReadUUID() {
		return "0000fff1";
	}

	@Override
	protected String getWriteUUID() {
		return "0000fff2";
	}

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}
	
	@Override
	public void onOpen() {
		super.onOpen();
		// Runs on the BLE service's handler after 2000 ms. The isOpen check skips the send if the
		// link was closed in the meantime.
		getBluetoothLeService().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(DualSPPDeviceDriverBle.this.isOpen()) {				
					sendBasicMessage();
				}
			}
		}, 2000);
	}

	@Override
	public String getOpenedTip() {
		return "请上秤";
	}

	/**
	 * Invoked when data is received from the device; acknowledges the known packet types.
	 *
	 * @param buffer
	 *            the data received
	 * @param size
	 *            the length of valid data
	 **/
	@Override
	protected void onDataReceived(final BluetoothGattCharacteristic characteristic, final byte[] buffer, final int size) {
		// The superclass handles the data first, then the first byte picks the acknowledgement.
		// Most replies are F1, 03 and the echoed type, and 03 equals the reply's total byte count.
		super.onDataReceived(characteristic, buffer, size);
		switch (buffer[0]) {
		case 0x30://体重
			sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x30 } );
			break;
		case 0x32://脂肪。体重
			sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x32 } );
			break;
		case 0x36:
			sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x36 } );
			break;
		case 0x37:
			sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x37 } );
			break;
		case 0x35://核时
			// Epoch seconds are sent as four bytes, most significant first, from the low 32 bits.
			// For example 0x12345678 becomes 12 34 56 78, and 0x07 matches the 7-byte total.
			long second = System.currentTimeMillis() / 1000;
			sendMessage( new byte[]{ (byte) 0xF1, 0x07, 0x35
					,(byte)((second & 0xFF000000l)>>24)//
					,(byte)((second & 0xFF0000)>>16)//
					,(byte)((second & 0xFF00)>>8)//
					,(byte)(second & 0xFF)}//
			);
			break;
		case 0x39:
			sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x39 } );
			break;
		}
	}

	/**
	 * Same user-data encoding as the serial driver. For example female, height 160 and age 15 give
	 * stature (1600-1000)/5=120 ("78") and age raised to 18 ("12"), so the result is "31060100" +
	 * "78" + "12".
	 */
	private void sendBasicMessage(){
		String sex = "01";//男-AX01
		int stature = 170;
		int age = 30;
		UserInfo userinfo = LocalSetting.getInstance().getUserInfo();
		if (userinfo != null) {
			sex = "AX01".equals(userinfo.PSex)?"01":"00";
			try{
				stature = Integer.parseInt(userinfo.Height);
			}catch(Exception e){}
			age = userinfo.getAge();
		}
		stature = (int) ((stature*10f-1000)/5f);
		if(age < 18) age=18;//年龄为18岁以下，都提为18岁
		String ageStr = Integer.toHexString(age);
		if(ageStr.length()==1)
			ageStr = "0"+ageStr;
		String basicInfo ="310601"+sex+Integer.toHexString(stature)+ageStr;
		Log.i("DualSPP", "basicInfo ="+basicInfo);
		sendMessage( getBytes(basicInfo) );
	}

	/**
	 * Logs and discards write errors, so a failed reply does not break the receive callback.
	 */
	private void sendMessage( byte[] socketMsg ){
		if(socketMsg!=null && socketMsg.length>0){
			try {
				this.write(socketMsg);
			} catch (Exception e) {
				Log.e("sendMessage()", "write "+this.getString(socketMsg), e);
			}
		}
	}

	/**
	 * Both parse overloads share DualSPPUtil, so serial and BLE frames yield the same result keys.
	 */
	@Override
	public Map<String,Object> parse(byte[] data, int off, int count) {
		return DualSPPUtil.parse(data, off, count);
	}

	@Override
	public Map<String,Object> parse(String result) {
		return DualSPPUtil.parse(result);
	}

}
