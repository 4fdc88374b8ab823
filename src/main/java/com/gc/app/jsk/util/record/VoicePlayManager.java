package com.gc.app.jsk.util.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gc.app.jsk.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 语音消息播放：本地文件直接播放；网络地址先下载到语音缓存目录（以地址摘要命名，已缓存则不再下载）再播放。
 * 同一条再点一次即停止；点另一条先停止当前的。
 */
public class VoicePlayManager {
	private static VoicePlayManager instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VoiceBubbleListener mListener;
	private MediaPlayer mPlayer;
	private View mConvertView;
	private View mPlayingView;
	private String mURL;
	private String mPlayingURL;
	private int mRequestId;

	private VoicePlayManager() {
	}

	public static synchronized VoicePlayManager getInstance(Context context, VoiceBubbleListener listener) {
		if (instance == null) {
			instance = new VoicePlayManager();
		}
		if (listener != null) {
			instance.mListener = listener;
		}
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.stopPlay();
			instance.mListener = null;
			instance = null;
		}
	}

	public void setConvertView(View convertView) {
		mConvertView = convertView;
	}

	public void setURL(String url) {
		mURL = url;
	}

	public void startStopPlay() {
		boolean same = mPlayer != null && mURL != null && mURL.equals(mPlayingURL);
		stopPlay();
		if (same) {
			return;
		}
		final int request = ++mRequestId;
		final View view = mConvertView;
		final String url = mURL;
		if (url == null || !url.startsWith("http")) {
			play(view, url, url);
			return;
		}
		final File cache;
		try {
			cache = new File(VoiceRecoderManager.CACHE_VOICE_FILE_PATH, MD5Util.digest(url) + ".amr");
		} catch (Exception e) {
			notifyFail(view);
			return;
		}
		if (cache.exists()) {
			play(view, url, cache.getAbsolutePath());
			return;
		}
		if (mListener != null) {
			mListener.playDownload(view);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, cache);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (request != mRequestId) {
								return;
							}
							play(view, url, cache.getAbsolutePath());
						}
					});
				} catch (Exception e) {
					cache.delete();
					notifyFail(view);
				}
			}
		}).start();
	}

	private static void download(String url, File file) throws Exception {
		file.getParentFile().mkdirs();
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void play(final View view, String url, String path) {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
					if (mListener != null) {
						mListener.playCompletion(view);
					}
				}
			});
			mPlayer.prepare();
			mPlayer.start();
			mPlayingURL = url;
			mPlayingView = view;
			if (mListener != null) {
				mListener.playStart(view);
			}
		} catch (Exception e) {
			release();
			notifyFail(view);
		}
	}

	public void stopPlay() {
		if (mPlayer != null) {
			View view = mPlayingView;
			release();
			if (mListener != null && view != null) {
				mListener.playStoped(view);
			}
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayingURL = null;
		mPlayingView = null;
	}

	private void notifyFail(final View view) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.playFail(view);
				}
			}
		});
	}
}
