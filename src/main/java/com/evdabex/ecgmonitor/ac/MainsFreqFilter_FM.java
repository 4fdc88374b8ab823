/*
 * Second-order IIR notch filter that removes mains hum, one sample in and one out. The
 * coefficients and the two-sample input and output history are set up on the first sample after
 * construction, init or reset. A mains frequency changed later therefore only takes effect after
 * one of those calls.
 */
package com.evdabex.ecgmonitor.ac;

import com.evdabex.ecgmonitor.common.IEcgFilter;

public class MainsFreqFilter_FM implements IEcgFilter {

  /*
  b0.bs:2: <remarks>Numerator</remarks>
  b1.bs:3: <remarks>Numerator</remarks>
  b2.bs:4: <remarks>Numerator</remarks>

  a0.bs:1: <remarks>Denominator</remarks>
  a1.bs:2: <remarks>Denominator</remarks>
  a2.bs:3: <remarks>Denominator</remarks>
   */
  private double b0;
  private double b1;
  private double b2;

  private double a0;
  private double a1;
  private double a2;

  private int mainsFrequency;

  private double lastValue2;
  private double currValue2;
  private double lastEcgValue;
  private double currEcgValue;

  private boolean bInitState;

  /*** START:<<< *********************** interface implementation ***************************/
  /**
   * {@inheritDoc} from IEcgFilter
   */
  public double doProcessSampleEnhanced(double xn) {
    double yn;
    if (bInitState) {
      lastValue2 = 0.0;
      currValue2 = 0.0;
      lastEcgValue = 0.0;
      currEcgValue = 0.0;

      b0 = 1.0;
      // Zeros on the unit circle at the mains frequency, with the sample rate taken as 300 Hz: 60
      // Hz gives b1 = -2cos(0.4π) ≈ -0.618.
      b1 = -2 * Math.cos ( 2 * Math.PI * mainsFrequency / 300.0);
      b2 = 1.0;

      a0 = 1.0;
      // Poles at the same angle with radius 0.97 (1.94 = 2·0.97, 0.9409 = 0.97²), which narrows
      // the notch and keeps the poles inside the unit circle.
      a1 = -1.94* Math.cos ( 2* Math.PI * mainsFrequency / 300.0);
      a2 = 0.9409;

      bInitState = false;
    }

    yn = (b0 * xn + b1 * currEcgValue + b2 * lastEcgValue - a1 * currValue2 - a2 * lastValue2) / a0;

    // History shifts only after yn is computed, because the equation needs the previous values.
    lastEcgValue = currEcgValue;
    currEcgValue = xn;
    lastValue2 = currValue2;
    currValue2 = yn;

    return yn;
  }

  /**
   * {@inheritDoc} from IEcgFilter
   */
  public void doInitEnhancedFilter() {
    bInitState = true;
  }

  /**
   * {@inheritDoc} from IEcgFilter
   */
  public void doResetEnhancedFilter() {
    bInitState = true;
  }

  /**
   * {@inheritDoc} from IEcgFilter
   */
  public int getDelay() {
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  public void setMainsFrequency(int mains_freq) {
    this.mainsFrequency = mains_freq;
  }
  /*** END  :<<< *********************** interface implementation ***************************/

  public MainsFreqFilter_FM() {
    this.bInitState = true;
    setMainsFrequency(60);
  }

}
