/*
 * Finds QRS complexes in a 300 Hz ECG stream, one sample per detectBeat call. When a beat is
 * confirmed it returns how many samples back its R wave lay, and 0 otherwise. Each sample goes
 * through the mains filter and Preprocessor; detectPeak picks local maxima, which are held for
 * MS195 samples to keep the largest. After a two-second training phase, each candidate is
 * classified against an adaptive threshold built from running signal and noise peak levels. A
 * search-back for a missed beat follows once the expected RR interval is exceeded, while
 * checkPattern rejects candidates whose raw slopes lack a matching rise and fall.
 */
package com.evdabex.ecgmonitor.ac;

/**
  QRS detector
 */


public class QRSDetector {
	private MainsFreqFilter_MeanValue mainsFreqFilter;

	/*
	 * INITIALIZATION PARAMETERS
	 */
	final private int SOURCE_RATE=300; //Fs = 300Hz
	/**
	 * Durations in samples at 300 Hz: 45, 59, 108, 300 and 450 for 150, 195, 360, 1000 and 1500
	 * ms.
	 */
	final private int MS150=45;
	final private int MS195=59; 
	final private int MS360=108; 
	final private int MS1000=300;
	final private int MS1500=SOURCE_RATE*3/2;
	private int peakMax=0;
	private int peakCount=0;  
	private int prevSample=0;
	/**
	 * 141-slot ring of raw-input slopes; checkPattern wraps at the same 141.
	 */
	private int[] slopeWindow=new int[SOURCE_RATE/2 - 9];
	private int peakState=0;
	private int refractoryEnd=0;
	private int trainStage=0;
	/**
	 * signalPeaks, noisePeaks and rrIntervals are eight-entry histories, newest at index 0 after
	 * shiftArray, whose means give signalLevel, noiseLevel and rrAverage.
	 */
	private int []signalPeaks=new int[8];
	private int []noisePeaks=new int[8];
	private int []rrIntervals=new int[8];
	/**
	 * One peak per second over the current eight-second window, used to retrain the levels.
	 */
	private int []trainPeaks=new int[8];
	private int trainIndex=0;
	/**
	 * Position of pendingMax, the largest sub-threshold candidate since the last beat, measured
	 * from refractoryEnd and kept for search-back.
	 */
	private int maxPeakPos;
	private int pendingMax=0;
	private int sampleIndex;
	private int prevMaxValue;
	private int maxValue;
	/**
	 * Samples since the last beat after which search-back may accept pendingMax.
	 */
	private int searchLimit=MS1500;
	private int windowPeak;
	/**
	 * Samples left before the held candidate pendingPeak is released as a beat.
	 */
	private int holdCount;
	private int windowCount;
	private int slopeIndex;
	private int pendingPeak;
	private int signalLevel;
	private int noiseLevel;
	private int rrAverage;
	private int threshold;
	private Preprocessor preprocessor;
	private DifferenceFilter differencer;
	public QRSDetector(){
		this.preprocessor=new Preprocessor();
		this.differencer=new DifferenceFilter();
		this.mainsFreqFilter = new MainsFreqFilter_MeanValue();
		this.reset();
	}
	
	/**
	 * Follows the rising edge of the processed signal and returns the peak
	 * once the signal falls below half of it or the peak is held too long.
	 */
	private int detectPeak(int sample,int boolean_reset){
		int temp=0;
		if(boolean_reset!=0){
			//复位的值是1，其他值是0
			peakCount=0;
			peakMax=0;
		}
		if(peakCount>0)
			peakCount++;
		if(sample>prevSample && sample>peakMax){
			peakMax=sample;
			if(peakMax>2){
				//向上的时候peakCount置1
				peakCount=1;
			}
		}else{
			if(sample>=(peakMax>>1)){
				if(peakCount>29){
					temp=peakMax;
					peakMax=0;
					peakCount=0;
					peakState=3;
				}
			}else{
				temp=peakMax;
				peakMax=0;
				peakCount=0;
				peakState=0;
			}
		}
		prevSample=sample;
		return temp;
	}
	
	/**
	将输入的数组求和，结果取平均
  */
	private int mean(int[] inputArray,int size){
		// The sum is kept in a long so that eight large ints do not overflow before the truncating
		// division.
		long i,sum=0;
		for(i=0;i<size;i++)
			sum+=inputArray[(int)i];
		return (int)(sum/size);
	}
	
	/**
	 * Shifts every entry one slot right, dropping the last and freeing index 0 for the newest
	 * value.
	 */
	private void shiftArray(int[] inputArray){
		for(int i=inputArray.length-1;i>0;i--)
			inputArray[i]=inputArray[i-1];
	}
	
	//考虑了噪声和信号
	private int computeThreshold(int signalLevel,int noiseLevel){
		// Noise plus 35% of the signal-noise gap, with noise floored at 2. Example: signal 100 and
		// noise 10 give 90*35/100 + 10 = 41.
		if(noiseLevel<2)noiseLevel=2;
	  int diff = signalLevel - noiseLevel;
		return (diff * 35)/100 + noiseLevel;
		
	}
	
	/**
	防止误检测
	*/
	private int checkPattern(int[] buffer, int start){
		// Scans 66 slopes from start, the oldest slot of the ring, for the largest positive and
		// most negative slope and their positions. Returns 0 only if each swing exceeds an eighth
		// of the other and they lie within 45 samples. It also stores the positive maximum in
		// maxValue for the noise test in detectBeat.
		int maxVal=0,minVal=0,maxIdx=0,minIdx=0;
		int index=start;
		for(int i=0;i<66;i++){
			int sample=buffer[index];
			if(sample>maxVal){
				maxIdx = i;		//最大值的下标
				maxVal=sample;
			}else if(sample<minVal){
				minIdx=i;			//最小值的下标
				minVal=sample;
			}
			++index;
			if(index==141) index=0;
		}
		maxValue = maxVal;
		minVal = -minVal;
		if(maxVal > (minVal >> 3) && minVal > (maxVal >> 3) && Math.abs(minIdx - maxIdx) < MS150){
			return 0;
		}
		return 1;
	}

	/**
	 * @deprecated see {@linkplain #reset()}
	 */
	@Deprecated
	public void resetLegacy() {
		reset();
	}
	/**
	 * Restores the pre-training state: rrIntervals start at one second, and trainStage 0 restarts
	 * the two-second training. Every filter in the chain is cleared so no history carries over.
	 */
	public void reset(){
		int i;
		for(i=0;i<8;i++){
			noisePeaks[i]=0;
			rrIntervals[i]=MS1000;
		}
		sampleIndex = pendingMax = 0;
		maxValue = prevMaxValue = 0;
		searchLimit = MS1500;
		trainStage = 0;
		 
		windowCount = windowPeak = holdCount = slopeIndex = 0;
		preprocessor.reset();
    differencer.reset();
    mainsFreqFilter.doInitEnhancedFilter();

    detectPeak(0,1);
		
		int s=SOURCE_RATE / 2 - 9;
		for(i=0;i<s;i++){
			slopeWindow[i]=0;
		}
	}

  /**
   * @deprecated see {@linkplain #setMainsFrequency(int)}
   */
  @Deprecated
  public void setMainsFrequencyLegacy(int mains_freq) {
    setMainsFrequency(mains_freq);
  }
  public void setMainsFrequency(int mains_freq){
    mainsFreqFilter.setMainsFrequency(mains_freq);
  }

	public int detectBeat( int ecgValue){
	  // The mains filter output is truncated to int before the integer preprocessing chain.
	  int filtered = (int)mainsFreqFilter.doProcessSampleEnhanced(ecgValue);
    
		int processed=preprocessor.process(filtered);
		int pk = detectPeak(processed,0);
		if(pk<3) pk=0;
		int outBeat = 0;
		int beat = 0;

		// A first peak starts a 59-sample hold, and a larger peak replaces it and restarts the
		// hold. A smaller peak or an empty sample counts the hold down; when it reaches 0 the held
		// peak becomes beat.
		if(pk!=0 && this.holdCount==0){
			pendingPeak=pk; 
			this.holdCount = MS195;
		}else if(pk==0 && this.holdCount!=0){
			--this.holdCount;
			if(this.holdCount==0){
				beat = this.pendingPeak;
			}
		}else if(pk!=0){
			if(pk>this.pendingPeak){
				this.pendingPeak = pk;
				this.holdCount = MS195;
			}else{
				--this.holdCount;
				if(this.holdCount==0){
					beat = this.pendingPeak;
				}
			}
		}

		// slope of the raw input sample
		int slope = differencer.difference(ecgValue);
		// Slopes come from the unfiltered input, independent of the preprocessing chain.
		this.slopeWindow[this.slopeIndex] = slope;
		++this.slopeIndex;
		if(this.slopeIndex==141) this.slopeIndex = 0;



		/*****************************************
		 * Initialization
		 *****************************************/
		if(this.trainStage < 8){
			// During training each 300-sample window records its largest beat. After two windows
			// signalLevel is their mean, all eight slots repeat that pair, noise is zeroed and
			// detection begins. sampleIndex is set to 24 on each beat so it measures time from
			// there.
			++this.sampleIndex;
			if(beat>0) {
				//beat 是峰值，sampleIndex是下标
				this.sampleIndex = 24;
			}
			++this.windowCount;
			if(this.windowCount==MS1000){
				this.windowCount = 0;
				this.signalPeaks[this.trainStage] = this.windowPeak;
				this.windowPeak = 0;
				
				if(++this.trainStage==2){
					this.trainStage = 8;
					signalLevel =  (this.signalPeaks[0] +  this.signalPeaks[1])/2;
					for(int i = 2; i < 8; i += 2){
						this.signalPeaks[i] = signalPeaks[0];
						this.signalPeaks[i+1] = signalPeaks[1];
					}
					noiseLevel = 0;
					rrAverage = MS1000;
					searchLimit = 495;
					threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);
				}
			}
			if(beat>this.windowPeak) this.windowPeak = beat;



			//train stage is 8, average 8s
			if(this.trainStage == 8){
				// Runs only on the sample where training ends; from the next sample trainStage is
				// no longer below 8 and the else branch takes over.
				++this.windowCount;
				if(this.windowCount==MS1000){
					this.windowCount = 0;

					this.trainPeaks[this.trainIndex] = this.windowPeak;
					this.windowPeak = 0;

					//compute the training value of signal or noise
					++this.trainIndex;
					if(this.trainIndex == 8){
						for(int i = 0 ; i < 8; ++i){
							this.signalPeaks[i] = trainPeaks[i];
							this.noisePeaks[i]=0;
						}

						this.signalLevel = this.mean(trainPeaks,8);
						this.noiseLevel=0;

						this.rrAverage = MS1000;
						this.searchLimit = 495;
						this.threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);

						this.trainIndex=0;
						this.windowPeak = 0;
						this.windowCount = 0;
					}
				}
				if(beat>this.windowPeak) this.windowPeak = beat;
			}
		}else{

			/*****************************************
			 * Detect Peak of QRS
			 *****************************************/
			++this.sampleIndex;
			if(beat>0){
				// A result of 0 means the slope pattern fits; other candidates leave every level
				// untouched.
				int patternOK = checkPattern(slopeWindow,slopeIndex);  

				if(patternOK==0){
					// peakState is 0 or 3 from detectPeak, so refractoryEnd is 24 or 27.
					this.refractoryEnd = this.peakState + 24;

					//try to filiter out the maxIdx as noisy peak
					if(this.maxValue < prevMaxValue/2 && this.sampleIndex - this.refractoryEnd < MS360){
						this.shiftArray(noisePeaks);
						noisePeaks[0] = beat;
						noiseLevel = this.mean(noisePeaks,8);
						threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);
					}else if(beat>threshold){
						this.shiftArray(signalPeaks);
						signalPeaks[0] = beat;
						signalLevel = this.mean(signalPeaks,8);
						threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);

						this.shiftArray(rrIntervals);
						rrIntervals[0] = this.sampleIndex - this.refractoryEnd;
						rrAverage = this.mean(rrIntervals,8);
						searchLimit = rrAverage + (rrAverage>>1) + 24;

						this.sampleIndex = this.refractoryEnd;

						this.pendingMax = 0;
						this.prevMaxValue = this.maxValue;
						this.maxValue = 0;
						// The caller treats outBeat as the sample offset back to the R wave; the
						// mains filter delay is added at the end.
						outBeat = this.refractoryEnd + 87;

						// Clearing the one-second window counters postpones the eight-second
						// retraining.
						this.trainIndex = 0;
						this.windowPeak = 0;
						this.windowCount = 0;

					}
					
					else if(sampleIndex <= searchLimit || this.pendingMax <= (threshold>>1)){
						this.shiftArray(noisePeaks);
						noisePeaks[0] = beat;
						noiseLevel = this.mean(noisePeaks,8);
						threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);

            if(beat>this.pendingMax && this.sampleIndex - 24 >= MS360){
							//update the pendingMax 
							this.pendingMax = beat;
							this.maxPeakPos = this.sampleIndex - this.refractoryEnd;
						}
					}

					/*****************************************
					 * The condition of beat detected
					 *****************************************/
					if(sampleIndex > searchLimit && this.pendingMax > (threshold>>1)){
					this.shiftArray(signalPeaks);
					signalPeaks[0] = this.pendingMax;
					this.signalLevel = this.mean(signalPeaks,8);
					this.threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);

					this.shiftArray(rrIntervals);
					rrIntervals[0] = this.maxPeakPos;
					this.rrAverage = this.mean(rrIntervals,8);
					searchLimit = rrAverage + (rrAverage>>1) + 24;

					// sampleIndex restarts as the samples elapsed since that earlier candidate.
					this.refractoryEnd = this.sampleIndex - this.maxPeakPos;
					this.sampleIndex = this.refractoryEnd;

					outBeat = this.refractoryEnd + 87;

					this.pendingMax = 0;
					this.prevMaxValue = this.maxValue;
					this.maxValue = 0;

					this.trainIndex = 0;
					this.windowPeak = 0;
					this.windowCount = 0;
					}
				}
			}

			// Once training is done, signal and noise levels are reset to the training values
			// only after eight seconds pass without a detected beat.
			++this.windowCount;
			if(this.windowCount==MS1000){
				this.windowCount = 0;
				this.trainPeaks[this.trainIndex] = this.windowPeak;
				this.windowPeak = 0;
				++this.trainIndex;
				if(this.trainIndex == 8){
					for(int i = 0 ; i < 8; ++i){
						this.signalPeaks[i] = trainPeaks[i];
						this.noisePeaks[i]=0;
					}
			this.signalLevel = this.mean(trainPeaks,8);
			this.noiseLevel=0;

			this.rrAverage = MS1000;
			this.searchLimit = 495;
			this.threshold = this.computeThreshold(this.signalLevel,this.noiseLevel);

			this.trainIndex=0;
			this.windowPeak = 0;
			this.windowCount = 0;
				}
			}
			if(beat>this.windowPeak) this.windowPeak = beat;
		}
    
    if (outBeat>0)
    {
      // Adds the mean-value filter's delay of 2 or 3 samples so the offset refers to the raw
      // input.
      outBeat += mainsFreqFilter.getDelay();
    }
     return outBeat;
	}

	
  /******************************** Inner Class **************************************/
	class LowPassFilter{ 
		long currVal = 0;   //y1[n-1]
		long lastVal = 0;   //y1[n-2]

		int []buff = new int[16];
		int pos = 0;


		/**
     * @deprecated see {@linkplain #doFilter(int)}
     */
		@Deprecated
		public int doFilterLegacy(int value) {
			return doFilter(value);
		}
		/**
		 * Integer filter y[n] = 2y[n-1] - y[n-2] + x[n] - 2x[n-8] + x[n-16], scaled down by 64.
		 * Its transfer function (1 - z^-8)^2/(1 - z^-1)^2 has DC gain 64, so a constant input
		 * settles to itself. Before being overwritten, buff[pos] holds x[n-16] and the slot eight
		 * back holds x[n-8].
		 */
		public int doFilter(int value){
			int prePos = pos - 8;
			if(prePos < 0) prePos += 16;

			long x1 = buff[prePos] * 2;
			long x2 = buff[pos];
			long y1 = currVal * 2;
			long y2 = lastVal;

			lastVal = currVal;
			currVal = y1 - y2 + value - x1 + x2;
			int rv = (int)(currVal/64);

			buff[pos] = value;
			++pos;
			if(pos == 16) pos = 0;
 
			return rv;
		}
		
		/**
     * @deprecated see {@linkplain #reset()}
     */
		@Deprecated
		public void resetLegacy() {
			reset();
		}
		/**
		 * Clears the history, then feeds one zero sample, which leaves pos at 1.
		 */
		public void reset(){
			for(pos = 0; pos < 16; ++pos){
				buff[pos] = 0;
			}

			currVal = 0;
			lastVal = 0;
			pos = 0;
			this.doFilterLegacy(0);
		}
	}

	class MovingAverageFilter{
		long sum = 0;
		int []buff = new int[24];
		int pos = 0;

		/**
		 * Running 24-sample mean: the sum adds the new value and subtracts the value it replaces,
		 * and the output is capped at 32000.
		 */
		public int movingAverage(int value){
			sum += value;
			sum -= buff[pos];
			buff[pos] = value;
			++pos;
			if(pos == 24) pos = 0;

			return ( (sum/24) > 32000 ) ? 32000 : (int)(sum/24);
		}

		/**
     * @deprecated see {@linkplain #reset()}
     */
		@Deprecated
		public void resetLegacy() {
			reset();
		}
		public void reset(){
			//initial the buff
			for(pos = 0 ; pos < 24; ++pos){
				buff[pos] = 0;
			}
			sum = 0;
			pos = 0;
			movingAverage(0);
		}
	}

	class DifferenceFilter{
		int []buff = new int[3];
		int pos = 0;
		/**
		 * Returns x[n] - x[n-3]; before being overwritten, pos holds the value from three calls
		 * earlier.
		 */
		public int difference(int value){
			int rv = value - buff[pos];
			buff[pos] = value;
			++pos;
			if(pos == 3) pos = 0;

			return rv;
		}

		/**
     * @deprecated see {@linkplain #reset()}
     */
		@Deprecated
		public void resetLegacy() {
			reset();
		}
		public void reset(){
			for(pos = 0 ; pos < 3; ++pos){
				buff[pos] = 0;
			}
			pos = 0;
		}
	}


	class BaselineRemover{
		long sumDelta = 0;
		int []buff = new int[38];
		int pos = 0;
		/**
     * @deprecated see {@linkplain #getPreHalfValue(int)}
     */
	  @Deprecated
	  public int getPreHalfValueLegacy(int value) {
      return getPreHalfValue(value);
    }
		/**
		 * sumDelta is the sum of the last 38 inputs. The input from 19 samples back minus that
		 * mean is returned, removing baseline wander at a 19-sample delay.
		 */
		public int getPreHalfValue(int value){
			sumDelta += (value - buff[pos]);
			int prePos = pos - 19;
			if(prePos < 0) prePos += 38;
			int rv = buff[prePos] - (int)(sumDelta/38);

			buff[pos] = value;
			++pos;
			if(pos == 38) pos = 0;

			return rv;
		}
		
		/**
     * @deprecated see {@linkplain #reset()}
     */
		@Deprecated
		public void resetLegacy() {
			reset();
		}
		public void reset(){
			for(pos = 0; pos < 38; ++pos){
				buff[pos] = 0;
			}
			pos = 0;
			sumDelta = 0;
			this.getPreHalfValueLegacy(0);
		}
	}

	class Preprocessor{
		LowPassFilter lowPass;
		BaselineRemover baseline;
		MovingAverageFilter movingAvg;
		DifferenceFilter diff;

		public Preprocessor(){
			lowPass = new LowPassFilter();
			baseline = new BaselineRemover();
			movingAvg = new MovingAverageFilter();
			diff = new DifferenceFilter();
		}
		
		/**
		 * Low-pass, baseline removal, absolute three-sample difference, then a 24-sample average
		 * give the non-negative envelope that detectPeak tracks.
		 */
		public int process(int value){
		
			int rv = lowPass.doFilter(value);
			int PreHalfValue = baseline.getPreHalfValue(rv);
			rv = Math.abs(diff.difference(PreHalfValue));

			//one layer of moving average filter
			rv = movingAvg.movingAverage(rv);
			
			return rv;
		}

		/**
     * @deprecated see {@linkplain #reset()}
     */
		@Deprecated
		public void resetLegacy() {
			reset();
		}
		/**
		 * Each stage is reset, then one zero sample runs through the whole chain.
		 */
		public void reset(){
			lowPass.reset();
			baseline.reset();
			movingAvg.reset(); 
			diff.resetLegacy();

			this.process(0);	
		}
	}

}
