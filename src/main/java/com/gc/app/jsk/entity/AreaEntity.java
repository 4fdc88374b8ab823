/*
 * A region item with id and name. getDefaultInstance gives the "全部" entry with areaID left at 0.
 */
package com.gc.app.jsk.entity;

/**
 * 地域列表信息
 */
public class AreaEntity {

	/**
	 * 地域ID
	 */
	private int areaID;

	/**
	 * 地域名称
	 */
	private String areaName;

	public int getAreaID() {
		return areaID;
	}

	public String getAreaName() {
		return areaName;
	}

	/**
	 * 返回默认的地域信息
	 */
	public static AreaEntity getDefaultInstance() {
		// The id is never set here, so it stays 0 for this default entry.
		AreaEntity en = new AreaEntity();
		en.areaName = "全部";
		return en;
	}
}
