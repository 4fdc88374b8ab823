/*
 * Declares callbacks for following an ECG recording: acquisition start and stop, heart rate,
 * progress, elapsed time, signal strength, mains noise and audio data, plus saving an EcgFile.
 */
package com.evdabex.ecgmonitor.common;

import com.evdabex.ecgmonitor.ac.EcgFile;

public interface OnEcgRecordingListener {
    void onStartEcgAcq();
    void onStopEcgAcq(Object param1);
    void onHeartrateChanged();
    void setHeartrate(int heartrate);
    void setProgress(int progress, boolean notify);
    void onAudioData(int receivedlen, short percent, short[] audiobuffer,
                     int datalen, Object param);
    /**
     * Returns a long, the same type that onSavedEcg takes as the saved record id.
     */
    long saveEcgToDB(EcgFile ecgFile);
    void onSavedEcg(long EcgrecordId);
    void onEcgRecorderDataAcquisitionStateChanged(boolean isrunning);
    void onEcgRecorderRecordingStarted(boolean isstarted);
    void onSignalStrengthChanged(int strength);
    void onPreExecute();
    void setElapsedtime(int elapsedtime);
    void onMainsnoise(boolean ismainsnoise, boolean shouldvibrate);
}
