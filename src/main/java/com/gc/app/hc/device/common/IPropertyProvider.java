package com.gc.app.hc.device.common;

/**
 * 属性操作接口
 * 
 * 
 *
 */
public interface IPropertyProvider {
	/**
	 * 获取属性
	 * @param key 属性名
	 * @return
	 */
	String getProperty(String key);
	/**
	 * 设置属性
	 * @param key 属性名
	 * @param value 属性值
	 */
	void setProperty(String key, String value);
}
