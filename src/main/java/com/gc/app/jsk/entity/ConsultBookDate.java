/*
 * Holds one bookable date string together with the list of time slots offered on it.
 */
package com.gc.app.jsk.entity;

import java.util.List;

/**
 * 医生可预约的日期及其时段
 */
public class ConsultBookDate {

	private String date;
	private List<String> time;

	public String getDate() {
		return date;
	}

	public List<String> getTime() {
		return time;
	}
}
