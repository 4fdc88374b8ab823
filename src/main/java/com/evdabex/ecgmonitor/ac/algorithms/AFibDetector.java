package com.evdabex.ecgmonitor.ac.algorithms;

/**
 * This class represents a wrapper for the AFibDetector native library.
 */
public class AFibDetector {
    static {
        // The library loads once when the class is first used; if it is missing, that first use
        // throws UnsatisfiedLinkError.
        System.loadLibrary("AFibDetector");
    }

    public static native String getVersion();
    public static native int process(short data[], int signal_data_bytes, short beatIdx[], int max_idx_size, int sample_rate );
}
