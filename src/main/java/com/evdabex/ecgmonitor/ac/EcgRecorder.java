/*
 * Turns a stream of ECG samples into a filtered, beat-annotated recording file. Samples arrive
 * through onCurECGValue into ecgValues, which also serves as the lock. mOnAcqEcgDataHandler then
 * drains them on mHandler's thread in batches, where it watches for mains noise, applies the
 * baseline and mains filters, writes to mEcgFile, detects QRS beats and draws to the real-time
 * view. Acquisition on/off events post mAcqStateOn, which resets every filter and the file, and
 * mAcqStateOff, which saves or truncates. A recording also ends when recording_duration is
 * reached. saveEcgFile then flushes the file on a background task, merges re-detected beats into
 * the stored positions, and hands the file to the listener's database save.
 */
package com.evdabex.ecgmonitor.ac;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.evdabex.ecgmonitor.common.IEcgFilter;
import com.evdabex.ecgmonitor.common.OnEcgAcquisitionListener;
import com.evdabex.ecgmonitor.common.OnEcgRecordingListener;
import com.evdabex.ecgmonitor.common.OnWinFocusChangeListener;
import com.gc.app.jsk.ui.view.EcgRealTimeView;

import java.lang.reflect.Method;

/**
 * Implements both the acquisition and window-focus callbacks; focus changes are only forwarded, to
 * winFocusChangeListener when one is set.
 */
@SuppressLint("NewApi")
public class EcgRecorder implements OnEcgAcquisitionListener, OnWinFocusChangeListener {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String LUT = "EcgRecorder";

    /**
     * Gates onAudioData forwarding and is what isDebugAudio reports to the acquisition side.
     */
    private boolean debug;
    /**
     * Passed to every EcgFile this recorder creates, including the replacement made after each
     * successful save.
     */
    private PackageInfo mPackageinfo;

    private OnEcgRecordingListener mEcgRecordingListener;

    /**
     * mHandler is bound to the constructing thread's Looper, and every processing runnable runs
     * there; outHandler only carries debug audio data.
     */
    private Handler mHandler,outHandler;

    /**
     * The file currently being written; saveEcgFile swaps in a new instance once the old one has
     * been saved.
     */
    private EcgFile mEcgFile;
    private int mMinSampleNumLimit = 600; // minimum number of samples that must be acquired the first time we start
    // reading in data.
    private volatile boolean mAcqTaskQueued = false;
    /**
     * Last reported strength; only a change posts signalStrengthHandler.
     */
    private int mSignalStrength;

    private HeartreateDetector heartrateDetector = new HeartreateDetector(2000, 0, 300, 0);
    private Baselinefilter mBaselinefilter = new Baselinefilter();
    /**
     * Mains filter applied to each clean sample when bMainsfilter is set.
     */
    private MainsFreqFilter_FM mEcgSampleHandler1 = new MainsFreqFilter_FM();
    /**
     * Used for its mean deviation, which drives mains-noise detection, and for its delay, which
     * offsets QRS positions.
     */
    private MainsFreqFilter_MeanValue mEcgSampleHandler2 = new MainsFreqFilter_MeanValue();
    /**
     * Stays null until setIsEnhancedFilter loads it by reflection.
     */
    private IEcgFilter mFilterEnhanced = null;
    private EcgAudioThread mEcgAudioThread;
    /**
     * Reflective handle to the enhanced filter's "_detectedQRS_" method, called with each beat
     * position.
     */
    private Method mHRMethod = null;

    /**
     * Minimum file length, in blocks of 300 samples, that mAcqStateOff needs before saving; the
     * default 10 means 3000 samples.
     */
    private int elapsedtime = 10;
    /**
     * Automatic stop length in blocks of 300 samples; 0 disables the automatic stop.
     */
    private int recording_duration = 0;
    /**
     * ecgValues is the producer buffer and the lock, and ecgValues2 is the handler's working copy,
     * filtered in place. Samples that arrive while 1500 are already waiting are dropped.
     */
    private short[] ecgValues = new short[1500], ecgValues2 = new short[1500];
    /**
     * unProcessedSamplesCnt counts clean samples since acquisition on or since noise recovery.
     * nearSampleDataCnt counts quiet samples during a noise episode.
     */
    private int curEcgValueIndex = 0, ecgValue2Length = 0, unProcessedSamplesCnt = 0, nearSampleDataCnt = 0;
    /**
     * Enhanced filter delay in samples. It is refreshed at acquisition on and at noise recovery,
     * and added to the start-up limit when the enhanced filter is enabled.
     */
    private int mEnhancedFilterDelayCnt;

    /**
     * Pushed to the filters, detector, file and view only at acquisition on and noise recovery; it
     * is read directly when building save flags.
     */
    private int mains_freq = 60;
    private int mAcqState = 0; // 1 - on, 0 - off
    /**
     * Batches are processed only while this is true; startRecording sets it, and stopRecording or
     * a stop from the audio side clears it.
     */
    private boolean bRecording = false;
    private boolean bEcgMainsNoise = false;
    private boolean bMainsfilter = false;
    private boolean bBaselinefilter = true;
    private boolean bMuscleFilter = true;
    private boolean bEnhancedFilter = false;
    private OnWinFocusChangeListener winFocusChangeListener;
    private EcgRealTimeView ecgRealTimeView;
    /**
     * Set when stopRecording arrives while a save is running; onPostExecute then deletes the file
     * instead.
     */
    private boolean bDiscardFile;
    /**
     * True from onPreExecute until onPostExecute of the save task.
     */
    private boolean bDuringSaveFile;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * Looper.
     */
    public EcgRecorder(OnEcgRecordingListener l, Handler h, PackageInfo packageinfo) {
        mPackageinfo = packageinfo;
        mEcgRecordingListener = l;
        outHandler = h;
        mHandler = new Handler();
        mEcgFile = new EcgFile(mPackageinfo);
    }

    private static long thirtyMinutesMillis = 1000 * 60 * 30;

    /**
     * Runs on mHandler's thread. It takes the waiting samples and processes each one in order:
     * noise check, filters, file write, progress, QRS detection and enhanced filter. It then draws
     * the batch.
     */
    private final Runnable mOnAcqEcgDataHandler = new Runnable() {

        @Override
        public void run() {
            int i = 0;

            // Cleared before the swap so samples arriving during processing can post the next run.
            mAcqTaskQueued = false;

            // Copies under the lock so the producer can keep filling ecgValues while this batch is
            // processed from ecgValues2.
            synchronized (ecgValues) {
                if (curEcgValueIndex > 0) {
                    System.arraycopy(ecgValues, 0, ecgValues2, 0, curEcgValueIndex);
                    ecgValue2Length = curEcgValueIndex;
                    curEcgValueIndex = 0;
                }
            }
            if (bRecording) {
                int startIndex = 0;
                for (i = 0; i < ecgValue2Length; i++) {
                    // Acquisition can be switched off mid-batch from another callback; the
                    // remaining samples and the drawing are then skipped.
                    if (mAcqState == 0)
                        return;
                    // The return value is only logged. The call matters because it updates the
                    // mean deviation checked next.
                    double v = mEcgSampleHandler2.doProcessSampleEnhanced(ecgValues2[i]);
                    Log.i(LUT, "mOnAcqEcgDataHandler(): ecgValue2Length="+ecgValue2Length+", "+v+","+
                            mEcgSampleHandler2.getMeanDeviation()+","+bEcgMainsNoise+", "+unProcessedSamplesCnt+","+nearSampleDataCnt);
                    // Noise uses hysteresis. Above 1800 it enters the noise state, below 1200 it
                    // counts toward recovery, and between the two the state is kept.
                    if (mEcgSampleHandler2.getMeanDeviation() > 1800.0f)
                    {
                        if (bEcgMainsNoise == false) {
                            // On entering noise, both counters restart, so the recording starts
                            // over after recovery.
                            unProcessedSamplesCnt = 0;
                            nearSampleDataCnt = 0;
                            bEcgMainsNoise = true;
                            if (mEcgRecordingListener != null) {
                                mEcgRecordingListener.onMainsnoise(true, true);
                            }
                        }
                    }
                    else if (mEcgSampleHandler2.getMeanDeviation() < 1200.0f)
                    {
                        if (bEcgMainsNoise == true) {
                            nearSampleDataCnt++;
                            // The count is cumulative during a noise episode, because values
                            // between 1200 and 1800 do not reset it. On the 151st quiet sample all
                            // filters and the detector are reinitialised and the file is
                            // truncated, which discards the noisy part.
                            if (nearSampleDataCnt > 150) {
                                bEcgMainsNoise = false;
                                unProcessedSamplesCnt = 0;
                                mEcgSampleHandler1.doInitEnhancedFilter();
                                mEcgSampleHandler1.setMainsFrequency(mains_freq);
                                if(mFilterEnhanced != null) {
                                    mFilterEnhanced.doInitEnhancedFilter();
                                    mFilterEnhanced.doResetEnhancedFilter();
                                    mFilterEnhanced.setMainsFrequency(mains_freq);
                                    mEnhancedFilterDelayCnt = mFilterEnhanced.getDelay();
                                }
                                heartrateDetector.init();
                                heartrateDetector.setMainsFrequency(mains_freq);
                                if (mEcgRecordingListener != null) {
                                    mEcgRecordingListener.onMainsnoise(false, true);
                                    mEcgRecordingListener.setHeartrate(0);
                                    mEcgRecordingListener.onEcgRecorderRecordingStarted(false);
                                }
                                mEcgFile.truncate();
                                // The file limit includes the enhanced delay, for example 600 +
                                // 100 = 700 when the enhanced filter is on with a delay of 100.
                                mEcgFile.setSampleNumLimit(mMinSampleNumLimit + (bEnhancedFilter ? mEnhancedFilterDelayCnt : 0));
                                mEcgFile.setMainsFrequency(mains_freq);
                                if (ecgRealTimeView != null) {
                                    ecgRealTimeView.resetEnhancedFilter();
                                    ecgRealTimeView.setMainsFrequency(mains_freq);
                                }
                                // Drawing for this batch starts at the first sample after
                                // recovery.
                                startIndex = i;
                            }
                        }
                    }
                    if (mAcqState == 0)
                        return;

                    // While noisy, samples are not filtered, counted, written or fed to the
                    // detector.
                    if (bEcgMainsNoise)
                        continue;

                    unProcessedSamplesCnt++;
                    if (bBaselinefilter) {
                        ecgValues2[i] = (short) mBaselinefilter.doBaselineFilter(ecgValues2[i]);
                    }
                    if (bMainsfilter) {
                        ecgValues2[i] = (short) mEcgSampleHandler1.doProcessSampleEnhanced(ecgValues2[i]);
                    }
                    // Effective start-up limit. For example, 600 plus an enhanced delay of 100
                    // gives 700; with the enhanced filter off it is 600.
                    int tempmMinSampleNumLimit = mMinSampleNumLimit + (bEnhancedFilter ? mEnhancedFilterDelayCnt : 0);
                    // Writing starts past mMinSampleNumLimit, not past the effective limit.
                    // Written values have the baseline and mains filters applied but not the
                    // enhanced filter, which runs later in the loop.
                    if (unProcessedSamplesCnt > mMinSampleNumLimit) {
                        mEcgFile.putEcgValue(ecgValues2[i]);

                        // Reports elapsed time every 300 samples past the effective limit. With a
                        // limit of 600 and no enhanced filter, the first report is 1, at sample
                        // 900.
                        if (((unProcessedSamplesCnt - tempmMinSampleNumLimit) % 300) == 0) {
                            int elapsedTime = ((unProcessedSamplesCnt - tempmMinSampleNumLimit) / 300);
                            if (mEcgRecordingListener != null) {
                                mEcgRecordingListener.setElapsedtime(elapsedTime);
                            }
                        }
                        // Without the enhanced filter, 150 extra samples are needed. For example,
                        // with a duration of 30 and a limit of 600, the stop comes at 600 + 150 +
                        // 9000 = 9750 clean samples, and 150 is passed on as the discard count.
                        if(recording_duration>0){
                            int nCurrentSampleCount = unProcessedSamplesCnt - tempmMinSampleNumLimit;
                            int nDuriaonMaxCount = recording_duration * 300;
                            if(!bEnhancedFilter)
                                nCurrentSampleCount -= 150;
                            if (nCurrentSampleCount == nDuriaonMaxCount) {

                                int discardSampleCount;
                                if(bEnhancedFilter)
                                    discardSampleCount = mEnhancedFilterDelayCnt;
                                else
                                    discardSampleCount = 150;
                                // The rest of this batch is dropped and nothing is drawn after
                                // finishing.
                                finishRecording(discardSampleCount);
                                return;
                            }
                        }
                        // Fires once, on the first sample past the effective limit.
                        if (unProcessedSamplesCnt == (tempmMinSampleNumLimit + 1)) {
                            if (mEcgRecordingListener != null) {
                                mEcgRecordingListener.onEcgRecorderRecordingStarted(true);
                            }
                        }
                    }
                    // Progress is a percentage of the effective limit; for example, 300 of 600
                    // gives 50.
                    if (unProcessedSamplesCnt < tempmMinSampleNumLimit) {
                        boolean bHRFound = unProcessedSamplesCnt >= 1 ? true : false;
                        int progress = unProcessedSamplesCnt * 100 / tempmMinSampleNumLimit;
                        if (mEcgRecordingListener != null) {
                            mEcgRecordingListener.setProgress(progress, bHRFound);
                        }
                    }
                    // The detector sees the baseline- and mains-filtered value, before the
                    // enhanced filter changes ecgValues2[i].
                    int qrsResult = heartrateDetector.detectQRS(ecgValues2[i]);
                    if (mAcqState == 0)
                        return;

                    // Any nonzero result updates the heart rate. Only a positive result becomes a
                    // beat position, by adding twice mEcgSampleHandler2's delay.
                    if (qrsResult != 0) {
                        if (qrsResult > 0) {
                            int qrsPos = qrsResult + mEcgSampleHandler2.getDelay() * 2;
                            if (bEnhancedFilter) {
                                doFilterEnhanced_Unkown(qrsPos);
                                // update the QRS position
                                if (ecgRealTimeView != null) {
                                    // The displayed samples are enhanced-filtered, so the position
                                    // is also shifted back by that filter's delay relative to the
                                    // current index.
                                    int pos = qrsPos - i - mFilterEnhanced.getDelay();
                                    ecgRealTimeView.setQRSPos(pos);
                                }
                            } else {
                                if (ecgRealTimeView != null) {
                                    int pos = qrsPos - i;
                                    ecgRealTimeView.setQRSPos(pos);
                                }
                            }
                            // A beat is stored in the file only when the clean-sample count
                            // exceeds the beat position by more than mMinSampleNumLimit.
                            if (unProcessedSamplesCnt - qrsPos > mMinSampleNumLimit) {
                                mEcgFile.setB(qrsPos);
                            }
                        }
                        // Rounds to the nearest integer; for example, 72.5 becomes 73.
                        int nHeartRate = (int) (0.5 + heartrateDetector.getHeartRate());
                        if (mEcgRecordingListener != null) {
                            mEcgRecordingListener.setHeartrate(nHeartRate);
                            mEcgRecordingListener.onHeartrateChanged();
                        }
                        Log.i(LUT, i + ": HR " + nHeartRate + ", " + qrsResult);
                    }
                    if (bEnhancedFilter) {
                        if (mFilterEnhanced != null) {
                            double filtered = mFilterEnhanced.doProcessSampleEnhanced(ecgValues2[i]);
                            // Clipping comes before the cast because a double-to-short cast keeps
                            // only the low 16 bits, so a value such as 40000 would turn negative.
                            if (filtered > Short.MAX_VALUE) { // always insert clipped
                                // signal
                                filtered = Short.MAX_VALUE;
                            }
                            if (filtered < Short.MIN_VALUE) {
                                filtered = Short.MIN_VALUE;
                            }
                            // Written back in place so the drawing below shows the enhanced
                            // output.
                            ecgValues2[i] = (short) filtered;
                        }
                    }
                }
                if (mAcqState != 0) // handle sample data case if batch queued
                    // before acq turned off
                {
                    if (bEcgMainsNoise == false) {
                        if (bEnhancedFilter) {
                            // With the enhanced filter, drawing waits until its delay has passed
                            // and then shows only samples past it. For example, with a delay of
                            // 100, a count of 110 and a batch of 20, startIndex becomes 10 and 10
                            // samples are drawn.
                            if (unProcessedSamplesCnt > mEnhancedFilterDelayCnt) {
                                if (unProcessedSamplesCnt - mEnhancedFilterDelayCnt < ecgValue2Length - startIndex) {
                                    startIndex = ecgValue2Length - (unProcessedSamplesCnt - mEnhancedFilterDelayCnt);
                                }
                                if (ecgRealTimeView != null) {
                                    ecgRealTimeView.drawEcgData(ecgValues2, startIndex, ecgValue2Length - startIndex);
                                }
                            }
                        } else {
                            if (ecgRealTimeView != null) {
                                ecgRealTimeView.drawEcgData(ecgValues2, startIndex, ecgValue2Length - startIndex);
                            }
                        }
                    }
                    // Reset so that a later run with no new samples does not redraw this batch.
                    ecgValue2Length = 0;
                }
            }
        }
    };

    /**
     * Saves on an AsyncTask. The background step sets option flags, flushes with the discard
     * count, re-merges beats and saves, then swaps in a fresh file and reports the row id. The
     * UI-thread steps maintain bDuringSaveFile and apply any deferred discard.
     */
    private void saveEcgFile(final int discardSampleCnt, final boolean future) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {

                // Bits 0x02, 0x10 and 0x20 are added to the fixed base for 60 Hz mains, the mains
                // filter and the baseline filter, and stored in mEcgFile.ecgMonitorOpts.
                int flags = 12;

                if (mains_freq == 60)
                    flags |= 2;
                if (bMainsfilter)
                    flags |= 0x10;
                if (bBaselinefilter)
                    flags |= 0x20;

                mEcgFile.ecgMonitorOpts.flags = (byte) flags;

                mEcgFile.flushFile(discardSampleCnt);
                // Must follow flushFile, because reProcessSamples reads the samples back from the
                // file.
                reProcessSamples(future);
                long rowId = -1;
                // The saved object goes to the listener, and the recorder keeps writing into a new
                // EcgFile carrying the current mains frequency.
                if (mEcgFile.saveFile()) {
                    EcgFile oldEcg = mEcgFile;
                    mEcgFile = new EcgFile(mPackageinfo);
                    mEcgFile.setMainsFrequency(mains_freq);

                    if (mEcgRecordingListener != null) {
                        rowId = mEcgRecordingListener.saveEcgToDB(oldEcg);
                        Log.d(LUT, "<--ECG SAVED--> , rowId = " + rowId);
                    }
                } else {
                    Log.d(LUT, "<--ECG !!!NOT!!! SAVED--> , rowId = " + rowId);
                }
                // -1 when the save failed or no listener was set.
                return rowId;
            }

            @Override
            protected void onPostExecute(Long ecgId) {
                bDuringSaveFile = false;
                if (mEcgRecordingListener != null) {
                    mEcgRecordingListener.onSavedEcg(ecgId);
                }
                // Deletes whatever mEcgFile holds at this point, which is the fresh instance if
                // the save succeeded.
                if (bDiscardFile) {
                    if (mEcgFile != null) {
                        mEcgFile.closeAndDeleteFile();
                    }
                    bDiscardFile = false;
                }
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background step, so a stopRecording from then
                // on defers deletion.
                bDuringSaveFile = true;
                if (mEcgRecordingListener != null) {
                    mEcgRecordingListener.onPreExecute();
                }
            }
        }.execute();
    }

    /**
     * Tears down the same way stopRecording does but keeps the file. It saves with future set, so
     * reProcessSamples does not prime the detector.
     */
    private void finishRecording(int discardSampleCnt) {

        Log.i(LUT, "finishRecording(" + discardSampleCnt + ")");

        if (mEcgAudioThread != null) {
            mEcgAudioThread.shutdown();
            mEcgAudioThread = null;
        }
        mHandler.removeCallbacks(mOnAcqEcgDataHandler);
        mAcqTaskQueued = false;
        mHandler.removeCallbacks(mAcqStateOn);
        mHandler.removeCallbacks(mAcqStateOff);
        mAcqState = 0;

        doAcqStateOffCallbacks();

        saveEcgFile(discardSampleCnt, true);

    }

    /**
     * Reads back up to unProcessedSamplesCnt 16-bit samples and needs at least 300. It runs them
     * through the QRS detector and merges any beat not within 60 samples of a stored one into the
     * stored positions, keeping ascending order.
     */
    private void reProcessSamples(boolean future) {
        byte[] bydata = new byte[unProcessedSamplesCnt * 2];
        int count = mEcgFile.read(bydata, 0, bydata.length / 2);
        if (count >= 5 * 60) {

            int beatPositions[] = mEcgFile.getIntBuffer();
            int len1 = mEcgFile.getIntBufferLen();
            int beatIdx = 0;

            // Stored positions below zero at the start are skipped and left out of the merged
            // list.
            while (beatIdx < len1 && beatPositions[beatIdx] < 0) {
                beatIdx++;
            }

            int primedSamples = 0;
            if(!future) { // re-prime the heart rate detector with the recorded samples
                // Replays the whole recording with a fresh detector each pass until at least 9000
                // samples have been fed. For example, 4000 samples take 3 passes.
                while( primedSamples < 9000) {
                    heartrateDetector.init();
                    for (int k = 0; k < count; k++, primedSamples++) {
                        // Little-endian decoding: the low byte is masked and the high byte
                        // supplies the sign, so bytes 0x34, 0x12 give 0x1234.
                        int sample = (bydata[k * 2] & 0xFF) | (bydata[k * 2 + 1] << 8);
                        heartrateDetector.detectQRS(sample);
                    }
                }
            }
            int mergedIdx = 0;
            // Room for every stored beat plus one new beat per 60 samples.
            int mergedBeats[] = new int[mEcgFile.getIntBufferLen() + unProcessedSamplesCnt / (60)];
            for (int sampleIdx = 0; sampleIdx < count; sampleIdx++) {
                boolean isNewBeat = true;
                int sample = (bydata[sampleIdx * 2] & 0xFF) | (bydata[sampleIdx * 2 + 1] << 8);
                int beatSample = heartrateDetector.detectQRS(sample);
                if (beatSample != 0 && beatSample > 0) {
                    beatSample += mEcgSampleHandler2.getDelay() * 2;
                    // The detector result is taken as a lag behind the current sample. For
                    // example, index 1000, result 40 and delay 10 give 1000 - 60 = 940.
                    beatSample = sampleIdx - beatSample;
                    // Beats within the first 5 samples are ignored.
                    if(beatSample>5)
                    {
                        // Copies the stored beats earlier than the new one first, so the merged
                        // list stays ascending.
                        for(; beatPositions!=null && beatIdx<len1 && beatPositions[beatIdx]<beatSample; mergedIdx++,beatIdx++)	{
                            mergedBeats[mergedIdx] = beatPositions[beatIdx];
                        }
                        // A beat within 60 samples of the neighbouring stored beat on either side
                        // counts as already known.
                        if (beatIdx > 0 && Math.abs(beatPositions[beatIdx-1] - beatSample) <= 60) {
                            isNewBeat = false;
                            Log.d(LUT, "**** reprocessing. close to previous beat. sample:"+beatSample+"  diff="+(beatPositions[beatIdx-1] - beatSample));
                        }
                        if (beatIdx < len1) {
                            assert beatPositions!=null;
                            if (Math.abs(beatPositions[beatIdx] - beatSample) <= 60) {
                                isNewBeat = false;
                            Log.d(LUT, "**** reprocessing. close to next beat. sample:"+beatSample+"  diff="+(beatPositions[beatIdx] - beatSample));
                            }
                        }
                        if(isNewBeat) {
                            Log.d(LUT, "**** reprocessing new beat.  sample:"+beatSample);
                            mergedBeats[mergedIdx++] = beatSample;
                        }
                    } else {
                        Log.d(LUT, "**** reprocessing Beat < 5 samples from start. sample:"+beatSample);
                    }
                }
            }
            // The stored beats after the last new one follow, and the merged list replaces the stored beats.
            for (; beatPositions != null && beatIdx < len1; mergedIdx++, beatIdx++) {
                mergedBeats[mergedIdx] = beatPositions[beatIdx];
            }
            // Only the first mergedIdx entries are valid.
            mEcgFile.setIntBuffer(mergedBeats, mergedIdx);
            Log.i(LUT, "**** reprocessing DONE");
        }
        else
            Log.i(LUT, "**** reprocessing ignored.  samples ="+count);
    }

    /**
     * Reports acquisition off, and if a noise episode was active, also reports that mains noise
     * has ended before clearing the flag.
     */
    private void doAcqStateOffCallbacks() {
        if (mEcgRecordingListener != null) {
            mEcgRecordingListener.onEcgRecorderDataAcquisitionStateChanged(false);
        }

        if (bEcgMainsNoise == true) {
            if (mEcgRecordingListener != null) {
                mEcgRecordingListener.onMainsnoise(false, true);
            }
            bEcgMainsNoise = false;
        }

    }

    /**
     * Cancels every pending runnable and empties the producer buffer, so no late batch runs. It
     * then posts mAcqStateOff, so the save decision runs on mHandler's thread.
     */
    private synchronized void onAcqStateOff() {
        Log.i(LUT, "onAcqStateOff()");
        mHandler.removeCallbacks(mOnAcqEcgDataHandler);
        mAcqTaskQueued = false;
        mHandler.removeCallbacks(mAcqStateOn);
        mHandler.removeCallbacks(mAcqStateOff);

        synchronized (ecgValues) { // drop any data queued up to mOnAcqEcgDataHandler
            // that is yet to be processed.
            curEcgValueIndex = 0;
        }
        mHandler.post(mAcqStateOff);
    }

    /**
     * Sets the state to off without cancelling runnables, so a running batch stops at its next
     * state check. It then reports not started and a heart rate of 0.
     */
    public void resetEnhancedFilter() {
        if (ecgRealTimeView != null) {
            ecgRealTimeView.resetEnhancedFilter();
        }

        mAcqState = 0;
        if (mEcgRecordingListener != null) {
            mEcgRecordingListener.onEcgRecorderRecordingStarted(false);
            mEcgRecordingListener.setHeartrate(0);
        }
    }

    /**
     * Acts only on a change. 1 replaces any pending on/off runnable with mAcqStateOn, and 0 goes
     * through onAcqStateOff. mAcqState changes immediately, while the reset or save happens later
     * on the handler.
     */
    @Override
    public void onEcgAcquisitionStatusChange(int newStatus) {
        Log.i(LUT, "onEcgAcquisitionStatusChange " + newStatus + (newStatus == 1 ? "-on" : "-off"));
        if (mAcqState != newStatus) {
            if (newStatus == 1) {
                mHandler.removeCallbacks(mAcqStateOff);
                mHandler.removeCallbacks(mAcqStateOn);
                mHandler.post(mAcqStateOn);
            } else if (newStatus == 0) {
                onAcqStateOff();
            }
            mAcqState = newStatus;
        }
    }

    /**
     * Resets every filter, the detector, the clean-sample counter and the noise state, truncates
     * the file, and applies the current filter settings and mains frequency to the view. It also
     * cancels any view animation and restores full opacity.
     */
    private final Runnable mAcqStateOn = new Runnable() {
        @Override
        public void run() {
            if (mEcgRecordingListener != null) {
                mEcgRecordingListener.onEcgRecorderDataAcquisitionStateChanged(true);
            }
            Log.i(LUT, "AcqStateOn");
            unProcessedSamplesCnt = 0;
            mBaselinefilter.reset();
            mEcgSampleHandler1.doInitEnhancedFilter();
            mEcgSampleHandler1.setMainsFrequency(mains_freq);
            mEcgSampleHandler2.doResetEnhancedFilter();
            bEcgMainsNoise = false;
            if(mFilterEnhanced != null) {
                mEnhancedFilterDelayCnt = mFilterEnhanced.getDelay();
                mFilterEnhanced.doInitEnhancedFilter();
                mFilterEnhanced.doResetEnhancedFilter();
                mFilterEnhanced.setMainsFrequency(mains_freq);
            }
            heartrateDetector.init();
            heartrateDetector.setMainsFrequency(mains_freq);
            mEcgFile.truncate();
            mEcgFile.setMainsFrequency(mains_freq);
            if (ecgRealTimeView != null) {
                ecgRealTimeView.setIsMuscleFilter(bMuscleFilter);
                ecgRealTimeView.setIsEnhancedFilter(bEnhancedFilter);
                ecgRealTimeView.setMainsFrequency(mains_freq);
                ecgRealTimeView.resetEnhancedFilter();
                ecgRealTimeView.animate().cancel();
                ecgRealTimeView.setAlpha(1.0f);
            }
        }
    };

    /**
     * Saves only when the file holds at least elapsedtime × 300 samples (3000 by default), and
     * otherwise truncates. The discard count is the enhanced delay or 300, and future is false so
     * the detector is primed.
     */
    private final Runnable mAcqStateOff = new Runnable() {
        @Override
        public void run() {
            Log.i(LUT, "AcqStateOff");
            doAcqStateOffCallbacks();

            if (mEcgFile.getTotalSampleCnt() >= (elapsedtime * 300)) {
                int tempmMinSampleNumLimit = bEnhancedFilter ? mEnhancedFilterDelayCnt : 300;
                saveEcgFile(tempmMinSampleNumLimit, false);
            } else {
                mEcgFile.truncate();
            }

        }
    };

    public void setEcgRealTimeView(EcgRealTimeView ecgRealtimeview) {
        ecgRealTimeView = ecgRealtimeview;
    }

    /**
     * Runs on the producer thread. The append is under the lock, and a batch run is posted once at
     * least 5 samples are waiting and none is already queued.
     */
    @Override
    public void onCurECGValue(short ecgValue) {

        synchronized (ecgValues) {
            if (curEcgValueIndex < ecgValues.length) {
                ecgValues[curEcgValueIndex++] = ecgValue;
            }
        }

        if (curEcgValueIndex >= 5 && !mAcqTaskQueued) {
            mHandler.removeCallbacks(mOnAcqEcgDataHandler);
            mAcqTaskQueued = true;
            mHandler.post(mOnAcqEcgDataHandler);
        }
    }
    @Override
    public void onWinFocusChanged(boolean hasFocus) {
        if (winFocusChangeListener != null)
            winFocusChangeListener.onWinFocusChanged(hasFocus);
    }

    /**
     * Removing before posting in onSignalStrengthChanged collapses rapid changes into one callback
     * with the latest value.
     */
    private final Runnable signalStrengthHandler = new Runnable() {

        @Override
        public void run() {
            if (mEcgRecordingListener != null) {
                mEcgRecordingListener.onSignalStrengthChanged(mSignalStrength);
            }
        }

    };

    /**
     * Reuses an existing audio thread or creates one with this recorder as its listener, then
     * enables batch processing.
     */
    public void startRecording() {
        if(mEcgAudioThread==null) {
            mEcgAudioThread = new EcgAudioThread(this);
        }
        mEcgAudioThread.startup();
        setRecording(true);
    }


    @Override
    public void onSignalStrengthChanged(final int signal_strength) {
        if (mSignalStrength != signal_strength) {
            mSignalStrength = signal_strength;
            mHandler.removeCallbacks(signalStrengthHandler);
            mHandler.post(signalStrengthHandler);
        }
    }

    /**
     * Moves the start notice onto mHandler's thread.
     */
    @Override
    public void onStartEcgAcq() {
        if (mEcgRecordingListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEcgRecordingListener.onStartEcgAcq();
                }
            });
        }
    }

    /**
     * When a listener is set, the stop is handed to mHandler's thread, where the recording flag is
     * updated before the listener is told.
     */
    @Override
    public void onStopEcgAcq(final Object message) {
        if (mEcgRecordingListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The audio thread has ended; unless a new one runs, recording is off.
                    if (mEcgAudioThread == null || !mEcgAudioThread.isRunning())
                        setRecording(false);
                    mEcgRecordingListener.onStopEcgAcq(message);
                }
            });
        }
    }

    @Override
    public boolean isDebugAudio() {
        return debug;
    }

    public void setDebugAudio(boolean debug) {
        this.debug = debug;
    }

    /**
     * Only in debug mode with both a listener and outHandler. The first dataLen values are copied
     * so the posted runnable holds its own array.
     */
    @Override
    public void onAudioData(final int seq, final short ecgValue, final short[] data, final int dataLen, final Object extra) {
        if (mEcgRecordingListener != null && debug && outHandler!=null) {
            final short[] data2 = new short[dataLen];
            if (dataLen > 0)
                System.arraycopy(data, 0, data2, 0, dataLen);
            outHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEcgRecordingListener.onAudioData(seq, ecgValue, data2, dataLen, extra);
                }
            });
        }
    }
    /**
     * The value is also reapplied to the view at the next acquisition on.
     */
    public void setIsMuscleFilter(boolean status) {
        bMuscleFilter = status;
        if (ecgRealTimeView != null) {
            ecgRealTimeView.setIsMuscleFilter(status);
        }
    }

    /**
     * Discards the recording: stops the audio thread and deletes the file, or defers the deletion
     * while a save runs. It cancels pending work, clears noise without a callback and reports
     * signal strength 0.
     */
    public void stopRecording() {
        if (mEcgAudioThread != null) {
            mEcgAudioThread.shutdown();
            mEcgAudioThread = null;
        }

        if (bDuringSaveFile) {
            bDiscardFile = true;
        } else {
            mEcgFile.closeAndDeleteFile();
        }
        mHandler.removeCallbacks(mOnAcqEcgDataHandler);
        mAcqTaskQueued = false;
        mHandler.removeCallbacks(mAcqStateOn);
        mHandler.removeCallbacks(mAcqStateOff);
        mAcqState = 0;

        if (bEcgMainsNoise == true) {
            bEcgMainsNoise = false;

        }
        onSignalStrengthChanged(0);
        setRecording(false);

    }

    /**
     * Counted in blocks of 300 samples; 0 turns the automatic stop off.
     */
    public void setRecordingDuration(int Durationrecording) {
        recording_duration = Durationrecording;
    }

    /**
     * On first enable, loads a class named FilterEnhanced from this package. If loading fails, the
     * filter stays disabled. If only the method lookup fails, the filter is enabled and beat
     * positions are not passed to it.
     */
    public void setIsEnhancedFilter(boolean status) {
        if (status && mFilterEnhanced == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends IEcgFilter> cls = (Class<? extends IEcgFilter>) Class.forName(getClass().getPackage()
                        .getName() + ".FilterEnhanced");
                mFilterEnhanced = cls.newInstance();
                mHRMethod = mFilterEnhanced.getClass().getMethod("_detectedQRS_", int.class);
                mHRMethod.setAccessible(true);
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
                status = false;
            }
        }

        bEnhancedFilter = status;
        if (ecgRealTimeView != null) {
            ecgRealTimeView.setIsEnhancedFilter(status);
        }
    }

    /**
     * Passes a beat position to the enhanced filter through reflection; any failure is only
     * printed.
     */
    @Deprecated
    private void doFilterEnhanced_Unkown(int prev) {
        if (bEnhancedFilter && mFilterEnhanced != null && mHRMethod != null) {
            try {
                mHRMethod.invoke(mFilterEnhanced, prev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getRecordingDuration() {
        return this.recording_duration;
    }

    /**
     * Counted in blocks of 300 samples, as checked in mAcqStateOff.
     */
    public void setElapsedtime(int elapsedtime) {
        this.elapsedtime = elapsedtime;
    }

    public void setIsMainsfilter(boolean status) {
        bMainsfilter = status;

    }

    public int getElapsedtime() {
        return elapsedtime;
    }

    /**
     * Takes effect at the next acquisition on or noise recovery, and in the flags of the next
     * save.
     */
    public void setMainsFreq(int freq) {
        mains_freq = freq;
    }

    public void setIsBaselinefilter(boolean status) {
        bBaselinefilter = status;
    }

    /**
     * The value is compared against clean-sample counts in the batch loop.
     */
    public void setSampleNumLimit(int RecordingMinDurationMmSec) {
        this.mMinSampleNumLimit = RecordingMinDurationMmSec;
    }

    private void setRecording(boolean on) {
        bRecording = on;

    }

    public boolean isMuscleFilter() {
        return bMuscleFilter;
    }

    /**
     * Setting true makes batches skip every sample until quiet samples drive the recovery path.
     */
    public void setEcgMainsNoisy(boolean isNoisy) {
        bEcgMainsNoise = isNoisy;
    }

    public boolean isEnhancedFilter() {
        return bEnhancedFilter;
    }

    public boolean isMainsfilter() {
        return bMainsfilter;
    }

    public boolean isBaselinefilter() {
        return bBaselinefilter;
    }

    public boolean isRecording() {
        return bRecording;
    }

    public int getAcqState() {
        return mAcqState;
    }

    public boolean isEcgMainsNoisy() {
        return bEcgMainsNoise;
    }

}
