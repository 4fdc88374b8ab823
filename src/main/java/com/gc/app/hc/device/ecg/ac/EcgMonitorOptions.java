/*
 * Plain holder for band limits, sample rate, window size and flags.
 */
package com.gc.app.hc.device.ecg.ac;

public class EcgMonitorOptions {
    public int bandHigh;
    public int bandLow;
    public int sampleRate;

    public int windowSize;

    public int  flags;
}
