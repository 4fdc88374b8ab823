/*
 * Record of a supported device model whose five fields are set only through the constructor. Only
 * name and code are readable here.
 */
package com.gc.app.jsk.entity;

/**
 * 支持的设备型号 (DeviceUtil 中的固定列表)
 */
public class DeviceEntity {

	private String type;
	private String name;
	private String code;
	private String image;
	private String description;

	public DeviceEntity(String type, String name, String code, String image, String description) {
		this.type = type;
		this.name = name;
		this.code = code;
		this.image = image;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
