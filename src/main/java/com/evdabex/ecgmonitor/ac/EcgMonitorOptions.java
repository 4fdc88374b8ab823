package com.evdabex.ecgmonitor.ac;

/**
 * ECG metrics used for analysis
 */
public class EcgMonitorOptions {
    /**
     * Other fields carry no unit or range in this class.
     */
    public int sampleRate;  // in Hz
    public int lowCutoff;
    public int highCutoff;
    public int mode;
    public int flags;
}
