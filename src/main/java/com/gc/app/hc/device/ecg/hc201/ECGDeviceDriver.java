/*
 * Finds and decodes the frames that the HC-201B ECG monitor sends over a Bluetooth serial link.
 * checkReceivedData looks for the next complete frame in the receive buffer, writes the matching
 * acknowledgement back to the device, and returns the frame's start and length. parse then turns
 * that frame into a map keyed by "cmd". Frames are a 4-byte hello or total-length message, a
 * 12-byte real-time frame of four samples, or a data packet made of a 10-byte header and its
 * payload.
 */
package com.gc.app.hc.device.ecg.hc201;

import android.util.Log;

import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class ECGDeviceDriver extends GenericSPPDeviceDriver {
	private static final String TAG = "ECGDeviceDriver";
	/**
	 * Never reassigned, so every found frame and every acknowledgement is logged.
	 */
	private boolean DEBUG=true;
	
	/**
	 * Created once in the constructor and returned by getDeviceInfo.
	 */
	private IDevice _device;
	
	public ECGDeviceDriver(){
		_device=new HC201BDevice();
	}
	@Override
	public String getBTName() {
		return "ECG:HC-201B";
	}

	@Override
	public String getBTPin() {
		return "1234";
	}

	@Override
	public String getUUID() {
		return "00001101-0000-1000-8000-00805F9B34FB";
	}

	@Override
	public int getWorkMode() {
		return 0;
	}

	@Override
	public boolean isDoOutput() {
		return true;
	}

	@Override
	public IDevice getDeviceInfo() {
		return _device;
	}

	@Override
	public int[] checkReceivedData(byte[] outbuf, int outCount) {
		int pos;
		if(outCount>=4){
			// Hex text of the buffer without its first two characters, with two characters per
			// byte, which is why pos/2 gives the byte offset below.
			String strData=PortsUtil.toHexString(outbuf,0,outCount).substring(2);
			pos=strData.indexOf("aa010155");
			if(pos>=0){
				if(DEBUG){
					Log.d(TAG,"Found Hello-regularData: 0x"+strData);
				}
				
				try {
					write("0x550101aa0a");
					if(DEBUG){
						Log.d(TAG,"Write ACK-Hello-regularData: 0x550101aa0a");
					}
				} catch (Exception ex){
					Log.e(TAG,"ACK-Hello-regularData",ex);
				}
				
				// The hello pattern matched here is AA 01 01 55, which is 4 bytes.
				return new int[]{pos/2,4};
			}
			
			pos=strData.indexOf("aa02");
			// The pos+8 check makes sure all four bytes of AA 02 XX YY are present before
			// acknowledging.
			if(pos>=0 && pos+8<=strData.length()){
				if(DEBUG){
					Log.d(TAG,"Found TotalLength: 0x"+strData);
				}
				try {
					write("0x550200000a");
					if(DEBUG){
						Log.d(TAG,"Write ACKTotalLength: 0x550200000a");
					}
				} catch (Exception ex){
					Log.e(TAG,"ACKTotalLength",ex);
				}
				return new int[]{pos/2,4};
			}
		}
		
		// A data-packet header needs 10 bytes, and the scan stops at outCount-10 so that index i+1
		// stays inside the buffer.
		if (outCount>=10) {
			pos=-1;
			for(int i=0,imax=outCount-10;i<=imax;++i){
				if ((outbuf[i] & 0xff) == 0xaa) {
					if(outbuf[i + 1] == 3 || outbuf[i + 1] == 4){
						pos = i;
						break;
					}
				} else if((outbuf[i + 1] & 0xff) == 0xaa && (outbuf[i] & 0xff) == 0x55){
					// A real-time frame, 55 AA nn 01, is 12 bytes long and is returned only once
					// all 12 have arrived.
					if(outCount-i>=12 && outbuf[i+3]==1){
						if(DEBUG){
							String surplusData="";
							if(outCount>i+12){
								surplusData=" (剩余数据："+PortsUtil.toHexString(outbuf,i+12,outCount-(i+12))+")";
							}
							Log.d(TAG,"Found ECG 动态监控数据名: "+PortsUtil.toHexString(outbuf,i, 12)+surplusData);
						}
						return new int[] { i, 12 };
					}
				}
			}
			if(pos>=0 && outCount >= pos+10){
				// The payload length comes from header bytes 8 and 9. For example, a length of 200
				// needs outCount of at least pos+210 before the packet is taken.
				int dataLen=parseInt(outbuf[pos+9],outbuf[pos+8]); 
				if(outCount>=pos+dataLen+10){
					if(DEBUG){
						String surplusData="("+(dataLen)+ " bytes)";
						if(outCount>pos+dataLen+10)
							surplusData="("+(dataLen)+ " bytes, 剩余数据："+PortsUtil.toHexString(outbuf,pos+dataLen+10,outCount-(pos+dataLen+10))+")";
						Log.d(TAG,"Found Data-Regular: "+PortsUtil.toHexString(outbuf,pos, 10)+" ... "+surplusData);
					}
					
					// The acknowledgement echoes the packet type and the two package-index bytes,
					// framed by 55 and 0A.
					byte[] ret=new byte[]{0x55,outbuf[pos+1],outbuf[pos+6],outbuf[pos+7],0x0a};
					try {
						 write(ret);
						if(DEBUG){
							Log.d(TAG,"Write ACK-Data: "+PortsUtil.toHexString(ret));
						}
					} catch (Exception ex){
						Log.e(TAG,"ACK-Data "+PortsUtil.toHexString(ret),ex);
					}
					return new int[] { pos, dataLen+10 };
				}
			}
		}
		
		// Also reached when a data header was found but its payload is still incomplete.
		return null;
	}
	
	@Override
	public Map<String, Object> parse(String strData) {
		// Converts the text with the inherited getBytes and parses the result as one frame.
		byte[] outbuf=getBytes(strData);
		return parse(outbuf, 0,outbuf.length);
	}

	@Override
	public Map<String, Object> parse(byte[] outbuf, int start, int outCount) {
		int pkgType;
		int ecgIndex;
		int pkgCount;
		int pkgIndex;
		int dataLen;

		Map<String, Object> ret = new HashMap<String, Object>();
		// A map is returned only for frames this method recognises; anything else yields null.
		if (outCount == 4 && (outbuf[start] & 0xff) == 0xaa) {
			/**
			 * 开机初始化：AA 01 01 ZZ
			 * 总长度： AA 02 XX YY
			 */
			if (outbuf[start + 1] == 0x01 && outbuf[start + 2] == 1) {
				ret.put("cmd", "aa01");
			} else if (outbuf[start + 1] == 2) {
				ret.put("TotalLength", parseInt(outbuf[start + 3], outbuf[start+2]));
				ret.put("cmd", "aa02");
			} else
				ret = null;

		} else if (outCount == 12 && (outbuf[start + 1] & 0xff) == 0xaa
				&& (outbuf[start] & 0xff) == 0x55 && outbuf[start + 3] == 0x01) {
			// 动态监控帧: 55 AA XX 01 后接4个ECG点
			// 帧号：XX：0~255
			// 每点2字节，后一字节为高位

			int nFrameID = (outbuf[start + 2] & 0xff);
			int[] pData = new int[4];
			int pos;
			for (int i = 0; i < 4; i++) {
				pos = start + 4 + i * 2;
				// Each sample is little-endian: bytes 34 12 give 0x34 + 0x12*256 = 4660.
				pData[i] = (outbuf[pos] & 0xff) + (outbuf[pos + 1] & 0xff) * 256;
			}

			ret.put("cmd", "aa55");
			ret.put("FrameNum", nFrameID);
			ret.put("ECGData", pData);
		} else if (outCount > 10 && (outbuf[start] & 0xff) == 0xaa
				&& (outbuf[start + 1] == 0x03 || outbuf[start + 1] == 0x04)) {
			/*
			 * 数据包：AA 03/04 + ECG数据名(2字节) + 总包数(2字节) + 包序号(2字节)
			 * + 数据长度(2字节) + 数据内容
			 */
			pkgType = outbuf[start + 1];
			ecgIndex = parseInt(outbuf[start + 3], outbuf[start+2]);
			pkgCount = parseInt(outbuf[start + 5], outbuf[start + 4]);
			pkgIndex = parseInt(outbuf[start + 7], outbuf[start + 6]);
			dataLen = parseInt(outbuf[start + 9], outbuf[start + 8]);
			
			// Type 0x04 packets are labelled "aa02" but keep PkgType 4.
			if (pkgType == 0x03) {
				ret.put("cmd", "aa03");
			} else
				ret.put("cmd", "aa02");
			
			ret.put("PkgType", pkgType);
			ret.put("ECGIndex", ecgIndex);
			ret.put("PkgCount", pkgCount);
			ret.put("PkgIndex", pkgIndex);
			ret.put("PkgDataLength", dataLen);

			if (pkgType == 0x03) {
				// The payload starts after the 10-byte header, is dataLen bytes long, and is
				// turned into text by the inherited getString.
				ret.put("PkgData", getString(outbuf, start+10, dataLen));
			} else {
				ret.put("PkgData", getString(outbuf, start+10, dataLen));
			}
		} else
			ret = null;

		return ret;
	}

	@Override
	public String[] Test() {
		return null;
	}
}
