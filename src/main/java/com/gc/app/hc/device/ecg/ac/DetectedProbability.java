/*
 * Pairs a detector's yes/no result with its probability, as returned by the NSR and noise checks.
 */
package com.gc.app.hc.device.ecg.ac;

public class DetectedProbability {
    public boolean detected;
    public double probability;
    public DetectedProbability(boolean detected, double probability){
        this.detected = detected;
        this.probability = probability;
    }
}
