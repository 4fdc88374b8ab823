// Replacement for the app-bundled zxing camera manager (as far as the app calls it): opens the camera onto the
// preview surface, closes it, hands one preview frame at a time to the decoder, and switches the torch, naming on
// the label what a tap will do next.
package com.zxing.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class CameraManager {

	private Camera camera;
	private boolean torchOn;

	public CameraManager(Context context) {
	}

	/**
	 * Unlike zxing's CameraManager, this opens the camera with its default parameters: it sets no
	 * preview size and never reads the context.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException("camera cannot be opened", e);
			}
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			torchOn = false;
		}
	}

	/** The next preview frame goes to the callback once; nothing happens when the camera is closed. */
	public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/** Does nothing when the camera is closed or has no torch. */
	public synchronized void switchFlashLight(TextView label) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			return;
		}
		torchOn = !torchOn;
		parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		label.setText(torchOn ? "关闭" : "打开");
	}
}
