/*
 * Runs a camera barcode scan. onResume builds a fresh CameraManager and opens the camera either at
 * once or from surfaceCreated once the preview surface exists, then starts a
 * CaptureActivityHandler that drives decoding. When the handler reports a result through
 * handleDecode, the screen beeps and vibrates, opens QRCodeResultActivity with the format and
 * text, and finishes. onPause stops the handler and closes the camera, so each resume rebuilds
 * both. mHasSurface is the shared flag that keeps the camera from being opened twice for one
 * surface.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.qrcode.ViewFinderView;
import com.gc.app.jsk.util.decoding.CaptureActivityHandler;
import com.gc.app.jsk.util.decoding.InactivityTimer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.android.camera.CameraManager;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	public static final String QR_RESULT = "RESULT";
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Decoding handler, created by initCamera only after the camera opens. It is null while paused
	 * or when opening failed, and getHandler exposes that state.
	 */
	private CaptureActivityHandler handler;
	private CameraManager mCameraManager;
	private ViewFinderView mViewFinderView;
	private SurfaceView mSurfaceView;
	private AlertDialog mDialog;

	private Vector<BarcodeFormat> mBarcodeFormats;
	private String characterSet;
	private InactivityTimer mInactivityTimer;
	private MediaPlayer mMediaPlayer;
	private boolean mPlayBeep;
	private boolean vibrate;
	private boolean mHasSurface;

	private RelativeLayout headLayout;
	private TextView backTV;
	private TextView lampTV;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_capture);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mViewFinderView = (ViewFinderView) findViewById(R.id.viewfinderview);
		headLayout = (RelativeLayout) findViewById(R.id.capture_headview);
		backTV = (TextView) findViewById(R.id.capture_back);
		lampTV = (TextView) findViewById(R.id.capture_lamp);
		// Keeps the display awake for as long as the scanner is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void initData() {
		mHasSurface = false;
		mInactivityTimer = new InactivityTimer(this);
		// The header background gets alpha 100 of 255 and a height of one fifth of the screen
		// height stored in JSKApplication.
		headLayout.getBackground().setAlpha(100);
		headLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, JSKApplication.sHeight / 5));
		lampTV.setText("打开");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_back:
			finish();
			break;
		case R.id.capture_lamp:
			// Uses the CameraManager built in the latest onResume.
			mCameraManager.switchFlashLight(lampTV);
			break;
		}
	}

	@Override
	protected void registerListener() {
		backTV.setOnClickListener(this);
		lampTV.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager is built on every resume because onPause closes the driver of the
		// previous one.
		mCameraManager = new CameraManager(getApplication());
		mViewFinderView.setCameraManager(mCameraManager);
		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();

		if (mHasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// The camera preview needs this surface type on old Android releases; later releases
			// set it automatically and ignore the call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Both are passed as null to the decoding handler that initCamera creates.
		mBarcodeFormats = null;
		characterSet = null;
		mPlayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is muted whenever the ringer mode is anything other than normal.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			mPlayBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is stopped and dropped before the driver closes, and nulling it lets the
			// next initCamera create a new one.
			handler.quitSynchronously();
			handler = null;
		}
		mCameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		mInactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening fails, the preview is blacked out and a dialog is shown whose button
			// finishes the screen. No decoding handler is created in that case.
			mCameraManager.openDriver(surfaceHolder);
		} catch (Exception e) {
			mSurfaceView.setBackgroundColor(android.graphics.Color.BLACK);
			mDialog = new AlertDialog.Builder(this).create();
			if (!mDialog.isShowing()) {
				mDialog.show();
				Window window = mDialog.getWindow();
				window.setContentView(R.layout.dialog_main_capture);
				Button btn = (Button) window.findViewById(R.id.main_btn_capture_ok);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
			}
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, mBarcodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a second initCamera for the same surface. surfaceDestroyed clears it, so
		// the next surface opens the camera again.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	public ViewFinderView getViewFinderView() {
		return mViewFinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		mViewFinderView.drawViewfinder();
	}

	/**
	 * Called with a decoded result. It notifies the inactivity timer, beeps and vibrates, then
	 * hands off to the result screen.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		mInactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		showResult(rawResult, barcode);

	}

	/**
	 * 跳转到显示结果页面
	 * @param rawResult
	 * @param barcode
	 */
	private void showResult(Result rawResult, Bitmap barcode) {
		Intent intent = new Intent(this, QRCodeResultActivity.class);
		intent.putExtra("type", rawResult.getBarcodeFormat());
		intent.putExtra("result", rawResult.getText());
		startActivity(intent);
		finishActivity();
	}



	private void initBeepSound() {
		// The player is built once and kept across resumes. If loading the asset throws
		// IOException, mMediaPlayer stays null and no beep plays.
		if (mPlayBeep && mMediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
				mMediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// Both channels play at one tenth of full volume.
				mMediaPlayer.setVolume(0.1f, 0.1f);
				mMediaPlayer.prepare();
			} catch (IOException e) {
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (mPlayBeep && mMediaPlayer != null) {
			mMediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// VIBRATE_DURATION is in milliseconds, so each decode vibrates for 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports RESULT_CANCELED to the caller and consumes the key, so the superclass
			// never sees it.
			setResult(RESULT_CANCELED);
			finish();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Swallow the focus and camera keys
			flag = true;
		}
		return flag ? true : super.onKeyDown(keyCode, event);
	}
}
