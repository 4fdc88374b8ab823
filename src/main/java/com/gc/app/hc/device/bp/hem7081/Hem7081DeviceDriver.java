/*
 * Connects the HEM-7081-IT meter through the generic SPP driver with a fixed Bluetooth name, PIN
 * and service UUID. parse(byte[]) converts the bytes with the inherited getString and passes the
 * text to parse(String), which returns null for every input, so neither method yields a reading.
 */
package com.gc.app.hc.device.bp.hem7081;

import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;

import java.util.HashMap;

public class Hem7081DeviceDriver extends GenericSPPDeviceDriver {
	
	private IDevice _device;
	public Hem7081DeviceDriver(){
		this._device = new Hem7081Device();
	}
	
	@Override
	public  String getBTName(){
		return "HEM-7081-IT";
	}
	
	@Override
	public  String getBTPin(){
		return "1234";
	}
	
	@Override
	public  String getUUID(){
		return "00001101-0000-1000-8000-00805F9B34FB";
	}
	
	@Override
	public IDevice getDeviceInfo(){
		return this._device;
	}
	
	@Override
	public HashMap<String, Object> parse(byte[] data,int offset,int count){
		return parse(this.getString(data, offset, count));
	}
	
	@Override
	public HashMap<String, Object> parse(String data){
		return null;
	}

	@Override
	public String[] Test(){
		return null;
	}
	
}
