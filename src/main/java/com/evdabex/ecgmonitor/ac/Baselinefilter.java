/*
 * Baseline-removal filter applied one sample at a time. Each output is 0.9989538975 times the
 * difference between the current and the previous internal value, where the internal value is the
 * input plus 0.9979077951 times the previous internal value. The first call after construction or
 * reset returns 0 and clears the state.
 */
package com.evdabex.ecgmonitor.ac;

/**
 * Class for baseline filtering
 */
public class Baselinefilter {
    private boolean initState = true;
    private double baseline = 0.0;
    private double lastRefData = 0.0;
    private double refVal = 0.0;

    public double doBaselineFilter(double ecg) {
        double filtered;

        // The first sample is not folded into the state, so it does not affect later outputs.
        if (initState) {
            baseline = 0.0;
            refVal = 0.0;
            lastRefData = 0.0;
            initState = false;
            filtered = baseline;
        } else {
            lastRefData = refVal;
            double feedback = 0.0 - 0.9979077951 * lastRefData;
            double feedforward = 0.0 - lastRefData * 0.9989538975;
            refVal = ecg - feedback;
            filtered = refVal * 0.9989538975 + feedforward;
        }

        return filtered;
    }

    public void reset() {
        initState = true;
    }
}
