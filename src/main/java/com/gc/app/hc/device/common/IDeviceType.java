/*
 * Maps measurement kinds to power-of-two bit ids, codes and display names, so one device type
 * value can hold several kinds as a bit mask.
 */
package com.gc.app.hc.device.common;

/**
 * 设备类型
 * 
 * 
 *
 */
public enum IDeviceType {
	TYPE_UNKOWN(0,"UNKOWN","未知"),
	BP(1,"BP","血压"),
	BG(2,"BG","血糖"),
	ECG(4,"ECG","心电"), 
	HW(8,"HW","身高体重"), 
	SPO2(16,"SPO2","血氧"), 
	BA(32,"BA","人体成分"),
	BF(64,"BF","血脂"), 
	SLEEP(128,"SLEEP","睡眠"), 
	STEP(256,"STEP","运动");
	
	private String code, name;
	private int typeId;
	IDeviceType(int typeId, String code, String name){
		this.code = code;
		this.name = name;
		this.typeId = typeId;
	}
	public int getTypeId() {
		return typeId;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public static IDeviceType getDeviceType(int typeId){
		for(IDeviceType type : values()){
			if(type.typeId == typeId){
				return type;
			}
		}
		return TYPE_UNKOWN;
	}
	/**
	 * Matching is exact and case-sensitive; an unknown or null code gives TYPE_UNKOWN.
	 */
	public static IDeviceType getDeviceType(String typeCode){
		for(IDeviceType type : values()){
			if(type.code.equals(typeCode)){
				return type;
			}
		}
		return TYPE_UNKOWN;
	}
	/**
	 * Only the low 16 bits of the device type are tested, e.g. a type of 6 (BG|ECG) matches ECG
	 * since 4 & 6 = 4, while TYPE_UNKOWN, with id 0, never matches.
	 */
	public static boolean isDeviceType(IDevice device, IDeviceType deviceType){
		return deviceType.typeId > 0 && (deviceType.typeId & device.getDeviceType() & 0xFFFF) == deviceType.typeId;
	}
	public static boolean isDeviceType(IDevice device, String typeCode){
		return isDeviceType(device, getDeviceType(typeCode));
	}
	
}
