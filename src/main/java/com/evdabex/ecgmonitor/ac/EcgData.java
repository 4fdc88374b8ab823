/*
 * Holds one recording's raw and enhanced sample arrays, sample rate and heart rate for the
 * detectors.
 */
package com.evdabex.ecgmonitor.ac;

public class EcgData {
    public float heart_rate;
    short[] data;
    short[] enhancedData;
    int sampleRate;

    public EcgData(short[] data, short[] enhancedData, int sampleRate) {
        this.data = data;
        this.enhancedData = enhancedData;
        this.sampleRate = sampleRate;
    }
}
