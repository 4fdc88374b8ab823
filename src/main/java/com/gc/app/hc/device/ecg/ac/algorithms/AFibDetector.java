package com.gc.app.hc.device.ecg.ac.algorithms;

/**
 * Wraps a native atrial fibrillation detector; the class cannot be used until the static block has
 * loaded the native library.
 */
public class AFibDetector {
	static {
		System.loadLibrary("AFibDetector");
	}

	public static native String getVersion();

	/**
	 * 房颤检测
	 * 
	 * @param inBuffer
	 *            ECG数据
	 * @param inLength
	 *            inBuffer的有效数据长度
	 * @param outBuffer
	 *            输出缓冲区
	 * @param outLength
	 *            int
	 * @param option
	 *            int
	 */
	public static native int process(short[] inBuffer, int inLength,
			short[] outBuffer, int outLength, int option);
}
