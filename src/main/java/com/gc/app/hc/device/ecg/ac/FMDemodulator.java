/*
 * Lets this package feed audio sample blocks to the library demodulator, as EcgAudioThread does
 * for each 147-sample frame.
 */
package com.gc.app.hc.device.ecg.ac;

/**
 * 为 com.evdabex.ecgmonitor.FMDemodulator 的 addSampleBuffer 方法提供公开的包装
 */
public class FMDemodulator extends com.evdabex.ecgmonitor.FMDemodulator {

    public int appendSampleBuffer(short[] samples, int length){
        return super.addSampleBuffer(samples,length);
    }
}
