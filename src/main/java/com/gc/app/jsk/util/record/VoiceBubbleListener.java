package com.gc.app.jsk.util.record;

import android.view.View;

/**
 * 语音消息播放状态回调（在主线程回调），参数是该条语音的气泡 View
 */
public interface VoiceBubbleListener {
	void playFail(View messageBubble);

	void playStoped(View messageBubble);

	void playStart(View messageBubble);

	void playDownload(View messageBubble);

	void playCompletion(View messageBubble);
}
