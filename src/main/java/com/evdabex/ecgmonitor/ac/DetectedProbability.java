package com.evdabex.ecgmonitor.ac;

/**
 * Result of a detection: whether it was detected and with which probability
 * @see AlgorithmHelper#nsrDetected(EcgData)
 * @see AlgorithmHelper#noiseDetected(EcgData)
 */
public class DetectedProbability {
    /**
     * Plain mutable holder; fields are public and have no range check.
     */
    public boolean detected = false;
    public double probability = 0.0;

    public DetectedProbability(boolean detected, double probability) {
        this.detected = detected;
        this.probability = probability;
    }
}
