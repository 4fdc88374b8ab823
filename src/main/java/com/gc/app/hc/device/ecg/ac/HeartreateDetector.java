/*
 * Turns raw ECG samples into beat events and a smoothed heart rate. detectQRS rescales each sample
 * for a QRSDetector, which reports a beat as the number of samples back to its peak. Two
 * consecutive peaks give an interval. Its rate is accepted only if it agrees with the previous
 * rate and with a trimmed mean of recent intervals. Accepted intervals inside a look-back window
 * are averaged into heart_rate, and timeouts reset it to 0. When a u_2 proxy exists, its outputs
 * are logged against these and returned instead.
 */
package com.gc.app.hc.device.ecg.ac;

import android.util.Log;

import com.evdabex.ecgmonitor.u_2;

public class HeartreateDetector {
	private static final String TAG = "HeartreateDetector";

	// SampleCount History SIZE
	private static int SAMPLE_HISTORY_SIZE = 10; // The History Size for the SampleCount between Beat
	private static int SEARCH_WINDOW = 1500;			// Look-back range (in samples) for averaging valid beats
	private static int VALID_HISTORY_SIZE = 32;
	private static int HR_TOLERANCE = 10;
	
	/* Detector state */
	private int totalCnt;
	private int lastIndex_R, index_R;

	private double hr;
	private double heart_rate;
	private double last_hr;
	private int sampleCnt_R;
	private int count_R;
	private int pos;
	private int ecgDeviation, gain;
	private		int sampleCnt_sconds;
	private QRSDetector qrsDetector;
	
	private int[] sampleCnt_R_array10;
	private int[] valid_sampleCnt_R_array;
	private int[] valid_index_R_array;
	private int valid_index_R;
	private int valid_hrCnt;
	private int[] temp;

	private u_2 proxy = null;
	private int algorithms = 0;

	public HeartreateDetector(int gain, int ecgDevi, int sample_frequence,
			int algorithms) {
		super();

		if (algorithms != 1)
			this.proxy = new u_2(gain, ecgDevi, sample_frequence);

		totalCnt = 0;
		temp = new int[VALID_HISTORY_SIZE];
		qrsDetector = new QRSDetector();
		sampleCnt_R_array10 = new int[SAMPLE_HISTORY_SIZE];
		valid_sampleCnt_R_array = new int[VALID_HISTORY_SIZE];
		valid_index_R_array = new int[VALID_HISTORY_SIZE];
		valid_hrCnt = 0;

		this.sampleCnt_sconds = sample_frequence;
		this.gain = gain;
		this.ecgDeviation = ecgDevi;

		this.init();
	}

	@Deprecated
	public double legacyHeartRate() {
		return this.getHeartRate();
	};

	public double getHeartRate() {
		double hr = heart_rate;

		if (this.proxy != null) {
			hr = (double) this.proxy.a();
			if (this.algorithms == 2) {
				if (hr != heart_rate)
					Log.e(TAG, "getHeartRate(): " + hr + " <> " + heart_rate);
				else
					Log.w(TAG, "getHeartRate(): " + hr + " == " + heart_rate);
			}
		}

		return hr;
	}

	/**
	 * Trimmed mean: copies size values into temp, sorts them in descending order and averages the
	 * middle stripcount of them. For example, 240, 300, 200, 260, 250 sort to 300, 260, 250, 240,
	 * 200. With stripcount 2 the start is (5 - 2) >> 1 = 1, giving (260 + 250) / 2 = 255. A size
	 * of 0 makes len 0 and returns NaN.
	 */
	double avg(final int[] samples, final int size, final int stripcount) {
		int i;
		for(i = 0; i < size; i++){
			this.temp[i] = samples[i];
		}
		for(i = 0; i < size; i++){
			int val = this.temp[i];
			int j = 0;
			while(val < this.temp[j] && j < i) { j++; };
			for(int k = i - 1; k >= j; k--)this.temp[k + 1] = this.temp[k];
			this.temp[j] = val;
		}
		int len = (stripcount <= size ? stripcount : size);
		int pos = (size - len) >> 1;

		double mean = 0.0;
		for(i = 0; i < len; i++) { mean += this.temp[pos + i]; };

		return mean / len;
	}

	@Deprecated
	public void setMainsFrequencyLegacy(int mains_freq) {
	}

	public void setMainsFrequency(int mains_freq) {
		if (this.proxy != null) {
			this.proxy.a(mains_freq);
		}
		this.qrsDetector.setMainsFrequency(mains_freq);
	}

	public void init() {
		if (this.proxy != null) {
			this.proxy.b();
		}
		this.init(0);
	}

	public void init(int nsamples) {
		totalCnt = nsamples;
		if (totalCnt == 0)
			lastIndex_R = valid_index_R = 0;
		heart_rate = 0;
		sampleCnt_R = 0;
		count_R = 0;
		pos = 0;
		valid_hrCnt = 0;
		this.qrsDetector.reset();
	}

	@Deprecated
	public int detectQRSLegacy(int sample) {
		return this.detectQRS(sample);
	}

	public int detectQRS(int ecgValue) {
		int result2 = 0;

		if (this.proxy != null) {
			result2 = this.proxy.c(ecgValue);
			if (result2 > 0)
				Log.i(TAG, "detectQRS(): " + ecgValue + " >> " + result2 + " (evdabex)");
			if (this.algorithms == 0)
				return result2;
		}

		// Removes the offset and rescales by gain: with deviation 2048 and gain 400, a value of
		// 2248 becomes 200 * 200 / 400 = 100. Integer arithmetic truncates, and a gain of 0 throws
		// ArithmeticException.
		int scaledValue = (ecgValue - ecgDeviation) * 200 / gain;

		if (totalCnt == 0) {
			this.qrsDetector.reset();
		}

		int sampleCntPeak = this.qrsDetector.detectBeat(scaledValue);
		if (sampleCntPeak != 0) {

			index_R = totalCnt - sampleCntPeak;

			// If it is not the first peak
			if (lastIndex_R != 0) {

				// Calculate instantaneous heart rate
				sampleCnt_R = index_R - lastIndex_R;
				// At 300 samples per second an interval of 250 samples gives 300 * 60 / 250 = 72.
				// An interval of 0 gives Infinity, which the range check below rejects.
				hr = sampleCnt_sconds * 60.0 / sampleCnt_R;

				// Keep track of the number of peaks
				count_R++;
				sampleCnt_R_array10[pos++] = sampleCnt_R;

				// Update cyclic array position
				if (pos >= SAMPLE_HISTORY_SIZE)
					pos = 0;

				
				// Trimmed mean of the stored beat intervals (in samples) as an
				// estimate of the next interval
				double hr_estimate = avg(sampleCnt_R_array10,
						Math.min(count_R, SAMPLE_HISTORY_SIZE), 2);

				// Only accept plausible instantaneous rates
				if (hr <= 300.5 && hr >= 29.5) {
					double estHR = sampleCnt_sconds * 60.0 / hr_estimate;

					// A beat is valid only if its rate is within HR_TOLERANCE of both the previous
					// in-range rate and the estimate. Because last_hr starts at 0, the first
					// in-range rate normally only primes last_hr.
					if (Math.abs(hr - last_hr) < HR_TOLERANCE
							&& Math.abs(hr - estHR) < HR_TOLERANCE) {
						valid_index_R = index_R; // update last valid beat index
						valid_index_R_array[valid_hrCnt % VALID_HISTORY_SIZE] = index_R;
						valid_sampleCnt_R_array[valid_hrCnt % VALID_HISTORY_SIZE] = sampleCnt_R;
						valid_hrCnt++;

						// Update heartrate
						int range = index_R - SEARCH_WINDOW;
						double avg = sampleCnt_R;
						int cnt = 1;
						// Walks back from the second-newest accepted beat while its peak lies
						// within SEARCH_WINDOW samples of this one. With beats 250 samples apart,
						// six earlier intervals qualify.
						for (int i = valid_hrCnt - 2; i >= 0 && valid_index_R_array[i % VALID_HISTORY_SIZE] >= range; i--) {
							avg += valid_sampleCnt_R_array[i % VALID_HISTORY_SIZE];
							cnt++;
						}
						heart_rate = sampleCnt_sconds * 60.0 / (avg / cnt);
					}

					last_hr = hr;
				}

			}

			lastIndex_R = index_R;

		}

		// Reset if no beat was detected within 5 seconds
		if (totalCnt - lastIndex_R > sampleCnt_sconds * 5) {
			// Reset Heartrate, Invalid beat
			if (sampleCntPeak == 0 && heart_rate > 0.05) {
				// -1 tells the caller that a nonzero rate was just dropped; it is only used on
				// samples without a new peak.
				sampleCntPeak = -1;
			}
			heart_rate = 0;
		}
		// Reset if no valid beat was detected within 8 seconds
		if (totalCnt - valid_index_R > sampleCnt_sconds * 8) {
			// Invalid beat
			if (sampleCntPeak == 0 && heart_rate > 0.05) {
				sampleCntPeak = -1;
			}
			heart_rate = 0;
		}

		totalCnt++;

		if (this.proxy != null) {
			if (result2 != sampleCntPeak)
				Log.e(TAG, "detectQRS(): " + ecgValue + " >> " + result2 + " <> " + sampleCntPeak);
			else
				Log.w(TAG, "detectQRS(): " + ecgValue + " >> " + result2 + " == " + sampleCntPeak);
			// With a proxy, its result is returned and the local one is only logged.
			sampleCntPeak = result2;
		}
		return sampleCntPeak;
	}

}
