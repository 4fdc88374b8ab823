/*
 * Declares a sample-by-sample ECG filter with initialize, process, reset, a reported delay and a
 * settable mains frequency.
 */
package com.evdabex.ecgmonitor.common;

public interface IEcgFilter {
    static final double PI = 3.14159265358979323846;

    void doInitEnhancedFilter();
    double doProcessSampleEnhanced(double rawValue);
    void doResetEnhancedFilter();


    int getDelay();

    void setMainsFrequency(int freq);
}
