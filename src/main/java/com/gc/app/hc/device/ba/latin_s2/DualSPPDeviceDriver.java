/*
 * Classic Bluetooth serial driver for the scale. checkReceivedData finds frames in raw input and
 * acknowledges weight and body-fat frames. After a weight frame whose third byte is 0x00, it also
 * sends the user's sex, height and age. Found frames go to DualSPPUtil for parsing. For Bluetooth
 * versions starting with "4" the driver hands over to DualSPPDeviceDriverBle instead.
 */
package com.gc.app.hc.device.ba.latin_s2;

import android.util.Log;

import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.util.LocalSetting;

import java.util.Map;

public class DualSPPDeviceDriver extends GenericSPPDeviceDriver {

	/**
	 * Built with this driver, so the device reports this class's name as its driver.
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
		return "00001101-0000-1000-8000-00805F9B34FB";
	}

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}

	/**
	 * For example "4.0" gives a BLE driver, while "2.1" or null gives null.
	 */
	@Override
	public IBTDeviceDriver getBTDeviceDriver(String bluetoothVersion) {
		if (bluetoothVersion != null && bluetoothVersion.startsWith("4"))
			return new DualSPPDeviceDriverBle();
		return null;
	}

	@Override
	public boolean isDoOutput() {
		return true;
	}

	@Override
	public void onOpen() {
		super.onOpen();
	}

	@Override
	public String getOpenedTip() {
		return "请上秤";
	}

	/**
	 * Returns {start, length} of one frame in data, or null while no complete frame is present.
	 */
	@Override
	public int[] checkReceivedData(byte[] data, int length) {
		int start = 0;
		// An 0xF0 frame is taken whole when its third byte is 0x31, 0x35 with fourth byte 0x02, or
		// 0x37 with fourth byte other than 0x01. For example length 4 with third byte 0x31 returns
		// {0, 4}.
		switch (data[0]) {
		case (byte) 0xF0:
			if (length > 2 && data[2] == 0x31) {
				start = length;
			}else if (length > 2 && data[2] == 0x35 && length > 3 && data[3] == (byte) 0x02) {
				start = length;
			}else if(length > 2 && data[2] == 0x37 && length > 3 && data[3] != (byte) 0x01){
				start = length;
			}
			if (start > 0)
				return new int[] { 0, start };
			break;
		}
		// Otherwise each byte is scanned for a 0x30 or 0x32 frame start, and the first match that
		// has enough bytes left wins.
		for (int i = 0, len = length; i < len; i++) {
			switch (data[i]) {
			case 0x30:
				// A weight frame is five bytes, so a 0x30 at i=2 in a 7-byte buffer qualifies; its
				// third byte must be 0x00 or 0x01.
				if (len-i >= 5) {
					if (data[i + 2] == 0x00 || data[i + 2] == 0x01) {//体重数据
						sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x30 } );//返回数据
						if(data[i + 2] == 0x00){
							//请上秤，需要给秤上基础信息
							sendBasicMessage();
						}
						return new int[] { i, 5 };
					}
				}
				break;
			case 0x32://脂肪。体重
				// A body-fat frame needs at least 16 bytes and is capped at 25. For example i=0
				// with length 20 returns {0, 20}.
				if (len-i >= 16) {
					sendMessage( new byte[]{ (byte) 0xF1, 0x03, 0x32 } );//返回数据
					if(len-i < 25)
						return new int[] { i, len-i };
					return new int[] { i, 25 };//有的不足25个字节。
				}
				break;
			}
		}
		return null;
	}

	/**
	 * Write failures are logged and swallowed, so an unsent acknowledgement never stops frame
	 * detection.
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

	@Override
	public Map<String, Object> parse(byte[] data, int off, int count) {
		return DualSPPUtil.parse(data, off, count);
	}

	@Override
	public Map<String, Object> parse(String result) {
		return DualSPPUtil.parse(result);
	}

	@Override
	public String[] Test() {
		return null;
	}

	/**
	 * Builds the hex string of user data the scale asks for. Defaults are male, 170 and 30, and a
	 * height that fails to parse keeps 170.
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
		// Height is mapped as (h*10-1000)/5, so 170 becomes 140, or "8c" in hex. Age 30 becomes
		// "1e", giving "310601018c1e".
		stature = (int) ((stature*10f-1000)/5f);
		if(age < 18) age=18;//年龄为18岁以下，都提为18岁
		String ageStr = Integer.toHexString(age);
		if(ageStr.length()==1)
			ageStr = "0"+ageStr;
		String basicInfo ="310601"+sex+Integer.toHexString(stature)+ageStr;
		Log.i("DualSPP", "basicInfo ="+basicInfo);
		sendMessage( getBytes(basicInfo) );
	}
}
