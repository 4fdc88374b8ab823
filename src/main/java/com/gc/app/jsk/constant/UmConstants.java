/*
 * Event name strings in an interface, where fields are implicitly public, static and final.
 */
package com.gc.app.jsk.constant;

public interface UmConstants {
	/**
	 * 服务评价界面。
	 */
	 String UM_EVENT_EVALUATING = "Evaluating";
	/**
	 *   “积分” 。 
	 */
	 String UM_EVENT_OTHERS = "Others";
	/**
	 *   检测：检测界面、检测报告、报告解读、分享界面
	 */
	 String UM_EVENT_DETECTING = "Detecting";
	/**
	 * “档案”。
	 */
	 String UM_EVENT_HEALTHRECORD = "HealthRecord";
	/**
	 *  “自助评估”。
	 */
	 String UM_EVENT_EVALSELF = "EvalSelf";
}
