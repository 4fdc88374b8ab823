/*
 * Exposes static native methods from the NoiseDetector library, which the static initializer loads
 * when the class is first initialized.
 */
package com.evdabex.ecgmonitor.ac.algorithms;

public class NoiseDetector {
    static {
        System.loadLibrary("NoiseDetector");
    }

    public static native boolean process(short data[], int signal_data_bytes, int signal_bytes_offset, String device_id);
    public static native double probability();
    public static native String getVersion();
}
