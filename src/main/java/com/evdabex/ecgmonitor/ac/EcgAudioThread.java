/*
 * Records 16-bit mono microphone audio at 44.1 kHz on its own thread and FM-demodulates it into
 * ECG values. run reads 147-sample blocks into FMDemodulator. It sends status changes and ECG
 * values to the listener, and signal strength about ten times a second. startup and shutdown
 * coordinate with run through mThread and shutdownRequested. The loop ends when shutdown is
 * requested, mThread stops pointing at the running thread, a read fails, or the block limit is
 * reached, and the recorder is then stopped and released.
 */
package com.evdabex.ecgmonitor.ac;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.evdabex.ecgmonitor.common.OnEcgAcquisitionListener;

/**
 * Record audio via the microphone and demodulate the FM encoded ECG signal in real time.
 */
public class EcgAudioThread implements Runnable {

    private static final int sampleRateInHz = 44100;
    private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final int audioSource = MediaRecorder.AudioSource.MIC;

    private static int CHANNEL_COUNT = 1;
    private static final int BYTES_PER_FRAME = 2;
    /**
     * 1 × 4096 × 2 = 8192 bytes.
     */
    private static int DEFAULT_BUFFER_SIZE = CHANNEL_COUNT * 4096 * BYTES_PER_FRAME;

    private Thread mThread = null;
    private boolean shutdownRequested = false;

    private OnEcgAcquisitionListener ecgAcqListener = null;
    /**
     * Limit on 147-sample blocks. Zero or less disables it.
     */
    private int maxRecordingCnt = 0;
    private boolean debug = false;

    public EcgAudioThread(OnEcgAcquisitionListener recorderListener, int maxRecordSeconds) {
        super();
        this.setEcgRecordListener(recorderListener);
        // 44100 / 147 = 300 blocks per second, so 180 s gives 54000 blocks.
        maxRecordingCnt = maxRecordSeconds * 300; // 300 reads of 147 samples per second
    }

    public EcgAudioThread(OnEcgAcquisitionListener recorderListener) {
        this(recorderListener, 30 * 6); // 3分钟
    }

    public void setEcgRecordListener(OnEcgAcquisitionListener listener) {
        ecgAcqListener = listener;
        // Debug output is decided when the listener is set, not per block.
        debug = listener != null && listener.isDebugAudio();
    }

    /**
     * A live thread makes this a no-op. A finished thread is replaced.
     */
    public void startup() {
        if (mThread != null) {
            if (mThread.isAlive()) {
                return;
            } else {
                mThread = null;
            }
        }

        shutdownRequested = false;
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Does not wait for the thread. Clearing mThread makes the loop condition fail on the next
     * check, and isRunning turns false at once while the thread may still be finishing a read and
     * releasing the recorder.
     */
    public void shutdown() {
        long t = System.currentTimeMillis();
        Log.w("EcgRecorder", "begin shutdown() ... bShutdown="
                + shutdownRequested + ", mThread=" + mThread);
        shutdownRequested = true;

        if (mThread != null) {
            mThread.interrupt();
            Log.w("EcgRecorder", "interrupt()");
        }
        mThread = null;
        Log.w("EcgRecorder", "end shutdown() ... " + (System.currentTimeMillis() - t) + "ms");
    }

    public boolean isRunning() {
        return mThread != null;
    }

    @Override
    public void run() {
        // A shutdown before the thread starts skips everything, including the listener callbacks.
        if (shutdownRequested) return;

        AudioRecord mAudioRecord = null;
        short[] audioData = null;
        try {
            // getMinBufferSize can return a negative error code. Times four, it is still below
            // 8192, so the default is used.
            int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                    audioFormat) * 4;
            if (bufferSize < DEFAULT_BUFFER_SIZE)
                bufferSize = DEFAULT_BUFFER_SIZE;

            Log.d("EcgAudioThread", "Start audio thread. bufferSize=" + bufferSize);
            mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                    bufferSize);
            if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                throw new IllegalStateException("AudioRecord state is not successfully initialized");
            }

            FMDemodulator fmDemodulator = new FMDemodulator();
            fmDemodulator.init(sampleRateInHz, 300, 2000.0, 19000, 200.0);

            int byteRead, cnt = 0;

            // 147 samples is 1/300 s at 44100 Hz.
            audioData = new short[147];
            mAudioRecord.startRecording();

            if (ecgAcqListener != null) {
                ecgAcqListener.onStartEcgAcq();
            }

            int status = 0; // demodulator status; 1 means an ECG value is available
            int curSampleIdx = 0;
            int times = 0;
            short curECGVal;
            StringBuilder atxt = null;

            while (!shutdownRequested && mThread == Thread.currentThread()) {

                times++; // 检测次数
                // reached max recording
                if (maxRecordingCnt > 0 && times >= maxRecordingCnt) {
                    Log.w("EcgAudioThread", "Audio thread shop: \u8d85\u8fc7\u6700\u5927\u7684\u68c0\u6d4b\u65f6\u95f4  " + (maxRecordingCnt/300) + "s");
                    break;
                }

                cnt = 0;
                // read may return fewer samples than asked for, so it is called until the block is
                // full or shutdown is requested.
                while (!shutdownRequested && cnt < audioData.length) {
                    byteRead = mAudioRecord.read(audioData, cnt, audioData.length - cnt);
                    // A negative error code from read() ends the recording.
                    if (byteRead < 0) {
                        throw new IllegalStateException("AudioRecord read failed: " + byteRead);
                    }
                    cnt += byteRead;
                }

                curSampleIdx += cnt;

                if (debug) {
                    atxt = new StringBuilder(300).append(times + " - [" + cnt + "/" + curSampleIdx +
                            "] " + (shutdownRequested ? "Shutdown " : " ") + mAudioRecord.getRecordingState() + "," );
                }
                // A partial block, possible only after shutdown, is not fed to the demodulator.
                if (!shutdownRequested && cnt == audioData.length) {
                    fmDemodulator.appendSampleBuffer(audioData, audioData.length);
                    int status2 = fmDemodulator.getStatus();
                    // The listener hears about status only when it changes from the previous
                    // value, which starts at 0.
                    if (status != status2) {
                        status = status2;
                        if (ecgAcqListener != null) {
                            ecgAcqListener.onEcgAcquisitionStatusChange(status);
                        }
                    }

                    // At most one ECG value per block, so up to 300 per second.
                    if (status == 1) {
                        curECGVal = fmDemodulator.getCurECGValue();
                        if (ecgAcqListener != null) {
                            ecgAcqListener.onCurECGValue(curECGVal);
                            if (debug) {
                                atxt.append("status=" + status + ", " + curECGVal);
                                Log.i("EcgAudioThread", atxt.toString());
                            }
                        }
                    }
                }

                // 4410 samples is exactly 30 blocks of 147, so strength is sent about 10 times per
                // second.
                if (curSampleIdx >= sampleRateInHz/10) {
                    curSampleIdx = 0;
                    // dispatch signal strength
                    if (ecgAcqListener != null) {
                        ecgAcqListener.onSignalStrengthChanged(fmDemodulator.getSignalStrength());
                    }
                }

            }
        } catch (Throwable t) {
            // Any failure, including a bad AudioRecord state or a read error, ends recording here.
            // finally still releases the recorder.
            Log.e("EcgAudioThread", "Recording Failed", t);
        } finally {
            if (mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                } catch (Exception e) {
                    Log.e("EcgRecorder", e.getMessage());
                }
            }
            // Fields are reset only if this thread still owns mThread, so a thread started later
            // by startup is not clobbered.
            if (mThread == Thread.currentThread()) {
                mThread = null;
                shutdownRequested = true;
            }
        }

        Log.v("EcgAudioThread", "Audio thread exited");
        // Every run that gets past the initial shutdown check reaches this, whether it failed or
        // not, and passes null.
        if (ecgAcqListener != null) {
            ecgAcqListener.onStopEcgAcq(null);
        }
    }

}
