/*
 * Removes slow baseline drift from a live ECG stream one sample at a time with a first-order
 * high-pass filter. Call reset before a new stream.
 */
package com.gc.app.hc.device.ecg.ac;

public class Baselinefilter {

    private boolean bInitState = true;

    private double filteredValue = 0;
    private double lastRefData   = 0;
    private double refVal        = 0;

    /** input: real time data
     * return: baseline removed data */
    public double doBaselineFilter(double d) {
        // The first sample after construction or reset is dropped: the state is zeroed and 0 is
        // returned.
        if (this.bInitState) {
            bInitState = false;
            filteredValue = 0;
            lastRefData = refVal = 0;
            return filteredValue;
        } else {
            final double HIGH_PASS_A = 0.9979077951;
            final double HIGH_PASS_B = 0.9989538975;

            lastRefData = refVal;
            double refLast = 0.0 - HIGH_PASS_A * lastRefData;
            double refLastB = 0.0 - HIGH_PASS_B * lastRefData;


            refVal = d - refLast;

            // The output is B*(w[n]-w[n-1]), where w[n] = x + A*w[n-1] and B = (1+A)/2. A constant
            // input of 1 gives about 0.99895, then 0.99686, then decays towards 0.
            filteredValue = refVal * HIGH_PASS_B;
            filteredValue += refLastB;

            return filteredValue;
        }
    }

    public void reset() {
        this.bInitState = true;
    }
}
