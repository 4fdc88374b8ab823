/*
 * Pairs a device type code with its description. Both are set once in the constructor and exposed
 * read-only.
 */
package com.gc.app.jsk.entity;

/**
 * 检测类型 (assets/devicetypes.xml 中的 device)
 */
public class DetectionType {

	private String deviceType;
	private String description;

	public DetectionType(String deviceType, String description) {
		this.deviceType = deviceType;
		this.description = description;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDescription() {
		return description;
	}
}
