/*
 * Describes one hospital in a list, linked to an area through areaID.
 */
package com.gc.app.jsk.entity;

/**
 * 医院列表信息
 */
public class HospEntity {

	/**
	 * 医院ID
	 */
	private int hosptalID;

	/**
	 * 医院名称
	 */
	private String hospName;

	/**
	 * 所属地域ID
	 */
	private int areaID;

	public int getHosptalID() {
		return hosptalID;
	}

	public void setHosptalID(int hosptalID) {
		this.hosptalID = hosptalID;
	}

	public String getHospName() {
		return hospName;
	}

	public void setHospName(String hospName) {
		this.hospName = hospName;
	}

	public int getAreaID() {
		return areaID;
	}

	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}

	/**
	 * 返回默认的医院信息
	 */
	public static HospEntity getDefaultInstance() {
		// Builds an entry named "全部" whose hosptalID and areaID stay at the int default of 0.
		HospEntity en = new HospEntity();
		en.setHospName("全部");
		return en;
	}
}
