package com.gc.app.hc.device.ecg.common;

/**
 * Contract for a per-sample ECG filter that also removes mains interference.
 */
public interface IEcgFilter {
	final static double PI = 3.14159265358979323846;

	/**
	 * 设置数字滤波的工频频率
	 * 
	 * @param mainsFrequency
	 *            - 50为中国:50Hz, 60为美国:60Hz
	 */
	public void setMainsFrequency(int mainsFrequency);

	/**
	 * 初始化滤波器
	 */
	public void doInitEnhancedFilter();

	/**
	 * 重置滤波器
	 */
	public void doResetEnhancedFilter();

	/**
	 * 数字滤波
	 * 
	 * @param dIndatum
	 *            输入采样值
	 * @return 滤波后的值
	 */
	public double doProcessSampleEnhanced(double dIndatum);

	/**
	 * 滤波延时(按点容量计算)
	 */
	public int getDelay();

}
