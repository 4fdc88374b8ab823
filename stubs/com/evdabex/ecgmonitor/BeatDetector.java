// Stand-in for the closed vendor library's BeatDetector: QRS detection and heart rate on a sampled ECG, written from HeartreateDetector's use of it.
package com.evdabex.ecgmonitor;

/**
 * QRS detection in the Pan-Tompkins manner: a moving average over one mains period, a slope,
 * its square integrated over 120 ms, and an adaptive threshold between the running signal and
 * noise peak levels, with a 200 ms refractory time and a T-wave check. detectQRS returns how many
 * samples ago the R peak lay (all delays included), 0 for no beat, and -1 once the heart rate has
 * dropped to 0. The rate is the mean of the valid RR intervals of the last 5 s; an interval is
 * valid between 29.5 and 300.5 bpm and within 10 bpm of the previous one and of the trimmed mean
 * of the last ten. No beat for 5 s, or no valid one for 8 s, drops it to 0.
 */
public class BeatDetector {

	private static final int RING = 512;
	private static final double MIN_PEAK = 50;	// integrated slope of a QRS of about 0.15 mV

	private final int gain, ecgDeviation, sampleRate;
	private final int slopeSpan, mwiLen, refractory, learnLen, peakHold;
	private int mainsLen = 5;

	private final double[] x = new double[RING], lp = new double[RING], sq = new double[RING];
	private int n;
	private double lpSum, mwiSum;

	private double spk, npk, learnMax, learnSum;
	private double candMax, prevMwi;
	private int candIdx, sinceMax;
	private int lastR, lastSlope;
	private boolean haveR;

	private final int[] rr = new int[10];
	private final int[] validR = new int[32], validRR = new int[32];
	private int rrCnt, validCnt, lastValidR;
	private double lastHr, heartRate;

	public BeatDetector(int gain, int ecgDeviation, int sampleRate) {
		this.gain = gain;
		this.ecgDeviation = ecgDeviation;
		this.sampleRate = sampleRate;
		slopeSpan = Math.max(1, sampleRate / 100);
		mwiLen = sampleRate * 12 / 100;
		refractory = sampleRate / 5;
		learnLen = sampleRate * 2;
		peakHold = sampleRate * 15 / 100;
		init();
	}

	public void setMainsFrequency(int freq) {
		mainsLen = Math.max(1, Math.round(sampleRate / (float) freq));
		init();
	}

	public void init() {
		n = 0;
		lpSum = mwiSum = 0;
		spk = npk = learnMax = learnSum = 0;
		candMax = prevMwi = 0;
		candIdx = sinceMax = 0;
		haveR = false;
		lastR = lastSlope = 0;
		rrCnt = validCnt = lastValidR = 0;
		lastHr = heartRate = 0;
	}

	public double getHeartRate() {
		return heartRate;
	}

	private static int at(int i) {
		return i & (RING - 1);
	}

	public int detectQRS(int sample) {
		double v = (sample - ecgDeviation) * 200.0 / gain;	// 200 units per mV
		if (n == 0) {
			for (int i = 0; i < RING; i++) {
				x[i] = v;
				lp[i] = v;
				sq[i] = 0;
			}
			lpSum = v * mainsLen;
			mwiSum = 0;
		}
		x[at(n)] = v;
		lpSum += v - x[at(n - mainsLen)];
		lp[at(n)] = lpSum / mainsLen;
		double d = lp[at(n)] - lp[at(n - slopeSpan)];
		sq[at(n)] = d * d;
		mwiSum += sq[at(n)] - sq[at(n - mwiLen)];
		double mwi = mwiSum / mwiLen;

		int result = 0;
		if (n < learnLen) {
			learnMax = Math.max(learnMax, mwi);
			learnSum += mwi;
			if (n == learnLen - 1) {
				spk = learnMax;
				npk = learnSum / learnLen;
			}
		} else if (mwi > candMax && mwi > prevMwi) {
			candMax = mwi;
			candIdx = n;
			sinceMax = 0;
		} else if (candMax > 0 && (mwi < candMax / 2 || ++sinceMax > peakHold)) {
			result = onPeak();
			candMax = 0;
		}
		result = updateRate(result);
		prevMwi = mwi;
		n++;
		return result;
	}

	/**
	 * A peak of the integrated slope has ended: QRS or noise.
	 */
	private int onPeak() {
		// the R wave lies in the integration window before the peak: largest excursion of the
		// smoothed signal from the line between the window's ends
		int from = candIdx - mwiLen - slopeSpan, r = candIdx, slope = 0;
		double base = (lp[at(from)] + lp[at(candIdx)]) / 2, best = -1;
		for (int i = from; i <= candIdx; i++) {
			double e = Math.abs(lp[at(i)] - base);
			if (e > best) {
				best = e;
				r = i;
			}
			slope = (int) Math.max(slope, Math.abs(lp[at(i)] - lp[at(i - slopeSpan)]));
		}
		r -= (mainsLen - 1) / 2;	// moving-average delay
		double thr = Math.max(MIN_PEAK, npk + 0.25 * (spk - npk));
		boolean qrs = candMax > thr && (!haveR || r - lastR > refractory);
		// a small-sloped wave soon after a beat is its T wave
		if (qrs && haveR && r - lastR < sampleRate * 36 / 100 && slope < lastSlope / 2) {
			qrs = false;
		}
		if (!qrs) {
			npk += 0.125 * (candMax - npk);
			return 0;
		}
		spk += 0.125 * (candMax - spk);
		if (haveR) {
			addInterval(r, r - lastR);
		}
		haveR = true;
		lastR = r;
		lastSlope = slope;
		return n - r;
	}

	private void addInterval(int r, int interval) {
		double hr = 60.0 * sampleRate / interval;
		rr[rrCnt++ % rr.length] = interval;
		int cnt = Math.min(rrCnt, rr.length);
		int[] sorted = java.util.Arrays.copyOf(rr, cnt);
		java.util.Arrays.sort(sorted);
		double ref = (sorted[(cnt - 1) / 2] + sorted[cnt / 2]) / 2.0;
		if (hr < 29.5 || hr > 300.5) {
			return;
		}
		if (Math.abs(hr - lastHr) < 10 && Math.abs(hr - 60.0 * sampleRate / ref) < 10) {
			validR[validCnt % validR.length] = r;
			validRR[validCnt % validR.length] = interval;
			validCnt++;
			lastValidR = r;
			double sum = 0;
			int k = 0;
			for (int i = validCnt - 1; i >= 0 && validCnt - i <= validR.length
					&& validR[i % validR.length] >= r - 5 * sampleRate; i--, k++) {
				sum += validRR[i % validR.length];
			}
			heartRate = 60.0 * sampleRate * k / sum;
		}
		lastHr = hr;
	}

	private int updateRate(int result) {
		boolean noBeat = !haveR || n - lastR > 5 * sampleRate;
		boolean noValid = validCnt == 0 || n - lastValidR > 8 * sampleRate;
		if (n >= learnLen && (noBeat || noValid) && heartRate > 0) {
			heartRate = 0;
			if (result == 0) {
				result = -1;
			}
		}
		return result;
	}
}
