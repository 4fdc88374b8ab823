/*
 * Exposes static native methods from the NSRDetector library, which the static initializer loads
 * when the class is first initialized; loading fails then if the library is missing.
 */
package com.evdabex.ecgmonitor.ac.algorithms;

public class NSRDetector {
    static {
        System.loadLibrary("NSRDetector");
    }

    public static native boolean process(short data[], int signal_data_bytes, int signal_bytes_offset, String device_id, float square_clip);
    public static native double probability();
    public static native String getVersion();
}
