/*
 * A scanner overlay: a centered square two thirds of the shorter side is left clear with a green
 * border, and the rest of the view is dimmed. drawViewfinder only requests a redraw.
 */
package com.gc.app.jsk.ui.view.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.android.camera.CameraManager;

/**
 * 扫码取景框：中间方框透明，四周半透明遮罩
 */
public class ViewFinderView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager mCameraManager;

	public ViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		mCameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		int size = Math.min(width, height) * 2 / 3;
		// Example: 1080 × 1920 gives size 720, left 180 and top 600.
		int left = (width - size) / 2, top = (height - size) / 2;
		mPaint.setColor(0x60000000);
		// Four non-overlapping bands around the square, so no part of the mask is painted twice.
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top, left, top + size, mPaint);
		canvas.drawRect(left + size, top, width, top + size, mPaint);
		canvas.drawRect(0, top + size, width, height, mPaint);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		canvas.drawRect(left, top, left + size, top + size, mPaint);
		// Set back to FILL because the shared paint must fill the mask bands on the next draw.
		mPaint.setStyle(Paint.Style.FILL);
	}
}
