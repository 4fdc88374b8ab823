/*
 * Callback contract for an ECG recording session: acquisition start and stop, raw audio frames,
 * heart rate, signal quality, recorder and acquisition state, elapsed time, progress, and
 * mains-noise or drift flags, plus saving an EcgFile, for which saveEcgToDB returns a long id.
 */
package com.gc.app.hc.device.ecg.common;

import com.gc.app.hc.device.ecg.ac.EcgFile;

public interface OnEcgRecordingListener {
	public void onPreExecute();

	public void onStartEcgAcq();

	public void onAudioData(
			int submode,
			short volume, short[] dst,
			int size, Object extdata);

	public void onStopEcgAcq(Object extdata);

	public void onHeartrateChanged();

	public void onSignalStrengthChanged(int ecgsql);

	public void onEcgRecorderRecordingStarted(boolean started);

	public void onEcgRecorderDataAcquisitionStateChanged(boolean acquiring);

	/**
	 * 保存ECG数据到DB
	 * 
	 * @param entity
	 * @return EcgId
	 */
	public long saveEcgToDB(EcgFile entity);

	public void setHeartrate(int bpm);

	public void onSavedEcg(long id);

	public void setElapsedtime(int elapsedtime);

	public void setProgress(int progress, boolean indeter);

	public void onMainsnoise(boolean isMainsnoise, boolean isDrift);
}
