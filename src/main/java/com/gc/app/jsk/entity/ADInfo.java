package com.gc.app.jsk.entity;

/**
 * 广告/活动页 (getAdvertise 的 adBody 中的一项)
 */
public class ADInfo {

	/** 版本号 (整数) */
	private String version;
	/** 开始时间 */
	private String beginTime;
	/** 结束时间 */
	private String endTime;
	/** H5 页面路径 */
	private String url;

	/**
	 * The integer version is held as text; parse it before comparing numerically.
	 */
	public String getVersion() {
		return version;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getUrl() {
		return url;
	}
}
