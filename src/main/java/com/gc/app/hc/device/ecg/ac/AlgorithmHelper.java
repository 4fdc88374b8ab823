/*
 * Loads a recording's raw and enhanced ECG sample files into an EcgData, then runs the AFib, NSR
 * and noise detectors on it. load must succeed before any check, because every check reads the
 * EcgData it returns. The AFib check uses both sample arrays. The NSR and noise checks use the
 * enhanced samples plus a model file under the app's files directory. Each check logs how long it
 * took.
 */
package com.gc.app.hc.device.ecg.ac;

import android.util.Log;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.hc.device.ecg.ac.algorithms.AFibDetector;
import com.gc.app.hc.device.ecg.ac.algorithms.NSRDetector;
import com.gc.app.hc.device.ecg.ac.algorithms.NoiseDetector;

public class AlgorithmHelper {

    /**
     * Returns null if either file cannot be opened or holds fewer than two samples. The enhanced
     * file is opened and decoded first, so that work is already done when the raw file turns out
     * to be bad.
     */
    public static EcgData load(String filepath){
        EcgData ecgData = null;

        EcgFile ecgEADFile = null;

        String eadFilepath = EcgMonitorUtil.getEnhancedFileName(filepath);

        ecgEADFile = new EcgFile();
        if (ecgEADFile.openFile(eadFilepath) == false || ecgEADFile.getTotalSampleCnt() < 2) {
            ecgEADFile.closeFile();
            return ecgData;
        }

        // The buffer holds two bytes per sample, since each sample is stored as a 16-bit value.
        byte[] ecgEADSamplesBuff = new byte[ecgEADFile.getTotalSampleCnt() * 2];
        ecgEADFile.read(ecgEADSamplesBuff, 0, ecgEADFile.getTotalSampleCnt());

        short[] ecgEADSamples = new short[ecgEADFile.getTotalSampleCnt()];
        for (int i = 0; i < ecgEADFile.getTotalSampleCnt(); i++) {
            // Decodes little-endian 16-bit samples. For example, bytes 0xFE, 0xFF give 0x00FE |
            // 0xFF00 = 0xFFFE, and the short cast turns that into -2.
            ecgEADSamples[i] = (short)((short)
                    (((ecgEADSamplesBuff[i*2] & (short)0xFF)) | ((ecgEADSamplesBuff[i*2+1] << 8) & (short)0xFFFF)));
        }
        ecgEADFile.closeFile();

        String ecgFilepath = EcgMonitorUtil.getFileName(filepath);

        EcgFile ecgFile = new EcgFile();
        if (ecgFile.openFile(ecgFilepath) == false || ecgFile.getTotalSampleCnt() < 2) {
            ecgFile.closeFile();
            return ecgData;
        }

        byte[] ecgSamplesBuff = new byte[ecgFile.getTotalSampleCnt() * 2];
        ecgFile.read(ecgSamplesBuff, 0, ecgFile.getTotalSampleCnt());

        short[] ecgSamples = new short[ecgFile.getTotalSampleCnt()];
        for (int i = 0; i < ecgFile.getTotalSampleCnt(); i++) {
            ecgSamples[i] = (short)((short)
                    (((ecgSamplesBuff[i*2] & (short)0xFF)) | ((ecgSamplesBuff[i*2+1] << 8) & (short)0xFFFF)));
        }
        ecgFile.closeFile();

        // The sample rate comes only from the enhanced file's options. The raw file's rate is
        // never compared with it.
        ecgData = new EcgData( ecgSamples, ecgEADSamples, ecgEADFile.ecgMonitorOpts.sampleRate);
        return ecgData;
    }

    public static Boolean isAFibDetected(EcgData data){
        long start = System.currentTimeMillis();
        int afibDetected = AFibDetector.process(data.data, data.data.length, data.enhancedData, data.enhancedData.length, data.sampleRate);

        Log.i("AlgorithmHelper","detectAF end, afibDetected=" + afibDetected + "  time=" + (System.currentTimeMillis()-start)/1000.0 + " secs");

        // Any nonzero result from the detector counts as AFib detected.
        return afibDetected != 0;
    }

    public static DetectedProbability nsrDetected(EcgData data){
        String filepath = ApplicationBase.getContext().getFilesDir() + "/models/nsr_model.RF";
        long start = System.currentTimeMillis();
        // EcgData's constructor does not set heart_rate, so the caller must assign it before this
        // call or 0 is passed.
        boolean nsrDetected = NSRDetector.process(data.enhancedData, data.enhancedData.length, data.sampleRate, filepath, data.heart_rate);
        // The probability is fetched from the detector after process returns. It is not part of
        // process's result.
        double probability = NSRDetector.probability();
        Log.i("AlgorithmHelper","detectNSR end, nsrDetected=" + nsrDetected + "  time=" + (System.currentTimeMillis()-start)/1000.0 + " secs");
        return new DetectedProbability(nsrDetected, probability);
    }

    public static DetectedProbability noiseDetected(EcgData data){
        StringBuilder sb = new StringBuilder();
        sb.append(ApplicationBase.getContext().getFilesDir().toString());
        sb.append("/models/noise_det.RF");        // obtain folder where model file is found
        String filepath = sb.toString();
        long start = System.currentTimeMillis();
        boolean noiseDetected = NoiseDetector.process(data.enhancedData, data.enhancedData.length, data.sampleRate, filepath);
        double probability = NoiseDetector.probability();
        Log.i("AlgorithmHelper","detectNoise end, noiseDetected=" + noiseDetected + " probability: " + probability + " time=" + (System.currentTimeMillis()-start)/1000.0 + " secs");
        return new DetectedProbability(noiseDetected, probability);
    }
}
