/*
 * Drives the same monitor over BLE, with the BLE service's read and write characteristics. Opening
 * the link, or calling open when it is already open, starts a detection cycle. The cycle resends
 * the start command until the device acknowledges with an FD FD 06 packet, and powers the device
 * off if no acknowledgement arrives. Frames are decoded by parse as in the SPP driver.
 * getBTDeviceDriver switches to the SPP driver for versions starting with "2".
 */
package com.gc.app.hc.device.bp.abp_u80b;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.gc.app.hc.device.bluetooth.GenericBleDeviceDriver;
import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class U80BDeviceDriverBle extends GenericBleDeviceDriver {

	private IDevice _device;

	public U80BDeviceDriverBle() {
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
	protected String getReadUUID() {
		return "";
	}

	@Override
	protected String getWriteUUID() {
		return "";
	}

	@Override
	public IDevice getDeviceInfo() {
		return this._device;
	}

	@Override
	public int getQos(String version) {
		return 2;
	}

	@Override
	public IBTDeviceDriver getBTDeviceDriver(String version) {		
		if(version!=null && version.startsWith("2"))
			return new U80BDeviceDriver();
		else
			return null;
	}	

	@Override
	public void open() {
		// An open link restarts detection instead of reconnecting; a closed link goes through
		// super.open, and onOpen then starts detection.
		if (this.isOpen()) {
			this.startDetecting();
		} else {
			super.open();
		}
	}
	
	@Override
	public void onOpen() {
		super.onOpen();
		
		this.startDetecting();
	}
	
	/**
	 * Set by onDataReceived when the acknowledgement arrives; it stops the resend loop in
	 * startDetecting.
	 */
	private boolean _startFlag;
	private void startDetecting(){//开机	
		_startFlag=false;
		
		sendStartWorkMessage();
		// After 800 ms, the runnable resends the start command up to four more times, 800 ms
		// apart, while not acknowledged and still open. Its sleeps block the BLE service handler
		// thread for up to about 3.2 s. If it is still unacknowledged, it sends power-off.
		this.getBluetoothLeService().getHandler().postDelayed(new Runnable(){
			@Override
			public void run() {
				for(int i=1;i<5 && !_startFlag && isOpen();i++){
					sendStartWorkMessage();
					try{
						Thread.sleep(800);
					}catch(Exception ex){
						
					}
				}
				if(!_startFlag && isOpen()) sendPowerOffMessage();
			}}, 800);
	}
	
	private void sendStartWorkMessage(){//开机	
		sendMessage(new byte[]{});
	}
	
	private void sendPowerOffMessage(){//关机	
		sendMessage(new byte[]{});
	}	
	
	private void sendMessage(byte[] message){
		if(message!=null && message.length>0){
			try{
				write(message);
			}catch(Exception e){
				Log.e("U80BDeviceDriverBle", "write "+getString(message), e);
			}
		}
	}	

	@Override
	protected void onDataReceived(
			BluetoothGattCharacteristic characteristic, byte[] packet, int len) {
		super.onDataReceived(characteristic, packet, len);
		
		//收到a5时重新发送开机指令
		if((packet[0] & 0xff) == 0xa5){
			sendStartWorkMessage();
			return;
		}
		
		// Only packets of three or more bytes with the FD FD header are checked, and only type 06
		// is acted on here.
		if (len > 2) {
			if((packet[0]!=packet[1]) || ((packet[0] & 0xff)!=0xfd)){
				return;
			}
			
			switch (packet[2] & 0xff) {
				case 0x06: //开机确认接收完成，不再发送开机指令
					_startFlag=true;
					break;
			}
		}
	}

	@Override
	public Map<String, Object> parse(byte[] chars,int start,int len) {
		Map<String,Object> rsMap=null;
		// Uses the same layout as the SPP driver: FB frames give a big-endian pressure (01 2C
		// gives 300), the byte at start+5 of an FC frame is stored as Pulse, and short frames, bad
		// headers or unknown types give null.
		if (len>=5){
			if(chars[start] != chars[start+1] || (chars[start] & 0xff) != 0xfd)
				return null;
			
			rsMap=new HashMap<String,Object>();
			
			switch((chars[start+2] & 0xff)) {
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

}
