// Stand-in for the audio ECG sensor: the microphone signal it makes (a 19 kHz carrier, 200 Hz per mV, frequency-modulated by a synthetic ECG), fed to Robolectric's AudioRecord.
package com.evdabex.ecgmonitor.ac;

import java.util.Random;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Delivers 44.1 kHz audio up to 20 times faster than real time, and after each 2 s of it waits until the main looper
 * has run what is due: EcgRecorder's handler there has then taken the samples, so its queue (1500 samples, 5 s)
 * never fills, however slowly the machine runs the looper. Without a carrier it gives room noise.
 */
public class AudioEcgSensor implements ShadowAudioRecord.AudioRecordSource {

	private static final int RATE = 44100, CARRIER = 19000;
	private static final double HZ_PER_MV = 200, SPEED = 20;
	// P, Q, R, S, T: mV, seconds from R, width in seconds
	private static final double[][] WAVES = {{0.15, -0.16, 0.025}, {-0.12, -0.025, 0.008},
			{1.2, 0, 0.01}, {-0.3, 0.025, 0.008}, {0.3, 0.25, 0.05}};

	private final double rr;
	private final boolean carrier;
	private final Random random = new Random(5);
	private long n, startNanos, taken;
	private double phase;

	public AudioEcgSensor(double bpm, boolean carrier) {
		this.rr = 60 / bpm;
		this.carrier = carrier;
	}

	static double ecgMillivolts(double t, double rr) {
		double v = 0;
		long beat = (long) Math.floor(t / rr);
		for (long k = beat - 1; k <= beat + 1; k++) {
			double d = t - k * rr - rr / 2;
			for (double[] w : WAVES) {
				v += w[0] * Math.exp(-0.5 * Math.pow((d - w[1]) / w[2], 2));
			}
		}
		return v;
	}

	@Override
	public synchronized int readInShortArray(short[] buf, int off, int size, boolean isBlocking) {
		if (startNanos == 0) {
			startNanos = System.nanoTime();
		}
		long wait = startNanos + (long) ((n + size) * 1e9 / (RATE * SPEED)) - System.nanoTime();
		try {
			if (wait > 0) {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			}
			if (n - taken >= 2 * RATE) {
				while (!Looper.getMainLooper().getQueue().isIdle()) {
					Thread.sleep(1);
				}
				taken = n;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		}
		for (int i = 0; i < size; i++, n++) {
			double s;
			if (carrier) {
				phase = (phase + 2 * Math.PI * (CARRIER + HZ_PER_MV * ecgMillivolts((double) n / RATE, rr)) / RATE) % (2 * Math.PI);
				s = 8000 * Math.sin(phase) + 100 * random.nextGaussian();
			} else {
				s = 2000 * random.nextGaussian();
			}
			buf[off + i] = (short) s;
		}
		return size;
	}
}
