package com.evdabex.ecgmonitor.ac;

/**
 * Demodulates an FM signal coming from the ECG audio jack.
 */
public class FMDemodulator extends com.evdabex.ecgmonitor.FMDemodulator {

    /**
     * Exposes the inherited addSampleBuffer to callers in this package.
     */
    public int appendSampleBuffer(short[] audioData, int size) {
        return addSampleBuffer(audioData, size);
    }
}
