/*
 * Removes mains hum by averaging the last length samples, where length spans one mains period at
 * 300 samples per second: 6 samples for 50 Hz and 5 for any other value. It also keeps a slowly
 * smoothed mean absolute deviation of that window, read through getMeanDeviation. The first sample
 * after construction or init fills the whole window and passes through unchanged.
 */
package com.evdabex.ecgmonitor.ac;

import com.evdabex.ecgmonitor.common.IEcgFilter;

public class MainsFreqFilter_MeanValue implements IEcgFilter {

  private int length;

  /**
   * Sized for the longer 50 Hz window; setMainsFrequency never sets length above 6.
   */
  private double[] ecgValues = new double[6];
  private int nextIndex = 0;

  private float meanDeviation = 0;

  private boolean bInitState = true;

  /*** START:<<< *********************** interface implementation ***************************/
  /**
   * {@inheritDoc} from IEcgFilter
   */
  public double doProcessSampleEnhanced(double xn) {
    double yn;

    if (bInitState) {
      nextIndex = 0;
      for (int i=0; i<length; ++i) {
        ecgValues[i] = xn;
      }
      bInitState = false;
      return(xn);
    }

    // nextIndex points at the oldest sample, which this overwrites.
    ecgValues[nextIndex] = xn;

    double sum = 0.0;
    for (int i=0; i<length; ++i) {
      sum += ecgValues[i];
    }
    yn = sum / length;

    //mean absolute deviation
    double sumDeviation = 0.0;
    for (int i=0; i<length; ++i) {
      double val = ecgValues[i];
      double deviation;
      if (val > yn) {
        deviation = val - yn;
      } else {
        deviation = yn - val;
      }
      sumDeviation += deviation;
    }

    // Exponential smoothing with weight 0.01, so the value follows the window's spread over
    // roughly a hundred samples.
    meanDeviation += 0.01 * (sumDeviation / length - meanDeviation);

    ++nextIndex;
    if (nextIndex >= length) {
      nextIndex = 0;
    }


    return(yn);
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
    // Unlike init, reset zeroes the window and leaves bInitState as it is, so averaging resumes
    // over zeros instead of refilling from the next sample.
    nextIndex = 0;
    for (int i=0; i<length; ++i) {
      ecgValues[i] = 0.0;
    }
    meanDeviation = 0;
  }

  /**
   * {@inheritDoc} from IEcgFilter
   */
  public int getDelay() {
    // Half the window, 3 samples at 50 Hz and 2 otherwise; QRSDetector adds this to each beat
    // offset.
    return length / 2;
  }

  /**
   * @deprecated see {@linkplain #getMeanDeviation()}
   */
  @Deprecated
  public float meanDeviationCompat() {
    return getMeanDeviation();
  }

  public float getMeanDeviation() {
    return meanDeviation;
  }

  /**
   * {@inheritDoc}
   */
  public void setMainsFrequency(int mains_freq) {
    if (mains_freq==50) {
      this.length = 6;
    } else {
      this.length = 5;
    }

  }
  /*** END  :<<< *********************** interface implementation ***************************/


  public MainsFreqFilter_MeanValue() {
    setMainsFrequency(60);
  }

}
