package com.evdabex.ecgmonitor.ac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evdabex.ecgmonitor.common.OnEcgRecordingListener;

/**
 * The audio ECG chain: microphone (the sensor stand-in), FM demodulation, filters, beat and heart
 * rate detection, the 30 s recording saved as an EcgFile.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgRecordingTest {

	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordingGivesHeartRateAndSavedFile() throws Exception {
		PackageInfo pi = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		for (int bpm : new int[] {62, 118}) {
			Listener l = new Listener();
			EcgRecorder recorder = start(l, pi, new AudioEcgSensor(bpm, true));
			idleUntil(l, 10000);
			assertNotNull("saved at " + bpm, l.saved);
			assertFalse(recorder.isRecording());
			assertEquals(bpm, l.heartRate, 3);
			assertEquals(9000, l.saved.getTotalSampleCnt());
			assertEquals(bpm, l.saved.getHeartRate(), 3);
			assertEquals(30 * bpm / 60.0, l.saved.getIntBufferLen(), 1.5);

			File[] files = new File(pi.applicationInfo.dataDir, "files/ecg").listFiles();
			assertEquals(1, files.length);
			EcgFile back = new EcgFile();
			assertTrue(back.openFile(files[0].getPath()));
			byte[] bs = new byte[18000];
			assertEquals(9000, back.read(bs, 0, 9000));
			assertArrayEquals(l.saved.getIntBuffer(), back.getIntBuffer());
			for (int b : back.getIntBuffer()) { // each beat on an R wave (1.2 mV, 2000 per mV)
				int peak = 0;
				for (int i = Math.max(0, b - 10); i < Math.min(9000, b + 10); i++) {
					peak = Math.max(peak, (short) (bs[2 * i] & 0xff | bs[2 * i + 1] << 8));
				}
				assertTrue("beat " + b, peak > 1600);
			}
			files[0].delete();
		}
	}

	@Test
	public void noCarrierGivesNoSignalAndNoHeartRate() throws Exception {
		Listener l = new Listener();
		EcgRecorder recorder = start(l, null, new AudioEcgSensor(70, false));
		idleUntil(l, 500);
		recorder.stopRecording();
		assertEquals(0, recorder.getAcqState());
		assertFalse(l.acqOn);
		assertEquals(0, l.heartRate);
	}

	private EcgRecorder start(Listener l, PackageInfo pi, AudioEcgSensor sensor) {
		ShadowAudioRecord.setSource(sensor);
		EcgRecorder recorder = new EcgRecorder(l, null, pi);
		recorder.setRecordingDuration(30);
		recorder.setMainsFreq(50);
		recorder.startRecording();
		return recorder;
	}

	private static void idleUntil(Listener l, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!l.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}

	private static class Listener implements OnEcgRecordingListener {
		volatile EcgFile saved;
		volatile boolean done, stopped, acqOn;
		int heartRate;

		public long saveEcgToDB(EcgFile ecgFile) {
			saved = ecgFile;
			return 1;
		}

		public void onStopEcgAcq(Object param) {
			stopped = true;
		}

		public void onSavedEcg(long id) {
			done = stopped;
		}

		public void setHeartrate(int heartrate) {
			if (heartrate > 0) {
				heartRate = heartrate;
			}
		}

		public void onEcgRecorderDataAcquisitionStateChanged(boolean isrunning) {
			acqOn |= isrunning;
		}

		public void onStartEcgAcq() {}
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
