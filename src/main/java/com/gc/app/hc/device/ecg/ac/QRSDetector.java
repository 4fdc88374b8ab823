/*
 * Detects QRS complexes in an ECG stream, one sample per call. Each sample passes a mean-value
 * mains filter and then a low-pass, baseline-removal, derivative, rectifying and smoothing chain.
 * detectPeak finds maxima of that signal, and a 59-sample refractory step keeps the largest in
 * each group. After a learning phase seeds the signal level, each peak is classed as beat or noise
 * against an adaptive threshold, with a look-back search when no beat comes in time. detectBeat
 * returns 0, or a positive count that the caller steps back from the current sample to place the
 * beat.
 */
package com.gc.app.hc.device.ecg.ac;

public class QRSDetector {
	private int peakValue, windowMax, prevMax, maxRecent;
	private int signalLevel, noiseLevel, threshold;
	private int candidatePeak , candidateIndex;
	private int sampleCounter;
	
	private int sampleTimer, searchLimit;
	private int lastSample, peakMax, peakTimer;
	private int[] sampleBuffer;
	private int ringPos;
	private int blankingState, blankingOffset;
	
	private int avgRR;
	private int initCount;
	
	private int[] peakBuffer;
	private int[] noiseBuffer;
	private int[] rrBuffer;
	private int[] initPeakBuffer;
	private int peakBufIndex;
	private int refractoryCount;
	
	private Preprocessor preprocessor;  // band-pass, derivative and smoothing
	private Differentiator diffFilter;
	private MainsFreqFilter_MeanValue mainsFreqFilter;
	
	public QRSDetector(){
		this.peakMax = 0;
		this.peakTimer = 0;
		this.lastSample = 0;
		// Ring of the last 141 differentiated raw samples; isNoiseWindow reads it from ringPos,
		// its oldest entry.
		this.sampleBuffer = new int[141];
		this.searchLimit = 450;
		this.blankingState = 0;
		this.blankingOffset = 0;
		this.initCount = 0;
		this.peakBuffer = new int[8];
		this.noiseBuffer = new int[8];
		this.rrBuffer = new int[8];
		this.initPeakBuffer = new int[8];
		this.peakBufIndex = 0;
		this.candidatePeak = 0;
		this.preprocessor = new Preprocessor();
		this.diffFilter = new Differentiator();
		this.mainsFreqFilter = new MainsFreqFilter_MeanValue();
		this.reset();
		
	}
	
	/**
	 * Tracks the rising maximum and returns it once the signal drops below half of it, or 30
	 * samples after a maximum above 2 was set; otherwise it returns 0. A nonzero param first
	 * clears the tracker. blankingState records how the peak ended (0 or 3) and feeds
	 * blankingOffset.
	 */
	private	int		detectPeak(int newSample, int param){
		int		result = 0;
		
		if(param != 0){
	        this.peakTimer = 0;
	        this.peakMax = 0;
		}
		
		if(this.peakTimer > 0)
			++this.peakTimer;

	    if(newSample > this.lastSample && newSample > this.peakMax){
	        this.peakMax = newSample;
	        if(this.peakMax > 2)
	        	this.peakTimer = 1;
	    }else if(newSample < this.peakMax / 2){
	        result = this.peakMax;
	        this.peakMax = 0;
	        this.peakTimer = 0;
	        this.blankingState = 0;
	    }else if(this.peakTimer > 29){  // peak timed out
	        result = this.peakMax;
	        this.peakMax = 0;
	        this.peakTimer = 0;
	        this.blankingState = 3;
	    }
	    
	    this.lastSample = newSample;
	    return result;
	}
	
	private	int		averageOf(final int[] buf, int size){
		long	result = 0;
		int i = 0;
		while(i < size){
			result += buf[i++];
		}
		
		result /= size;
		return (int)result;
	}
	
	private void shiftRight(final int[] buf){
		for(int i = buf.length - 1; i > 0; i--){
			buf[i] = buf[i - 1];
		}
	}
	
	private	int		computeThreshold(int signal, int noise){
		noise = (noise < 2) ? 2 : noise;
        // The threshold lies 35% of the way from noise to signal, with noise floored at 2: signal
        // 100 and noise 20 give 20 + 35 * 80 / 100 = 48.
        return (noise + (35 * (signal - noise) / 100));
	}
	
	/**
	 * Scans 66 ring entries from idx, wrapping at 141. It returns 0 (not noise) only when there is
	 * a positive and a negative swing, each above an eighth of the other, with the extremes under
	 * 45 samples apart. Max 80 at step 10 with min -40 at step 30 passes. Since max and min start
	 * at 0, a one-sided window counts as noise. The maximum is kept in maxRecent.
	 */
	private int  isNoiseWindow(final int[] buff, int idx){
		int len = 66;
		int i, j = 0, k = 0;
	    int maxVal = 0, minVal = 0;
	
	    for (i = 0; i < len; ++i){
	        int newSample = buff[idx];

	        if(newSample > maxVal){
	            maxVal = newSample;
	            j = i;
	        }else if(newSample < minVal){
	            minVal = newSample;
	            k = i;
	        }

	        if(++idx == 141) idx = 0;
	    }

	    this.maxRecent = maxVal;
	    return (maxVal > (-minVal / 8) && -minVal > (maxVal / 8) && Math.abs(k - j) < 45) ? 0 : 1;
	}
	
	@Deprecated
	public	void	clearLegacy(){
		this.reset();
	}
	
	public void reset(){
		// Initial RR interval estimates, in samples
		for(int i = 0 ; i < 8 ; i++){
	        // Every RR slot starts at 300 samples, so avgRR and searchLimit have defaults before
	        // any beat.
	        this.rrBuffer[i] = ((int) (300));
	        this.noiseBuffer[i] = 0;
	    }

	    this.candidatePeak = 0;
	    this.sampleCounter = 0;
	    this.prevMax = 0;
	    this.maxRecent = 0;
	    this.initCount = 0;
	    this.ringPos = 0;
	    this.refractoryCount = 0;
	    this.windowMax = 0;
	    this.sampleTimer = 0;
	    this.searchLimit = 450;
	    
	    this.preprocessor.reset();
	    this.diffFilter.reset();
	    this.mainsFreqFilter.doInitEnhancedFilter();
	    
	    this.detectPeak(0, 1);
	    for(int i = 0; i < 141; i++){
	    	this.sampleBuffer[i] = 0;
	    }
	}
	
	@Deprecated
	public	void	setMainsFrequencyLegacy(int mains_freq){
		this.setMainsFrequency(mains_freq);
	}
	
	public	void	setMainsFrequency(int mains_freq){
		this.mainsFreqFilter.setMainsFrequency(mains_freq);
	}
	
	public	int detectBeat(int sample){
		int result = 0;

		int filtered = (int)this.mainsFreqFilter.doProcessSampleEnhanced(sample);
		int newSample = detectPeak(this.preprocessor.filter(filtered), 0);
		
		if(newSample < 3)    // Ignore small peaks
			newSample = 0;

		// Beat peak, reported once the refractory countdown expires
		int peak = 0;
		// The first nonzero peak starts a 59-sample countdown and a larger one restarts it. The
		// held value is reported as peak only when the countdown reaches 0.
		if(newSample != 0 && this.refractoryCount == 0){
			peakValue = newSample;
			this.refractoryCount = 59;
		}else if(newSample == 0 && this.refractoryCount != 0){
			if(--refractoryCount == 0){
				peak = peakValue;
			}
		}else if(newSample != 0){
			if(newSample > peakValue){
				peakValue = newSample;
				refractoryCount = 59;
			}else if(--refractoryCount == 0){
				peak = peakValue;
			}
		}

		this.sampleBuffer[this.ringPos++] = this.diffFilter.differentiate(sample);

		if(this.ringPos == 141)this.ringPos = 0;

		// Learning phase: the largest peak of each 300-sample window is stored. After two windows,
		// signalLevel is their mean and initCount jumps to 8, so later calls take the detection
		// branch.
		if(this.initCount < 8){

			++this.sampleCounter;

			if(peak > 0)
				this.sampleCounter = 24;

			if(++this.sampleTimer == 300){
				this.sampleTimer = 0;
				this.peakBuffer[this.initCount] = this.windowMax;
				this.windowMax = 0;
				++this.initCount;

				if(this.initCount == 2){

					this.initCount = 8;
					this.signalLevel = (this.peakBuffer[0] + this.peakBuffer[1]) / 2;
					this.peakBuffer[6] = this.peakBuffer[0];
					this.peakBuffer[4] = this.peakBuffer[0];
					this.peakBuffer[2] = this.peakBuffer[0];
					this.peakBuffer[7] = this.peakBuffer[1];
					this.peakBuffer[5] = this.peakBuffer[1];
					this.peakBuffer[3] = this.peakBuffer[1];
					this.noiseLevel = 0;
					
					this.avgRR = 300;
					this.searchLimit = 495;
					this.threshold = this.computeThreshold(this.signalLevel, this.noiseLevel);
				}
			}

			if(peak > this.windowMax){
				this.windowMax = peak;
			}

			if(this.initCount == 8){
				if(++this.sampleTimer == 300){
					this.sampleTimer = 0;
					this.initPeakBuffer[this.peakBufIndex] = this.windowMax;
					this.windowMax = 0;
					++this.peakBufIndex;

					if(this.peakBufIndex == 8){

						for(int i = 0; i < 8; ++i){
							this.peakBuffer[i] = this.initPeakBuffer[i];
							this.noiseBuffer[i] = 0;
						}

						this.signalLevel = this.averageOf(this.initPeakBuffer, 8);
						this.noiseLevel = 0;
						this.avgRR = 300;
						this.searchLimit = 495;
						this.threshold = this.computeThreshold(this.signalLevel, this.noiseLevel);
						
						this.peakBufIndex = 0;
						this.windowMax = 0;
						this.sampleTimer = 0;
					}
				}

				if(peak > this.windowMax)
					this.windowMax = peak;
			}

		}else{

			++this.sampleCounter;

			// Only peaks whose derivative window is not classed as noise are considered.
			if(peak > 0 && isNoiseWindow(this.sampleBuffer, this.ringPos) == 0){   // peak found and window is not noise
				this.blankingOffset = 24 + this.blankingState;

				// blankingOffset is 24 or 27, depending on how detectPeak ended. A peak whose
				// slope maximum is under half the last beat's, and which comes within 108 samples
				// of it, is treated as noise.
				if(this.maxRecent < this.prevMax / 2 && this.sampleCounter - this.blankingOffset < 108){

					// Smaller peak shortly after the last beat counts as noise
					this.shiftRight(this.noiseBuffer);
					this.noiseBuffer[0] = peak;
					this.noiseLevel = this.averageOf(this.noiseBuffer, 8);
					this.threshold = this.computeThreshold(this.signalLevel, this.noiseLevel);

				}else if(peak > this.threshold){

					this.shiftRight(peakBuffer);  //to update signalLevel
					peakBuffer[0] = peak;
					signalLevel = averageOf(peakBuffer, 8);
					threshold = computeThreshold(signalLevel, noiseLevel);
					
					shiftRight(rrBuffer);
					rrBuffer[0] = sampleCounter - blankingOffset;
					avgRR = averageOf(rrBuffer, 8);
					// The search limit is 1.5 times the average RR plus 24: an average of 300
					// gives 300 + 150 + 24 = 474 samples.
					searchLimit = avgRR + (avgRR >> 1) + 24;

					// Reset counter, clear peak candidate
					sampleCounter = blankingOffset;
					candidatePeak = 0;

					// Reset the maximum amplitude of the first derivative
					prevMax = maxRecent;
					maxRecent = 0;

					result = blankingOffset + 87;

					peakBufIndex = 0;
					windowMax = 0;
					sampleTimer = 0;
				}else if(sampleCounter <= searchLimit || candidatePeak <= threshold >> 1){
					// Peaks below threshold raise the noise level
					shiftRight(noiseBuffer);
					noiseBuffer[0] = peak;
					noiseLevel = averageOf(noiseBuffer, 8);
					threshold = computeThreshold(signalLevel, noiseLevel);

					// Remember the largest candidate for the look-back search
					if(peak > candidatePeak && sampleCounter - 24 >= 108){
						candidatePeak = peak;
						candidateIndex = sampleCounter - blankingOffset;
					}
				}

				// Look-back: once searchLimit passes without a beat, a candidate above half the
				// threshold is accepted with its stored interval, and the counter is rebased to
				// the samples since the candidate.
				if(sampleCounter > searchLimit && candidatePeak > threshold >> 1){
				shiftRight(peakBuffer);
				peakBuffer[0] = (int) (candidatePeak);
				signalLevel = averageOf(peakBuffer, 8);
				threshold = computeThreshold(signalLevel, noiseLevel);
				shiftRight(rrBuffer);
				rrBuffer[0] = candidateIndex;
				avgRR = averageOf(rrBuffer, 8);
				searchLimit = avgRR + (avgRR >> 1) + 24;
				sampleCounter -= candidateIndex;
				blankingOffset = sampleCounter;
				result = sampleCounter + 87;
				candidatePeak = 0;

				// Reset the maximum amplitude of the first derivative
				prevMax = maxRecent;
				maxRecent = 0;

				peakBufIndex = 0;
				windowMax = 0;
				sampleTimer = 0;
				}
			}

			// Reinitialize the detection parameters
			if(++this.sampleTimer == 300){
				this.sampleTimer = 0;
				this.initPeakBuffer[this.peakBufIndex] = this.windowMax;
				this.windowMax = 0;
				if(++this.peakBufIndex == 8){
					for(int i = 0; i < 8; ++i){
						this.peakBuffer[i] = this.initPeakBuffer[i];
						this.noiseBuffer[i] = 0;
					}
			this.signalLevel = this.averageOf(this.initPeakBuffer, 8);
			this.noiseLevel = 0;
			this.avgRR = 300;
			this.searchLimit = 495;
			this.threshold = this.computeThreshold(this.signalLevel, this.noiseLevel);
			
			this.peakBufIndex = 0;
			this.windowMax = 0;
			this.sampleTimer = 0;
				}
			}

			if(peak > this.windowMax)
				this.windowMax = peak;
			
		}

		
		// Adds the mean-value filter's delay of 2 or 3 samples.
		if(result > 0)
			result += this.mainsFreqFilter.getDelay();

		return result;
	}
	
	class LowPassFilter{
		long currVal, lastVal;
	    int[] buff;
	    int pos;

	    public LowPassFilter() {
	    	currVal = 0L;
	    	lastVal = 0L;
	        buff = new int[16];
	        pos = 0;
	    }

	    @Deprecated
	    public int process(int sample){
	    	return this.doFilter(sample);
	    }
	    
	    public int doFilter(int sample) {
	    	int val;
	        val = pos - 8;  // offset for 8 samples delayed by half
	        if(val < 0) val += 16;

	        // buff[pos] still holds the sample from 16 calls ago and buff[val] the one from 8
	        // calls ago. The filter's DC gain is 8 squared, so dividing by 64 gives unity gain at
	        // DC.
	        long result = ((currVal << 1) - lastVal + sample - (buff[val] << 1) + buff[pos]);

	        this.lastVal = currVal;
	        this.currVal = result;

	        val = (int) (result / 64);  // y(n) = 2y(n-1) - y(n-2) + x(n) - 2x(n-8) + x(n-16), scaled down
	        buff[pos++] = sample;
	        if(pos == 16) pos = 0; // ring buffer

	        return val;
	    }

	    @Deprecated
	    public	void	clear(){
	    	this.reset();
	    }
	    
	    public void reset(){
	    	this.pos = 0;
	    	while(this.pos < 16){
	    		 this.buff[this.pos] = 0;
	    		 ++this.pos;
	    	}
	        this.lastVal = 0L;
	        this.currVal = 0L;
	        this.pos = 0;
	        // process(0) on the cleared state leaves both sums at 0 but advances pos to 1.
	        this.process(0);
	    }
	}
	
	
	class MovingAverage{
		long runningSum;
	    int[] buff;
	    int pos;

	    public MovingAverage() {
	        runningSum = 0L;
	        buff = new int[24];
	        pos = 0;
	    }

	    public int smooth(int sample){
	        runningSum = runningSum + sample - buff[pos];
	        buff[this.pos++] = sample;
	        if(pos == 24) pos = 0; // ring buffer
	        // Mean of the last 24 rectified values, capped at 32000.
	        return ((runningSum / 24) > 32000) ? 32000 : (int)(runningSum / 24);
	    }

	    @Deprecated
	    public	void	clear(){
	    	this.reset();
	    }
	    
	    public void reset(){
	    	this.pos = 0;
	    	while(this.pos < 24){
	    		 this.buff[pos] = 0;
	    		 ++this.pos;
	    	}
	        this.runningSum = 0L;
	        this.pos = 0;
	        this.smooth(0);
	    }
	}
	
	class Differentiator{
		int[] buff;
	    int pos;

	    public Differentiator() {
	        buff = new int[3];
	        pos = 0;
	    }

	    /**
	     * Returns the sample minus the one from three calls earlier; until three samples arrive
	     * after reset, the old slots read 0.
	     */
	    public int differentiate(int sample) {
	        int val = sample - buff[pos];
	        buff[this.pos++] = sample;
	        if(this.pos == 3)pos = 0; // ring buffer
	        return val;
	    }

	    @Deprecated
	    public	void	clear(){
	    	this.reset();
	    }
	    
	    public void reset(){
	    	this.pos = 0;
	    	while(this.pos < 3){
	    		 this.buff[pos] = 0;
	    		 ++this.pos;
	    	}
	    	this.pos = 0;
	    }
	}
	
	
	class BaselineRemover{
		long sumDelta;
		int[] buff;
		int pos;

	    public BaselineRemover() {
	        sumDelta = 0L;
	        buff = new int[38];
	        pos = 0;
	    }

	    @Deprecated
	    public int filterLegacy(int sample){
	    	return this.getPreHalfValue(sample);
	    }
	    
	    public int getPreHalfValue(int sample) {
	    	sumDelta += sample - buff[this.pos];
	    	int val = pos - 19;  // offset for 19 samples delayed by half
	    	if(val < 0) val += 38;
	    	val = buff[val] - (int)(sumDelta / 38);   // delayed sample minus the mean of the last 38 samples
	    	buff[this.pos++] = sample;
	    	if(pos == 38) pos = 0; // ring buffer
	    	return val;
	    }

	    @Deprecated
	    public	void	clear(){
	    	this.reset();
	    }
	    
	    public void reset(){
	    	this.pos = 0;
	    	while(this.pos < 38){
	    		 this.buff[pos] = 0;
	    		 ++this.pos;
	    	}
	    	this.pos = 0;
	    	this.sumDelta = 0L;
	    	this.filterLegacy(0);
	    }
	}
	
	class Preprocessor{
		LowPassFilter lowPass;
	    BaselineRemover baseline;
	    MovingAverage smoother;
	    Differentiator differentiator;

	    public Preprocessor(){
	    	this.lowPass = new LowPassFilter();
	        this.baseline = new BaselineRemover();
	        this.smoother = new MovingAverage();
	        this.differentiator = new Differentiator();
	    }

	    /**
	     * The derivative is rectified before smoothing, so positive and negative slopes add up
	     * rather than cancel.
	     */
	    public int filter(int sample){
	    	sample = this.lowPass.doFilter(sample);
	    	sample = this.baseline.getPreHalfValue(sample);
	    	sample = this.differentiator.differentiate(sample);
	    	sample = Math.abs(sample);
	    	sample = this.smoother.smooth(sample);
	        return sample;
	    }

	    @Deprecated
	    public	void	clear(){
	    	this.reset();
	    }
	    
	    public void reset(){
	    	this.lowPass.reset();
	    	this.baseline.reset();
	    	this.smoother.reset();
	    	this.differentiator.clear();
	    	// filter(0) pushes one zero through every stage, advancing each ring position.
	    	this.filter(0);
	    }
	}

}
