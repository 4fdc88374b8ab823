package com.gc.app.hc.device.ecg.ac.algorithms;

/**
 * Wraps a native sinus rhythm detector loaded by the static block below.
 */
public class NSRDetector {
	static {
		System.loadLibrary("NSRDetector");
	}

	public static native String getVersion();

	/**
	 * 窦性心律检测
	 * 
	 * @param inBuffer
	 *            short型数组，ECG数据
	 * @param inLength
	 *            int: 数组inBuffer的有效数据长度
	 * @param sampleRate
	 *            int
	 * @param dataPath
	 *            String 数据所在文件夹
	 * @param threshold
	 *            float
	 * @return boolean ecg心电的类型(true为窦性心律，false为非窦性心律)
	 */
	public static native boolean process(short[] inBuffer, int inLength,
			int sampleRate, String dataPath, float threshold);

	
	
	/**
	 * Reads a value the native side keeps, so it only makes sense after a call to process.
	 */
	public static native double probability();

}
