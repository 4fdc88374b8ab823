package com.gc.app.jsk.util.record;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR）：录到语音缓存目录下的新文件
 */
public class VoiceRecoderManager {
	/** 语音缓存目录：录音文件，以及按地址摘要命名的已下载语音 */
	public static final String CACHE_VOICE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/gc/com.gc.app.jsk/cache/voice";

	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;

	public void start() throws IOException {
		File dir = new File(CACHE_VOICE_FILE_PATH);
		dir.mkdirs();
		mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mFilePath);
		mRecorder.prepare();
		mRecorder.start();
		mStartTime = System.currentTimeMillis();
	}

	/**
	 * @return 录音秒数
	 */
	public float stop() {
		float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
		release();
		return seconds;
	}

	/**
	 * 放弃本次录音并删除文件
	 */
	public void cancel() {
		release();
		if (mFilePath != null) {
			new File(mFilePath).delete();
			mFilePath = null;
		}
	}

	private void release() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间过短时 stop 会失败
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public String getFilePath() {
		return mFilePath;
	}
}
