package com.gc.app.hc.device.ecg.common;

/**
 * Callbacks raised during ECG acquisition, from start through audio data to stop.
 */
public interface OnEcgAcquisitionListener {
	public void onStartEcgAcq();

	public void onAudioData(
			int submode,
			short volume, short[] dst,
			int size, Object extdata);

	public void onCurECGValue(short val);

	public void onStopEcgAcq(Object extdata);

	public void onEcgAcquisitionStatusChange(int status);

	public boolean isDebugAudio();

	/**
	 * Called when the ecg signal quality changes.
	 * 
	 * @param ecgsql
	 *            signal quality level
	 */
	public void onSignalStrengthChanged(int ecgsql);

}
