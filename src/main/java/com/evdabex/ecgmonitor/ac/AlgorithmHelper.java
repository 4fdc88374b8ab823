/*
 * Loads a recording from disk and runs the arrhythmia, normal-rhythm and noise detectors on it.
 * load reads two 16-bit sample files for one recording name, an enhanced file and a raw one, into
 * an EcgData. The detector methods take that EcgData, pass its sample arrays and sample rate to
 * the detector classes, and log how long each call took. The normal-rhythm and noise detectors are
 * also given a model file path under the app's files directory, and their result is returned
 * together with a probability.
 */
package com.evdabex.ecgmonitor.ac;

import android.util.Log;

import com.evdabex.ecgmonitor.ac.algorithms.AFibDetector;
import com.evdabex.ecgmonitor.ac.algorithms.NSRDetector;
import com.evdabex.ecgmonitor.ac.algorithms.NoiseDetector;
import com.gc.app.common.app.ApplicationBase;

/**
 * Analyze ECG Acquisition Results
 */
public class AlgorithmHelper {
    public static EcgData load(String fname) {
        // The enhanced file is read first. If either file fails to open or holds fewer than two
        // samples, load returns null and no EcgData is built.
        String fn = EcgMonitorUtil.getEnhancedFileName(fname);
        short[] enhancedData = null;
        EcgFile efile = new EcgFile();

        EcgData ecgData = null;
        if (efile.openFile(fn) && efile.getTotalSampleCnt() >= 2) {
            // The byte array holds two bytes per sample, but read is passed the sample count as
            // its third argument.
            byte[] bs = new byte[efile.getTotalSampleCnt()*2];
            efile.read(bs, 0, efile.getTotalSampleCnt());
            enhancedData = new short[efile.getTotalSampleCnt()];

            for (int i = 0; i < efile.getTotalSampleCnt(); i++) {
                // Samples are little-endian: the low byte is masked to stop sign extension, and
                // the high byte keeps its sign. For example, bytes 0x34, 0x12 give 4660, and bytes
                // 0x00, 0xFF give -256.
                enhancedData[i] = (short) (bs[2*i] & 0xff | bs[2*i+1] << 8);
            }
            efile.closeFile();
        } else {
            efile.closeFile();
            return ecgData;
        }

        String fn2 = EcgMonitorUtil.getFileName(fname);
        short[] data = null;
        EcgFile efile2 = new EcgFile();
        if (efile2.openFile(fn2) && efile2.getTotalSampleCnt() >= 2) {
            byte[] bs = new byte[efile2.getTotalSampleCnt()*2];
            efile2.read(bs, 0, efile2.getTotalSampleCnt());
            data = new short[efile2.getTotalSampleCnt()];

            for (int i = 0; i < efile2.getTotalSampleCnt(); i++) {
                data[i] = (short) (bs[2*i] & 0xff | bs[2*i+1] << 8);
            }
            efile2.closeFile();
        } else {
            efile2.closeFile();
            return ecgData;
        }

        // The sample rate comes only from the enhanced file's options. heart_rate stays 0 unless
        // the caller sets it before calling nsrDetected.
        ecgData = new EcgData(data, enhancedData, efile.ecgMonitorOpts.sampleRate);

        return ecgData;
    }

    /// 检测心律不齐。如果 是房检，则返回 true.
    public static Boolean isAFibDetected(EcgData ecgData) {
        long t = System.currentTimeMillis();
        int ret = AFibDetector.process(ecgData.data, ecgData.data.length
                , ecgData.enhancedData, ecgData.enhancedData.length, ecgData.sampleRate);
        // Any nonzero detector result counts as AFib.
        boolean isDetected = (ret != 0);
        Log.i("AlgorithmHelper","detectAF end, afibDetected=" + ret + "  time=" + (System.currentTimeMillis()-t)/1000.0 + " secs");
        return isDetected;
    }

    /// 检测是否有正常的心律
    public static DetectedProbability nsrDetected(EcgData ecgData) {
        // The model is passed to the detector as a path under the files directory's models folder.
        String modelFilePath = ApplicationBase.getContext().getFilesDir() + "/models/nsr_model.RF";
        long t = System.currentTimeMillis();
        boolean ret = NSRDetector.process(ecgData.enhancedData, ecgData.enhancedData.length
                , ecgData.sampleRate, modelFilePath, ecgData.heart_rate);
        // The probability is fetched from the detector right after process returns, in the same
        // call.
        double probability = NSRDetector.probability();
        Log.i("AlgorithmHelper","detectNSR end, nsrDetected=" + ret + "  time=" + (System.currentTimeMillis()-t)/1000.0 + " secs");
        return new DetectedProbability(ret, probability);
    }

    public static DetectedProbability noiseDetected(EcgData ecgData) {
        StringBuilder modelFilePath = new StringBuilder(ApplicationBase.getContext().getFilesDir().toString())
                .append("/models/noise_det.RF");

        long t = System.currentTimeMillis();
        boolean ret = NoiseDetector.process(ecgData.enhancedData, ecgData.enhancedData.length
                , ecgData.sampleRate, modelFilePath.toString());
        double probability = NoiseDetector.probability();
        Log.i("AlgorithmHelper","detectNoise end, noiseDetected=" + ret +
                " probability: " + probability +
                " time=" + (System.currentTimeMillis()-t)/1000.0 + " secs");
        return new DetectedProbability(ret, probability);
    }

}
