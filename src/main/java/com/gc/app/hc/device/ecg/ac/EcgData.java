/*
 * Holds one recording's raw and enhanced samples with their sample rate. heart_rate stays 0 until
 * a caller sets it.
 */
package com.gc.app.hc.device.ecg.ac;

public class EcgData {
    public EcgData(short[] data, short[] enhancedData, int sampleRate){
        this.data = data;
        this.enhancedData = enhancedData;
        this.sampleRate = sampleRate;
    }

    short[] data;
    short[] enhancedData;
    int sampleRate;

    public float heart_rate;
}
