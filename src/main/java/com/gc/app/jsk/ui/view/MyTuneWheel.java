/*
 * A ruler picker that turns horizontal drags into whole tick steps of 8 dp, each tick worth
 * 1/mMod. The value is clamped to [min, max] and reported to the listener only when it changes.
 * onDraw centers the ticks on the current value and draws a red marker in the middle.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刻度尺式选值控件：左右拖动刻度，中线所指的值即当前值
 */
public class MyTuneWheel extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTickSpace;
	private float mValue;
	private float mMinValue;
	private float mMaxValue = 100;
	private int mMod = 10;
	private float mLastX;
	private float mDragged;
	private OnValueChangeListener mListener;

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	public MyTuneWheel(Context context) {
		this(context, null);
	}

	public MyTuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTickSpace = 8 * getResources().getDisplayMetrics().density;
	}

	/**
	 * @param defaultValue 初始值
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param mod 每个单位的刻度数，10 即每格 0.1
	 */
	public void initViewParam(float defaultValue, float minValue, float maxValue, int mod) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mMod = mod;
		mValue = Math.max(minValue, Math.min(maxValue, defaultValue));
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public float getValue() {
		return mValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mDragged = 0;
			// Stops parents such as a scroll view from taking over the drag; any other action
			// releases this.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// A leftward finger move adds positive distance, which raises the value.
			mDragged += mLastX - event.getX();
			mLastX = event.getX();
			// Truncation keeps the remainder for the next move. Example: with a 16 px tick space,
			// 40 px dragged gives 2 ticks and carries 8 px; -40 px gives -2 ticks and carries -8
			// px.
			int ticks = (int) (mDragged / mTickSpace);
			if (ticks != 0) {
				mDragged -= ticks * mTickSpace;
				changeValue(ticks);
			}
			return true;
		default:
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		}
	}

	private void changeValue(int ticks) {
		// Rounds to a multiple of 1/mMod so float error does not build up: 36.5 plus 2 ticks at
		// mod 10 gives 367 / 10 = 36.7.
		float value = Math.round((mValue + ticks / (float) mMod) * mMod) / (float) mMod;
		value = Math.max(mMinValue, Math.min(mMaxValue, value));
		if (value != mValue) {
			mValue = value;
			invalidate();
			if (mListener != null) {
				mListener.onValueChange(mValue);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		int height = getHeight();
		int centerTick = Math.round(mValue * mMod);
		// Enough ticks to cover half the width plus one, so the edges are always filled.
		int half = (int) (centerX / mTickSpace) + 1;
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2);
		for (int i = -half; i <= half; i++) {
			int tick = centerTick + i;
			if (tick < mMinValue * mMod || tick > mMaxValue * mMod) {
				continue;
			}
			float x = centerX + i * mTickSpace;
			// Ticks on a whole unit (tick % mMod == 0) are drawn at half the height, the others at
			// a quarter.
			canvas.drawLine(x, 0, x, tick % mMod == 0 ? height / 2f : height / 4f, mPaint);
		}
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(4);
		canvas.drawLine(centerX, 0, centerX, height * 2 / 3f, mPaint);
	}
}
