/*
 * Declares callbacks for following ECG acquisition: start and stop, each filtered value as a
 * short, status and signal-strength changes, and audio data with a debug-audio query.
 */
package com.evdabex.ecgmonitor.common;

public interface OnEcgAcquisitionListener {
    void onStartEcgAcq();
    void onStopEcgAcq(Object param1);
    void onCurECGValue(short filterecgvalue);
    void onEcgAcquisitionStatusChange(int status);
    void onSignalStrengthChanged(int strength);
    boolean isDebugAudio();
    void onAudioData(int receivedlen, short percent, short[] audiobuffer,
                     int datalen, Object param);
}
