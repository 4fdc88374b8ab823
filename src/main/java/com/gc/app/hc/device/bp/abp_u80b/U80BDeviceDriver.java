/*
 * Drives the blood-pressure monitor over classic SPP, advertised as "Bluetooth BP" with a fixed
 * PIN. Opening the link sends the start command. Incoming bytes are framed by checkReceivedData
 * and decoded by parse into a result map. getBTDeviceDriver hands over to the BLE driver when the
 * Bluetooth version starts with "4".
 */
package com.gc.app.hc.device.bp.abp_u80b;

import android.util.Log;

import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class U80BDeviceDriver extends GenericSPPDeviceDriver{

	private IDevice _device;

	public U80BDeviceDriver() {
		this._device = new U80BDevice(this);
	}

	@Override
	public String getBTName() {
		return "Bluetooth BP";
	}

	@Override
	public String getBTPin() {
		return "1234";
	}

	@Override
	public String getUUID() {
		return "";
	}

	@Override
	public IDevice getDeviceInfo() {
		return this._device;
	}

	@Override
	public IBTDeviceDriver getBTDeviceDriver(String bluetoothVersion) {
		if(bluetoothVersion!=null && bluetoothVersion.startsWith("4"))
			return new U80BDeviceDriverBle();
		else
			return null;
	}
	
	@Override
	public boolean isDoOutput() {
		return true;
	}

	@Override
	public void onOpen() {
		super.onOpen();
		sendStartWorkMessage();
	}

	private void sendStartWorkMessage(){//开机	
		sendMessage(new byte[]{});
	}
	
	private void sendPowerOffMessage(){//关机	
		sendMessage(new byte[]{});
	}	
	
	/**
	 * Writes only non-null, non-empty messages; write failures are logged and not rethrown.
	 */
	private void sendMessage(byte[] message){
		if(message!=null && message.length>0){
			try{
				write(message);
			}catch(Exception e){
				Log.e("U80BDeviceDriver", "write "+getString(message), e);
			}
		}
	}
	
	@Override
	public int[] checkReceivedData(byte[] chars,int count) {
		// 检查数据是否完整，包头为 FD FD
		for (int i=0; i<count-4; i++) {
			if(chars[i] != chars[i+1])
				continue;
			
			if((chars[i] & 0xff) != 0xfd)
				continue;
			
			switch((chars[i+2] & 0xff)) {
			case 0xfd: //监测完成
				if(count >=(i+6))
					return new int[]{i,6};
				break;

			case 0x06: //语音
				if(count >=(i+5))
					return new int[]{i,5};
				break;

			case 0xfb://中间数据
				if(count >=(i+7))
					return new int[]{i,7};
				break;

			case 0xfc://成功返回测量结果（血压、心率）
				if(count >=(i+8))
					return new int[]{i,8};
				break;
			}				
		}

		return null;
		
	}

	@Override
	public Map<String, Object> parse(byte[] chars,int start,int len) {		
	    Map<String,Object> rsMap=null;
		// Frames shorter than 5 bytes or lacking the FD FD header give null, as do unlisted types
		// such as the 06 frame.
		if (len>=5) {
			if(chars[start] != chars[start+1] || (chars[start] & 0xff) != 0xfd)
				return null;
			
			rsMap=new HashMap<String,Object>();
			switch(chars[start+2] & 0xff) {
				case 0xfd: //监测完成
					
					String errCode=(PortsUtil.toHexString(chars, start + 3, 1).substring(3)).toUpperCase();
					String errMsg = "";
					if (errCode.equals("")) {
						errMsg="血压计异常,联系你的经销商";
					} else if (errCode.equals("")) {
						errMsg="";
					}
					rsMap.put("@tempData", ""+errCode);
					rsMap.put("@tempMsg",errMsg);
					break;
					
				case 0xfb://中间数据
					// Intermediate pressure is big-endian: bytes 01 2C give 1*256+44 = 300.
					rsMap.put("@tempData", (chars[start + 3] & 0xff)*256+(chars[start + 4] & 0xff));
					break;

				case 0xfc://成功返回测量结果（血压、心率）
					rsMap.put("",chars[start + 3] & 0xff);
					rsMap.put("",chars[start + 4] & 0xff);
					rsMap.put("Pulse",chars[start + 5] & 0xff);
					break;
					
				default:
					rsMap=null;
					break;
			}
		}
		return rsMap;
	}

	@Override
	public Map<String, Object> parse(String tempData) {
		byte[] chars=getBytes(tempData);
		return parse(chars,0,chars.length);
	}
	

	@Override
	public String[] Test() {
		return null;
	}
}
