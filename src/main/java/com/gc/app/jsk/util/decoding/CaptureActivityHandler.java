/*
 * Runs the scan loop. The constructor starts a decode thread and asks for one preview frame; each
 * frame is decoded on that thread, and a miss asks for the next frame, so only one frame is in
 * flight at a time. A hit is sent as a message to this main-looper handler, which calls
 * handleDecode. quitSynchronously clears running, which both threads check, and stops the thread.
 */
package com.gc.app.jsk.util.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.gc.app.jsk.ui.activity.mine.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码界面的解码：逐帧取相机预览交给 zxing 解码（在解码线程），解出后在主线程回调 activity.handleDecode
 */
public class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {
	private static final int DECODE_SUCCEEDED = 1;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private volatile boolean running = true;

	/**
	 * @param decodeFormats 要识别的码制，null 为全部
	 * @param characterSet 字符集，null 为默认
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty format list is treated like null: no format hint is set, so all formats are
		// tried.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		activity.drawViewfinder();
		activity.getCameraManager().requestPreviewFrame(this);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The preview size is read here, on the callback thread, and passed along with the frame.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, size.width, size.height);
			}
		});
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Uses the whole frame, reading the leading width × height luminance bytes of the YUV
			// preview.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} catch (IllegalArgumentException e) {
			// 帧数据与预览尺寸不符
		} finally {
			// Clears the reader's state after every attempt, whether a code was found or not.
			reader.reset();
		}
		// After quit, no frame is requested and no result is sent.
		if (!running) {
			return;
		}
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			activity.getCameraManager().requestPreviewFrame(this);
		}
	}

	@Override
	public void handleMessage(Message message) {
		// running is checked again because a result can be queued before quit.
		if (message.what == DECODE_SUCCEEDED && running) {
			activity.handleDecode((Result) message.obj, null);
		}
	}

	/**
	 * 停止解码并等解码线程结束
	 */
	public void quitSynchronously() {
		running = false;
		decodeThread.quit();
		try {
			// Waits at most 500 ms for the decode thread to end.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Drops results still queued so that handleDecode is not called after quit.
		removeMessages(DECODE_SUCCEEDED);
	}
}
