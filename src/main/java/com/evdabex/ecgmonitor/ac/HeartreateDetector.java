/*
 * Turns a stream of raw ECG samples into a heart rate in beats per minute. Each detectQRS call
 * rescales one sample and passes it to QRSDetector, then turns the returned look-back offset into
 * an absolute R-wave index. Successive R indices give RR intervals, which are screened against
 * range and consistency limits; the accepted ones are averaged into heart_rate. A BeatDetector
 * proxy, built when the constructor's algorithms argument is not 1, can run alongside: when the
 * algorithms field is 0 its result is returned directly, otherwise both results are logged and the
 * proxy's is returned. totalCnt is the shared sample clock and advances once per call, so samples
 * must be fed in order.
 */
package com.evdabex.ecgmonitor.ac;

import android.util.Log;

import com.evdabex.ecgmonitor.BeatDetector;

public class HeartreateDetector {
  private static final String TAG = "HeartreateDetector";
  
  private BeatDetector proxy = null;
  
  private int algorithms = 0;
  
  private int totalCnt;
  private int lastIndex_R;
  private int index_R;
  private int sampleCnt_R;
  private double hr;
  private double last_hr;
  private double heart_rate;

  private int count_R;
  private int pos;
  private int sampleCnt_sconds;
  private int gain;
  private int ecgDeviation;

  /**
   * Length of the ring of recent RR intervals whose central values give the mean used for
   * screening.
   */
  private static int Constants_A = 10;

  private int[] sampleCnt_R_array10;

  /**
   * Look-back window of 1500 samples within which accepted RR intervals are averaged into
   * heart_rate.
   */
  private static int Constants_B = (30 * 50);
  /**
   * Size of the accepted-beat rings and of the scratch array temp that avg sorts into.
   */
  private static int Constants_C = 32;

  private int[] valid_sampleCnt_R_array;
  private int[] valid_index_R_array;
  private int valid_index_R;
  private int valid_hrCnt;

  /**
   * Largest difference in bpm allowed between a new rate and both the previous rate and the recent
   * mean rate.
   */
  private static int Constants_D = 10;
  private int[] temp;
  private QRSDetector qrsDetector;
  /**
   * The proxy is skipped only when algorithms is 1; init() at the end starts the sample clock at
   * zero.
   */
  public HeartreateDetector(int gain, int ecgDeviation, int sampleCnt_sconds, int algorithms){
    if (algorithms != 1) {
      this.proxy = new BeatDetector(gain, ecgDeviation, sampleCnt_sconds);
    }
    totalCnt = 0;
    temp = new int[Constants_C];
    qrsDetector = new QRSDetector();

    sampleCnt_R_array10 = new int[Constants_A];


    valid_sampleCnt_R_array = new int[Constants_C];
    valid_index_R_array = new int[Constants_C];
    valid_hrCnt = 0;

    this.sampleCnt_sconds = sampleCnt_sconds;
    this.gain = gain;
    this.ecgDeviation = ecgDeviation;
    init();
  }


  /**
   * @deprecated see {@linkplain #getHeartRate()}
   */
  @Deprecated
  public double getHeartRateLegacy() {
    return getHeartRate();
  }
  /**
   * Returns the last screened and averaged rate, or the proxy's rate when a proxy exists; the
   * comparison is logged only when the algorithms field is 2.
   */
  public double getHeartRate() {
    double hr = heart_rate;
    if(proxy != null) {
      hr = proxy.getHeartRate();

      if (algorithms == 2) {
        if (hr != this.heart_rate) {
          Log.e(TAG, "getHeartRate(): " + hr + " <> " + this.heart_rate);
        } else {
          Log.w(TAG, "getHeartRate(): " + hr + " == " + this.heart_rate);
        }
      }
    }

    return hr;
  }

  /**
   * Sorts the first count values in descending order, then averages the middle
   * candidate_Containing of them, trimming extremes on both sides. Example: {300,310,290,305} with
   * count 4 and candidate 2 sorts to {310,305,300,290}; start is 1, giving (305+300)/2 = 302.5.
   * count must fit temp's 32 slots, and a count of 0 yields NaN.
   */
  double avg(final int[] values, final int count, final int candidate_Containing){
    for(int i = 0; i < count; ++i){
      temp[i] = values[i]; 
    }

    //insert sort, descending
    int target = 0;
    for(int i = 0; i < count; ++i){
      target = temp[i];
      int j = 0;
      // Finds the first slot not larger than target; the j < i bound stops at the end of the
      // sorted prefix.
      while(target < temp[j] && j < i){
        ++j;
      }
      // move
      for(int k = i - 1; k >= j; -- k){
        temp[k+1] = temp[k];
      }
      temp[j] = target;
    }

    int containing_count = (candidate_Containing > count) ? count : candidate_Containing;

    // Centres the kept window; with an odd surplus it sits one slot toward the larger values, e.g.
    // count 5 and 2 kept gives start 1.
    int start = (count - containing_count) >> 1;
    double rv = 0;
    for(int i = 0 ; i < containing_count; ++i){
      rv += temp[start + i];
    }
    
    
    return rv/containing_count;
  }

  /**
   * @deprecated see {@linkplain #setMainsFrequency(int)}
   */
  @Deprecated
  public void setMainsFrequencyLegacy(int mains_freq) {
  }

  public void setMainsFrequency(int mains_freq) {
    if(proxy != null) {
      proxy.setMainsFrequency(mains_freq);
    }

    qrsDetector.setMainsFrequency(mains_freq);
  }

  public void init(){
    if(proxy != null) {
      proxy.init();
    }

    init(0);
  }

  /**
   * Restarting with a non-zero totalCnt keeps the last R and last valid R indices, so intervals
   * and timeouts carry on; rate and interval history are cleared either way.
   */
  public void init(int totalCnt){
     //initialize
     this.totalCnt = totalCnt;


     //////////////QRSDetector algorithm////////////
     if(this.totalCnt == 0){
       lastIndex_R = 0;
       valid_index_R = 0;
     }
     heart_rate = 0;
     sampleCnt_R = 0;
     count_R = 0;
     pos = 0;
     valid_hrCnt = 0;

     qrsDetector.reset();
  }

  /**
   * @deprecated see {@linkplain #detectQRS(int)}
   */
  @Deprecated
  public int detectQrsLegacy(int ecgValue){
    return detectQRS(ecgValue);
  }

  public int detectQRS(int ecgValue){
    int rv = 0;
    if (proxy != null) {
      rv = proxy.detectQRS(ecgValue);

      if (rv > 0) {
        Log.i(TAG, "detectQRS(): " + ecgValue + " >> " + rv + " (acme)");
      }

      if (algorithms == 0) {
        return rv;
      }
    }
    // Removes the offset and scales by 200/gain in integer arithmetic, truncating toward zero.
    int adjustedValue = (ecgValue - this.ecgDeviation) * 200 / this.gain;    //adjust to normal value

    //initialize
    if(this.totalCnt == 0) this.qrsDetector.reset();
    // A non-zero result is how many samples before the current one the R wave lay.
    int peak_index = qrsDetector.detectBeat(adjustedValue);

    if(peak_index != 0){
      //QRS detected
      index_R = this.totalCnt - peak_index;

      // After a full reset the first R only seeds lastIndex_R, since an interval needs two beats.
      if(lastIndex_R != 0){
        sampleCnt_R = index_R - lastIndex_R;
        // Example: with 300 samples per second, an interval of 250 samples gives 60*300/250 = 72
        // bpm.
        hr = (60 * sampleCnt_sconds) / (double)sampleCnt_R;

        // Cache the sampleCnt_R data, this is used to check the if it is out of range
        //
        count_R = (count_R + 1);
        sampleCnt_R_array10[pos++] = sampleCnt_R;
        if(pos >= Constants_A){
          pos = 0;
        }
        // count_R is clamped to the ring length, so this averages the two central values of up to
        // ten recent intervals.
        double mean_sampleCnt = avg(sampleCnt_R_array10, Math.min(count_R, Constants_A), 2);

        /////////////////////////////////////////////////////////
        double HR_Constraint_Lower = 29.5;
        double HR_Constraint_Upper = 300.5;
        // Intervals outside about 30 to 300 bpm are dropped without updating last_hr.
        if( (hr <= HR_Constraint_Upper) && (hr >= HR_Constraint_Lower) ) {
          double mean_hr = (60 * sampleCnt_sconds) / mean_sampleCnt;
          // last_hr starts at 0, so the first in-range rate after construction fails the first
          // check; it still becomes last_hr, so a similar next rate can pass.
          if ( ( Math.abs(hr-this.last_hr) < Constants_D) && (Math.abs(hr - mean_hr) < Constants_D)) {
            valid_index_R = index_R;
            // valid_hrCnt keeps counting, and % 32 picks the ring slot for this accepted beat.
            valid_index_R_array[valid_hrCnt % Constants_C] = valid_index_R;
            valid_sampleCnt_R_array[valid_hrCnt % Constants_C] = sampleCnt_R;
            valid_hrCnt++;

            double valid_mean = sampleCnt_R;
            int mean_var_cnt = 1;
            // Walks back from the previous accepted beat while its R index lies within 1500
            // samples of the current one, stopping at the first older beat.
            for(int idx_Mean = valid_hrCnt - 2; idx_Mean >= 0; --idx_Mean ){
              int v1 = valid_index_R_array[idx_Mean % Constants_C];
              int v2 = index_R - Constants_B;
              if(v1 >= v2){
                valid_mean += valid_sampleCnt_R_array[idx_Mean % Constants_C];
                mean_var_cnt++;
              } else {
                break;
              }
            }
            //update the heart_rate
            heart_rate = (60 * sampleCnt_sconds) / (valid_mean / mean_var_cnt);
          }

          //cache current hr for compare
          this.last_hr = hr;
        }

      }

      lastIndex_R = index_R;
    }


    //QRS pause, the timeout has been 5s, then set hr to zero
    if( (this.totalCnt - this.lastIndex_R) > (sampleCnt_sconds*5)){
      // -1 is returned only on the sample where a still non-zero rate is cleared, so the caller
      // sees the loss once.
      if(peak_index == 0 && heart_rate > 0.05){
        peak_index = -1;
      }
      heart_rate = 0;
    }

    // Same rule after eight seconds without an accepted beat, so R waves that keep failing the
    // screening also zero the rate.
    if((this.totalCnt - this.valid_index_R) > (sampleCnt_sconds*8)){
      if(peak_index == 0 && heart_rate > 0.05){
        peak_index = -1;
      }
      heart_rate = 0;
    }


    // Advanced after all index math, so index_R above was measured against this sample's count.
    this.totalCnt++;


    if (proxy != null) {
      if (rv != peak_index) {
        Log.e(TAG, "detectQRS(): " + ecgValue + " >> " + rv + " <> " + peak_index);
      } else {
        Log.w(TAG, "detectQRS(): " + ecgValue + " >> " + rv + " == " + peak_index);
      }

      peak_index = rv;
    }

    return peak_index;
  }
}
