/*
 * Draws a pie wedge for a progress value from 0 to 100 in semi-transparent white; setProgress
 * clamps the value and redraws.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼状进度（0-100），上传图片、语音时盖在消息上
 */
public class ProgressPieView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public ProgressPieView(Context context) {
		this(context, null);
	}

	public ProgressPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x99FFFFFF);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Uses the largest centered square, so the pie stays round in a view that is not square.
		mOval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		// Starts at 12 o'clock and sweeps clockwise; progress 25 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, true, mPaint);
	}
}
