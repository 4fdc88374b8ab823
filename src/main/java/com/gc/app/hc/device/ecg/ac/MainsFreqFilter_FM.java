/*
 * Second-order notch filter that suppresses the mains frequency one sample at a time, keeping the
 * last two inputs and outputs as state. Coefficients are computed on the first sample after
 * construction, init or reset.
 */
package com.gc.app.hc.device.ecg.ac;

import com.gc.app.hc.device.ecg.common.IEcgFilter;

public class MainsFreqFilter_FM implements IEcgFilter	{

	private	boolean bInitState = true;

	private	double	currEcgValue;
	private	double	lastEcgValue;

	private	double	currValue2;
	private	double	lastValue2;

	private	int		mainsFrequency;
	private	double	inputCoeff0, inputCoeff1, inputCoeff2;
	private	double	normalizer;
	private	double	feedbackCoeff1, feedbackCoeff2;
	
	public MainsFreqFilter_FM(){
		this.setMainsFrequency(60);
	}

	@Override
	public	double	doProcessSampleEnhanced(double ecgValue){
		double	result;
		
		if(bInitState){
	        lastValue2 = 0;
	        currValue2 = 0;
	        lastEcgValue = 0;
	        currEcgValue = 0;

	        inputCoeff0 = 1.00;
	        // The zeros sit on the unit circle at mainsFrequency measured against 300 samples per
	        // second. For 60 Hz, cos(0.4π) ≈ 0.309 gives -0.618; for 50 Hz, cos(π/3) gives -1.0.
	        inputCoeff1 = -2.00*Math.cos(((double)this.mainsFrequency)*2.0*Math.PI/300.0);
	        inputCoeff2 = 1.00;
	        normalizer = (double) (1.0);

	        feedbackCoeff1 = -1.94*Math.cos(((double)this.mainsFrequency)*2.0*Math.PI/300.0);
	        // 0.9409 is 0.97 squared and 1.94 is twice 0.97, so the poles lie at radius 0.97 at
	        // the same angle as the zeros.
	        feedbackCoeff2 = 0.9409;

	        this.bInitState = false;
		}
	    
		result = (1.0/normalizer)*(inputCoeff0*ecgValue+inputCoeff1*(currEcgValue)+inputCoeff2*(lastEcgValue)-feedbackCoeff1*(currValue2)-feedbackCoeff2*(lastValue2));
		
        lastEcgValue = currEcgValue;
        currEcgValue = ecgValue;

        lastValue2 = currValue2;
        currValue2 = result;
        
		return	result;
	}

	@Override
	public void doInitEnhancedFilter(){
		this.bInitState = true;
	}

	@Override
	public void doResetEnhancedFilter(){
		this.bInitState = true;
	}

	@Override
	public int getDelay() {
		return 1;
	}

	@Override
	public void setMainsFrequency(int mains_freq){
		// The new frequency only takes effect on the next sample after doInitEnhancedFilter or
		// doResetEnhancedFilter.
		this.mainsFrequency = mains_freq;
	}
}
