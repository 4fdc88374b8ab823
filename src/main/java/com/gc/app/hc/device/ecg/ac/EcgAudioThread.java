/*
 * Captures microphone audio on a background thread, FM-demodulates it into ECG values and reports
 * them to an OnEcgAcquisitionListener, together with status changes and signal strength. startup
 * starts the thread. shutdown sets a stop flag, interrupts the thread and drops the reference. run
 * keeps looping only while it is the current mThread, so a stopped thread exits even if a new one
 * has started. Audio is read in 147-sample frames, 300 per second at 44100 Hz, and each full frame
 * goes to the demodulator. Recording ends on shutdown, on the time limit or on an error, and
 * onStopEcgAcq is then called.
 */
package com.gc.app.hc.device.ecg.ac;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.gc.app.hc.device.ecg.common.OnEcgAcquisitionListener;

public class EcgAudioThread implements Runnable {

    private Thread mThread = null;
    private boolean bShutdown;

    private OnEcgAcquisitionListener ecgAcqListener = null;
    /**
     * This limit is counted in 147-sample frames; a value of 0 or less disables it.
     */
    private int maxRecordingCnt = 0;
    private boolean debug = false;

    public EcgAudioThread(OnEcgAcquisitionListener ecgacqlistener, int audioMaxRecordingTime /*second*/) {
        setEcgRecordListener(ecgacqlistener);
        // 44100 Hz divided by 147 samples is 300 frames per second, so the 180-second default
        // gives 54000 frames.
        maxRecordingCnt = audioMaxRecordingTime * 300;

    }

    //3分钟
    public EcgAudioThread(OnEcgAcquisitionListener ecgacqlistener) {
        this(ecgacqlistener, 180);
    }

    public void shutdown() {
        long t1 = System.currentTimeMillis();
        Log.w("EcgRecorder", "begin shutdown() ... bShutdown=" + bShutdown + ", mThread=" + mThread);

        bShutdown = true;
        if (mThread != null) {
            mThread.interrupt();
            Log.w("EcgRecorder", "interrupt()");
        }

        // Clearing the reference also stops the loop, because the loop checks that mThread is
        // still its own thread.
        mThread = null;

        long t2 = System.currentTimeMillis();
        Log.w("EcgRecorder", "end shutdown() ... " + (t2 - t1) + "ms");
    }

        public void setEcgRecordListener(OnEcgAcquisitionListener listener){
            ecgAcqListener = listener;
            // isDebugAudio is read only here, when the listener is set.
            debug = (listener != null && listener.isDebugAudio());
        }

    public void startup() {
        // A live thread is left running. A finished thread is discarded and replaced.
        if (mThread != null) {
            if (mThread.isAlive())
                return;

            mThread = null;
        }
        bShutdown = false;
        mThread = new Thread(this);
        mThread.start();
    }

    public void run() {
        // If shutdown came before the thread began, there is no recording and no stop callback.
        if (bShutdown)
            return;

        AudioRecord audiorecord = null;

        int samplerate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        try {
            int buffersize = AudioRecord.getMinBufferSize(samplerate,
                    channelConfig, audioEncoding);
            Log.d("EcgAudioThread", "Start audio thread. getMinBufferSize=" + buffersize);

            audiorecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, samplerate,
                    channelConfig, audioEncoding, buffersize * 4);

            int audiorecordstate = audiorecord.getState();
            // Failures are thrown as exceptions so that the catch below logs them and the finally
            // block still stops and releases the recorder.
            if (audiorecordstate == AudioRecord.STATE_UNINITIALIZED) {
                throw new IllegalStateException(
                        "AudioRecord state is not successfully initialized");
            }

            int readCount = 0;

            FMDemodulator demod = new FMDemodulator();
            demod.init(samplerate, 300, 2000, 19000, 200);

            short[] audioShortData = new short[147];
            audiorecord.startRecording();
            if (ecgAcqListener != null){
                ecgAcqListener.onStartEcgAcq();
            }
            int demod_status = 0;
            int sum = 0;
            int count = 0;
            StringBuilder debugInfo = null;
            while (!bShutdown && mThread == Thread.currentThread()) {
                count++;
                // count reaches the limit on the iteration after maxRecordingCnt-1 frames, so at
                // most that many frames are read.
                if (maxRecordingCnt > 0 && count >= maxRecordingCnt){
                    Log.w("EcgAudioThread", "Audio thread shop: 超过最大的检测时间  " + (maxRecordingCnt/300) + "s");
                    break;
                }
                int recTotal = 0;
                // A read may return fewer samples than asked, so reads repeat into the array at
                // offset recTotal until the frame is full. A frame cut short by shutdown is
                // skipped below.
                while ((!bShutdown) && (recTotal < 147)) {
                    readCount = audiorecord.read(audioShortData, recTotal, 147 - recTotal);
                    if (readCount < 0)
                        throw new IllegalStateException("AudioRecord read failed: " + readCount);
                    recTotal += readCount;
                }
                sum += recTotal;

                if (debug) {
                    debugInfo = new StringBuilder(300).append(count + " - [" + recTotal + "/" + sum +"] " + (bShutdown ? "Shutdown " : " ") + audiorecord.getRecordingState() + ",");
                }

                if ((!bShutdown) && (recTotal == 147)) {
                    demod.appendSampleBuffer(audioShortData, 147);      // process next buffer to auto-correct

                    int new_demod_status = demod.getStatus();
                    // Only changes are reported. Because demod_status starts at 0, an initial
                    // status of 0 is never sent.
                    if (demod_status != new_demod_status){
                        demod_status = new_demod_status;
                        if (ecgAcqListener != null)
                            ecgAcqListener.onEcgAcquisitionStatusChange(demod_status);
                    }
                    // ECG values are taken only while the status is 1, and the debug line is
                    // logged only in that case.
                    if (demod_status == 1){
                        short curECGValue = demod.getCurECGValue();
                        if (ecgAcqListener != null){
                            ecgAcqListener.onCurECGValue(curECGValue);
                            if (debug) {
                                debugInfo.append("status=" + demod_status + ", " + curECGValue);
                                Log.i("EcgAudioThread", debugInfo.toString());
                            }
                        }

                    }
                }
                // With full frames, this fires every 30th frame (30 × 147 = 4410 samples).
                if (sum >= (147*30)){  // every 0.1s of audio
                    if (ecgAcqListener != null)
                        ecgAcqListener.onSignalStrengthChanged(demod.getSignalStrength());
                    sum = 0;
                }
            }

        } catch (Throwable t) {
            // Any error ends the recording here, including a failed read or an uninitialized
            // recorder.
            Log.e("EcgAudioThread", "Recording Failed", t);

        } finally {
            if (audiorecord != null) {
                try {
                    audiorecord.stop();
                    audiorecord.release();
                } catch (Exception e) {
                    Log.e("EcgRecorder", e.getMessage());
                }
            }

            // Only the thread that still owns mThread clears it, so an old thread that finishes
            // late cannot reset one started afterwards.
            if (mThread == Thread.currentThread()) {
                mThread = null;
                bShutdown = true;
            }
        }
        Log.v("EcgAudioThread", "Audio thread exited");

        // Called with null after errors as well as after a normal stop or the time limit.
        if (ecgAcqListener != null)
            ecgAcqListener.onStopEcgAcq(null);
    }

}
