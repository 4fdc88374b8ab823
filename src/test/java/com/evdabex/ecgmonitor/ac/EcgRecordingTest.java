package com.evdabex.ecgmonitor.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import android.os.Looper;

import com.evdabex.ecgmonitor.common.OnEcgRecordingListener;

/**
 * The audio ECG chain: microphone (the sensor stand-in) without a carrier gives no signal and no heart rate.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgRecordingTest {

	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void noCarrierGivesNoSignalAndNoHeartRate() throws Exception {
		Listener l = new Listener();
		EcgRecorder recorder = start(l, new AudioEcgSensor(70, false));
		idle(500);
		recorder.stopRecording();
		assertEquals(0, recorder.getAcqState());
		assertFalse(l.acqOn);
		assertEquals(0, l.heartRate);
	}

	private EcgRecorder start(Listener l, AudioEcgSensor sensor) {
		ShadowAudioRecord.setSource(sensor);
		EcgRecorder recorder = new EcgRecorder(l, null, null);
		recorder.setRecordingDuration(30);
		recorder.setMainsFreq(50);
		recorder.startRecording();
		return recorder;
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}

	private static class Listener implements OnEcgRecordingListener {
		volatile boolean acqOn;
		int heartRate;

		public void setHeartrate(int heartrate) {
			if (heartrate > 0) {
				heartRate = heartrate;
			}
		}

		public void onEcgRecorderDataAcquisitionStateChanged(boolean isrunning) {
			acqOn |= isrunning;
		}

		public long saveEcgToDB(EcgFile ecgFile) {
			return 1;
		}

		public void onStartEcgAcq() {}
		public void onStopEcgAcq(Object param) {}
		public void onSavedEcg(long id) {}
		public void onHeartrateChanged() {}
		public void setProgress(int progress, boolean notify) {}
		public void onAudioData(int receivedlen, short percent, short[] audiobuffer, int datalen, Object param) {}
		public void onEcgRecorderRecordingStarted(boolean isstarted) {}
		public void onSignalStrengthChanged(int strength) {}
		public void onPreExecute() {}
		public void setElapsedtime(int elapsedtime) {}
		public void onMainsnoise(boolean ismainsnoise, boolean shouldvibrate) {}
	}
}
