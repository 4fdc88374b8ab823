/*
 * Bit-flag codes for connection types, with conversion between a single flag and its short name
 * and a test for flags within a device's combined value.
 */
package com.gc.app.hc.device.common;

public class IComType {
	public final static int COM_UNKOWN = 0;
	public final static int COM_BT = 1;
	public final static int COM_BLE4 = 2;
	public final static int COM_WIFI = 4;
	public final static int COM_NFC = 8;
	public final static int COM_RS232 = 16;
	public final static int COM_APP = 32;
	
	/**
	 * Zero, combined flags and unknown values come back as their decimal text, for example "17".
	 */
	public static String getTypeName(int comType){
		String TypeName = String.valueOf(comType);
		switch(comType){
		case COM_BT:
			TypeName = "BT";
			break;
		case COM_WIFI:
			TypeName = "WIFI";
			break;
		case COM_BLE4:
			TypeName = "BLE4";
			break;
		case COM_RS232:
			TypeName = "RS232";
			break;
		case COM_NFC:
			TypeName = "NFC";
			break;
		case COM_APP:
			TypeName = "APP";
			break;
		default:
			break;	
		}
		return TypeName;
	}
	/**
	 * Null, empty or unknown names give 0 (COM_UNKOWN).
	 */
	public static int getTypeID(String comTypeName){
		int typeID = 0;
		if (comTypeName != null && comTypeName.length() != 0) { 
			if(comTypeName.equals("BT")){
				typeID = COM_BT;
			}else if(comTypeName.equals("BLE4")){
				typeID = COM_BLE4;
			}else if(comTypeName.equals("WIFI")){
				typeID = COM_WIFI;
			}else if(comTypeName.equals("NFC")){
				typeID = COM_NFC;
			}else if(comTypeName.equals("RS232")){
				typeID = COM_RS232;
			}else if(comTypeName.equals("APP")){
				typeID = COM_APP;
			}
		}
		return typeID;
	}
	/**
	 * True if any bit is shared; for example, a device value of 17 matches COM_RS232 because 17 &
	 * 16 = 16.
	 */
	public static boolean isComType(IDevice device, int comType){
		return (device.getComType() & comType) > 0;
	}
}
