/*
 * Describes one release: version and minimum required version strings, a download location, notes,
 * a release time, a timestamp and an MD5 string. The constructor sets TS to the current epoch
 * milliseconds, and setReleaseTime turns plausible seconds values into milliseconds.
 */
package com.gc.app.jsk.entity;

/**
 * 版本信息类
 */
public class VersionInfo {

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 最低要求的版本号
	 */
	private String requiredVersion;

	/**
	 * 下载地址
	 */
	private String download;

	/**
	 * 版本说明
	 */
	private String remark;

	/**
	 * 发布时间
	 */
	private long releaseTime;

	/**
	 * 时间戳
	 */
	public long TS;
	
	/**
	 * MD5
	 */
	public String MD5;

	public String getDownload() {
		return download;
	}

	public String getRemark() {
		return remark;
	}

	public String getRequiredVersion() {
		return requiredVersion;
	}

	public String getVersion() {
		return version;
	}

	public VersionInfo() {
		TS = System.currentTimeMillis();
	}

	public void setDownload(String url) {
		download = url;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRequiredVersion(String version) {
		requiredVersion = version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	/**
	 * Values above zero and no later than the current epoch second count as seconds and are
	 * multiplied by 1000, so 1600000000 becomes 1600000000000. Zero, negatives and anything
	 * larger, such as a millisecond stamp or a future seconds value, are stored unchanged.
	 */
	public void setReleaseTime(long releaseTime) {
		// 以秒为单位的时间换算为毫秒
		if (releaseTime > 0 && releaseTime <= System.currentTimeMillis() / 1000) {
			this.releaseTime = releaseTime * 1000;
		} else {
			this.releaseTime = releaseTime;
		}
	}

}
