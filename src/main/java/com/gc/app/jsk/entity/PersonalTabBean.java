/*
 * Plain mutable holder for one grid cell: a type, a title, an int resource id and a Class
 * reference. Each has a getter and a setter, with no checks.
 */
package com.gc.app.jsk.entity;

/**
 * 个人中心宫格的一项 (type 为空时是空白格)
 */
public class PersonalTabBean {

	private String type;
	private String title;
	private int resId;
	private Class<?> cls;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Class<?> getCls() {
		return cls;
	}

	public void setCls(Class<?> cls) {
		this.cls = cls;
	}
}
