/*
 * Moving average over the last 5 or 6 samples, which cancels a mains component whose period spans
 * the window. It also keeps a slowly updated mean absolute deviation of the window.
 */
package com.gc.app.hc.device.ecg.ac;

import com.gc.app.hc.device.ecg.common.IEcgFilter;

public class MainsFreqFilter_MeanValue implements IEcgFilter	{

	private	int length;
	private	boolean bInitState = true;
	private	double[]	ecgValues;
	private	float meanDeviation = 0.0f;
	private int nextIndex = 0;
	
	public MainsFreqFilter_MeanValue(){
		this.ecgValues = new double[6];
		this.setMainsFrequency(60);
	}

	@Override
	public	double	doProcessSampleEnhanced(double ecgValue){
		double	result;
		
		if(this.bInitState){
			this.nextIndex = 0;	
			// The first sample after init fills the window and is returned unchanged, so the
			// output does not ramp up from zero.
			for (int i = 0; i < this.length; i++)
				this.ecgValues[i] = ecgValue;
			this.bInitState = false;
			return	ecgValue;
		}
	    
		this.ecgValues[this.nextIndex] = ecgValue;
		
		double ecgMeanValue = 0;
		for (int i = 0; i < this.length; i++)
			ecgMeanValue += this.ecgValues[i];
		result = ecgMeanValue / (double)this.length;
		
		double deviation = 0;
		for (int i = 0; i < this.length; i++){
			double one = this.ecgValues[i];
			double oneDeviation = 0;
			if (one > result)
				oneDeviation = one - result;
			 else
				oneDeviation = result - one;
			deviation += oneDeviation;
		}
		deviation = deviation / (double)this.length;
		// Exponential average with weight 0.01: a window deviation of 10 moves a meanDeviation of
		// 0 to 0.1.
		this.meanDeviation += 0.01*(deviation - this.meanDeviation);
		
		this.nextIndex ++;
		if (this.nextIndex >= this.length){
			this.nextIndex = 0;
		}
		
		return	result;
	}

	@Override
	public void doInitEnhancedFilter(){
		this.bInitState = true;
	}

	@Override
	public void doResetEnhancedFilter(){
		// Unlike init, this leaves bInitState alone, so later outputs ramp up from a zero-filled
		// window.
		this.nextIndex = 0;
		for (int i = 0; i < this.length; i++)
			this.ecgValues[i] = 0.0;
		this.meanDeviation = 0.0f;
	}

	@Override
	public int getDelay() {
		return (this.length / 2);
	}
	
	@Deprecated
	public	float legacyMeanDeviation(){
		return this.getMeanDeviation();
	}
	
	public	float getMeanDeviation(){
		return this.meanDeviation;
	}

	@Override
	public void setMainsFrequency(int mains_freq){
		// The array always has 6 slots. At 300 samples per second, 6 samples span one 50 Hz cycle
		// and 5 span one 60 Hz cycle.
		if(mains_freq == 50)
			this.length = 6;
		else
			this.length = 5;
	}
}
