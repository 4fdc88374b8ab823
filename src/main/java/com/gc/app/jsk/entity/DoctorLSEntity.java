/*
 * Bundles the three lists behind the doctor search screen's linked pickers: areas, hospitals and
 * department categories. Each HospEntity carries an areaID, which lets the hospital list be
 * matched to an area.
 */
package com.gc.app.jsk.entity;

import java.util.List;

/**
 * 医生搜索界面的联动数据 集合
 */
public class DoctorLSEntity {

	/**
	 * All three lists are null until set, and the setters keep the caller's list object rather
	 * than copying it.
	 */
	private List<AreaEntity> areaList;

	private List<HospEntity> hospList;

	private List<DeptCatEntity> deptCatList;

	public List<AreaEntity> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<AreaEntity> areaList) {
		this.areaList = areaList;
	}

	public List<HospEntity> getHospList() {
		return hospList;
	}

	public void setHospList(List<HospEntity> hospList) {
		this.hospList = hospList;
	}

	public List<DeptCatEntity> getDeptCatList() {
		return deptCatList;
	}

	public void setDeptCatList(List<DeptCatEntity> deptCatList) {
		this.deptCatList = deptCatList;
	}

}
