// Stand-in for the closed vendor library's FilterEnhanced: a muscle-noise filter for a 300 Hz ECG, written from EcgRecorder's use of it.
package com.evdabex.ecgmonitor;

/**
 * Two linear-phase low-pass filters of the same length, hence the same delay: a strong one
 * (25 Hz) for the quiet parts and a mild one (5 Hz under the mains frequency) around the QRS
 * complexes given by detectedQRS, so that muscle noise is smoothed and R waves keep their height.
 * Each output is the input of getDelay() samples before.
 */
public class FilterEnhanced {

	private static final int RATE = 300;
	private static final int DELAY = 150;
	private static final int LEN = 2 * DELAY + 1;
	private static final int QRS_HALF = 24;	// 80 ms either side of an R wave
	private static final int FADE = 12;

	private double[] strong, mild;
	private final double[] in = new double[LEN];
	private final int[] qrs = new int[16];
	private int qrsCnt, n;
	private int mainsFreq = 50;

	public FilterEnhanced() {
		doInitEnhancedFilter();
	}

	public void doInitEnhancedFilter() {
		strong = lowPass(25);
		mild = lowPass(mainsFreq - 5);
		doResetEnhancedFilter();
	}

	/**
	 * Windowed-sinc (Hamming) low-pass with unit gain at 0 Hz.
	 */
	private static double[] lowPass(double cutoff) {
		double[] h = new double[LEN];
		double sum = 0;
		for (int i = 0; i < LEN; i++) {
			int k = i - DELAY;
			double w = 2 * cutoff / RATE;
			double sinc = k == 0 ? w : Math.sin(Math.PI * w * k) / (Math.PI * k);
			h[i] = sinc * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (LEN - 1)));
			sum += h[i];
		}
		for (int i = 0; i < LEN; i++) {
			h[i] /= sum;
		}
		return h;
	}

	public void doResetEnhancedFilter() {
		java.util.Arrays.fill(in, 0);
		qrsCnt = 0;
		n = 0;
	}

	public double doProcessSampleEnhanced(double x) {
		if (n == 0) {
			java.util.Arrays.fill(in, x);
		}
		in[n % LEN] = x;
		n++;
		double s = 0, m = 0;
		for (int i = 0; i < LEN; i++) {
			double v = in[(n + i) % LEN];	// oldest first
			s += strong[i] * v;
			m += mild[i] * v;
		}
		// weight of the mild filter: 1 near a QRS, fading to 0
		int out = n - 1 - DELAY, dist = Integer.MAX_VALUE;
		for (int i = Math.max(0, qrsCnt - qrs.length); i < qrsCnt; i++) {
			dist = Math.min(dist, Math.abs(qrs[i % qrs.length] - out));
		}
		double w = dist <= QRS_HALF ? 1 : Math.max(0, 1 - (dist - QRS_HALF) / (double) FADE);
		return w * m + (1 - w) * s;
	}

	public int getDelay() {
		return DELAY;
	}

	public void setMainsFrequency(int freq) {
		if (freq != mainsFreq) {
			mainsFreq = freq;
			mild = lowPass(freq - 5);
		}
	}

	/**
	 * An R wave lies samplesAgo samples before the next input.
	 */
	protected void detectedQRS(int samplesAgo) {
		qrs[qrsCnt++ % qrs.length] = n - samplesAgo;
	}
}
