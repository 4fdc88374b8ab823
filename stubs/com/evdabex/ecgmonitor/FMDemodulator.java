// Stand-in for the closed vendor library's FMDemodulator: a quadrature FM discriminator for the audio ECG carrier, written from its callers.
package com.evdabex.ecgmonitor;

/**
 * Demodulates the ECG carried as FM on an audio carrier (19 kHz, 200 Hz per mV in the app): the
 * input is mixed down by the carrier, low-passed, and the phase step between samples gives the
 * frequency; each block of inRate/outRate samples yields one ECG value in gain counts per mV.
 * Status 1 means the carrier is locked (it dominates the input and stays within range).
 */
public class FMDemodulator {

	private static final int LOCK_BLOCKS = 30;	// 0.1 s at 300 Hz to lock or lose lock

	private int inRate, blockLen;
	private double gain, deviation, maxOffset;
	private double[] cosTab, sinTab;
	private int tabPos;
	// two cascaded biquads (4th order Butterworth) for I and Q
	private double b0, b1, b2, a1, a2;
	private final double[][] state = new double[4][4];
	private double lastI, lastQ;

	private int blockCnt;
	private double phaseSum, magSum, powSum;
	private short curValue;
	private int status, goodBlocks, badBlocks;
	private int signalStrength;

	public FMDemodulator() {
	}

	/**
	 * @param inRate    audio sample rate, Hz
	 * @param outRate   ECG sample rate, Hz
	 * @param gain      output counts per mV
	 * @param carrier   carrier frequency, Hz
	 * @param deviation frequency deviation, Hz per mV
	 */
	public void init(int inRate, int outRate, double gain, int carrier, double deviation) {
		this.inRate = inRate;
		this.blockLen = inRate / outRate;
		this.gain = gain;
		this.deviation = deviation;
		this.maxOffset = deviation * 10;	// beyond +-10 mV the carrier counts as lost
		int period = inRate / gcd(inRate, carrier);
		cosTab = new double[period];
		sinTab = new double[period];
		for (int i = 0; i < period; i++) {
			double w = 2 * Math.PI * carrier * (double) i / inRate;
			cosTab[i] = Math.cos(w);
			sinTab[i] = -Math.sin(w);
		}
		double fc = Math.min(maxOffset * 1.25, inRate / 4.0);
		double k = Math.tan(Math.PI * fc / inRate), q = Math.sqrt(0.5), n = 1 / (1 + k / q + k * k);
		b0 = k * k * n;
		b1 = 2 * b0;
		b2 = b0;
		a1 = 2 * (k * k - 1) * n;
		a2 = (1 - k / q + k * k) * n;
		for (double[] s : state) {
			java.util.Arrays.fill(s, 0);
		}
		tabPos = 0;
		lastI = lastQ = 0;
		blockCnt = 0;
		phaseSum = magSum = powSum = 0;
		curValue = 0;
		status = goodBlocks = badBlocks = 0;
		signalStrength = 0;
	}

	private static int gcd(int a, int b) {
		return b == 0 ? a : gcd(b, a % b);
	}

	private double biquad(double[] s, double x) {
		double y = b0 * x + s[0];
		s[0] = b1 * x - a1 * y + s[1];
		s[1] = b2 * x - a2 * y;
		return y;
	}

	/**
	 * Returns how many ECG values the samples completed; the last one is getCurECGValue().
	 */
	protected int addSampleBuffer(short[] audio, int size) {
		int produced = 0;
		for (int n = 0; n < size; n++) {
			double x = audio[n];
			double i = biquad(state[1], biquad(state[0], x * cosTab[tabPos]));
			double q = biquad(state[3], biquad(state[2], x * sinTab[tabPos]));
			if (++tabPos == cosTab.length) {
				tabPos = 0;
			}
			// phase step between successive samples
			phaseSum += Math.atan2(q * lastI - i * lastQ, i * lastI + q * lastQ);
			lastI = i;
			lastQ = q;
			magSum += Math.sqrt(i * i + q * q);
			powSum += x * x;
			if (++blockCnt == blockLen) {
				endBlock();
				produced++;
			}
		}
		return produced;
	}

	private void endBlock() {
		double offsetHz = phaseSum / blockLen * inRate / (2 * Math.PI);
		double amp = 2 * magSum / blockLen;	// mixing halves the carrier
		double rms = Math.sqrt(powSum / blockLen);
		double value = offsetHz / deviation * gain;
		curValue = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
		signalStrength = (int) Math.min(100, Math.round(amp * 100 / Short.MAX_VALUE));
		boolean good = amp > 100 && amp * amp / 2 > 0.5 * rms * rms && Math.abs(offsetHz) < maxOffset;
		if (good) {
			badBlocks = 0;
			if (status == 0 && ++goodBlocks >= LOCK_BLOCKS) {
				status = 1;
			}
		} else {
			goodBlocks = 0;
			if (status == 1 && ++badBlocks >= LOCK_BLOCKS) {
				status = 0;
			}
		}
		blockCnt = 0;
		phaseSum = magSum = powSum = 0;
	}

	public int getStatus() {
		return status;
	}

	public short getCurECGValue() {
		return curValue;
	}

	/**
	 * Carrier amplitude in percent of full scale.
	 */
	public int getSignalStrength() {
		return signalStrength;
	}
}
