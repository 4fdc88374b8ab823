package com.gc.app.hc.device.ecg.ac.algorithms;

/**
 * Wraps a native noise detector loaded by the static block below.
 */
public class NoiseDetector {
	static {
		System.loadLibrary("NoiseDetector");
	}

	public static native String getVersion();

	/**
	 * 噪声检测
	 * 
	 * @param inBuffer
	 *            ECG数据
	 * @param inLength
	 *            inBuffer的有效数据长度
	 * @param sampleRate
	 *            int
	 * @param dataPath
	 *            String
	 */
	public static native boolean process(short[] inBuffer, int inLength,
			int sampleRate, String dataPath);

	/**
	 * Reads a value the native side keeps, so it only makes sense after a call to process.
	 */
	public static native double probability();

}
