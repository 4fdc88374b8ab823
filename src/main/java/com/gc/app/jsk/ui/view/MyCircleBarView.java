/*
 * Draws a circular progress ring with a name above the centre, a value and optional side text in
 * the middle, and a unit below. setProgress counts mProgress up on a worker thread and posts
 * redraws. Each onDraw turns mProgress and mMax into a sweep angle and lays out the texts around
 * the centre computed in onSizeChanged. onMeasure sizes the radius to the view and mScale shrinks
 * ring and text. setIsCurrItem switches between a full-size coloured style and a smaller grey one
 * with thinner strokes.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gc.app.jsk.R;

public class MyCircleBarView extends View {
	private String mNameText;
	private String mCurrValText;
	private String mFluValText;
	private String mUnitText;
	private Paint mArcPaint;
	private Paint mArcBGPaint;
	private Paint mNamePaint, mValuePaint, mUnitPaint, mFluValPaint;
	private float mRadius;
	private float mCenterX;
	private float mCenterY;
	private RectF mOval;
	private float mArcWidth;
	private float mArcBgWidth;
	private int mProgress;
	/**
	 * Identifies the one counting thread allowed to keep running; setProgress replaces it, and
	 * older threads exit when they see the change.
	 */
	private volatile Thread mProgressThread;
	private int mThreshold;

	private int mMax;

	private int mIncSpeedValue;

	private int mCurrentSpeedValue;
	private float mSpeedArcWidth;
	private float mNameTextSize;
	private float mValTextSize;
	private boolean mIsCurrItem=true;//是否为当前星期的数据

	private float mScale=1;//大小比例，根据当前数据类型而变化
	private boolean mNoData=true;//是否无数据


	public MyCircleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyCircleBarView(Context context) {
		this(context, null);
	}

	public MyCircleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		mThreshold = 100;
		mIncSpeedValue = 0;
		mCurrentSpeedValue = 0;
		mSpeedArcWidth = 5;
		mMax = 100;
		mUnitText = "";
		mProgress = 0;
		mNameText = "";
		mOval = new RectF();
		mRadius = getResources().getDimensionPixelOffset(R.dimen.circle_radius);
		// Stroke widths are fixed from the dimension radius here and are not recomputed when
		// onMeasure later changes mRadius.
		mArcWidth = mRadius * 0.14f;

		mArcBgWidth = mRadius * 0.14f;

		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setColor(getResources().getColor(R.color.bg_green_01));
		BlurMaskFilter arcBlurMaskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);
		mArcPaint.setMaskFilter(arcBlurMaskFilter);

		mArcBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcBGPaint.setStyle(Paint.Style.STROKE);
		mArcBGPaint.setColor(getResources().getColor(R.color.bg_grey_01));
		BlurMaskFilter arcBgBlurMaskFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.INNER);
		mArcBGPaint.setMaskFilter(arcBgBlurMaskFilter);

		mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mValuePaint.setColor(getResources().getColor(R.color.text_color_orange_01));

		mUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnitPaint.setStyle(Paint.Style.STROKE);
		mUnitPaint.setColor(getResources().getColor(R.color.text_color_orange_01));

		mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNamePaint.setColor(getResources().getColor(R.color.text_color_orange_01));
		mNamePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mFluValPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFluValPaint.setStyle(Paint.Style.STROKE);
		mFluValPaint.setColor(getResources().getColor(R.color.text_color_red_01));

		// drawSpeed resets both stroke widths from mArcWidth and mArcBgWidth on every draw, so
		// these values only last until the first draw.
		mArcPaint.setStrokeWidth(mRadius * 0.16f);
		mArcBGPaint.setStrokeWidth(mRadius * 0.16f);

		mNameTextSize = getResources().getDimension(R.dimen.textsize_16sp);
		mValTextSize = getResources().getDimension(R.dimen.textsize_40sp);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int mWidth;
		int mHeight;
		if (widthMode == MeasureSpec.EXACTLY) {
			mWidth = width;
		} else {
			// Without an exact size, the view asks for a circle of the dimension radius plus
			// padding, whatever limit the parent gives.
			mWidth = (int) (getPaddingLeft() + getPaddingRight() + getResources().getDimensionPixelOffset(R.dimen.circle_radius) * 2);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			mHeight = height;
		} else {
			mHeight = (int) (getPaddingTop() + getPaddingBottom() + getResources().getDimensionPixelOffset(R.dimen.circle_radius) * 2);
		}
		Log.i("MyCircleBarView", "onMeasure() =====>  width: [" + mWidth + "] height: [" + mHeight + "]");
		// The radius is half the smaller inner side, then cut by 14% to leave room for the stroke;
		// an inner size of 200x300 gives 100, then 86.
		mRadius = Math.min(mWidth - getPaddingLeft() - getPaddingRight(), mHeight - getPaddingTop() - getPaddingBottom()) * 0.5f;
		mRadius -= mRadius * 0.14f;
		setMeasuredDimension(mWidth, mHeight);
	}

	private void calcSpeed() {
		// Moves mIncSpeedValue two steps toward mCurrentSpeedValue per call and clamps at the
		// target; from 5 toward 8 it goes 7, then 8.
		if (mIncSpeedValue < mCurrentSpeedValue) {
			mIncSpeedValue += 2f;
			if (mIncSpeedValue > mCurrentSpeedValue) {
				mIncSpeedValue = mCurrentSpeedValue;
			}
		} else if (mIncSpeedValue > mCurrentSpeedValue) {
			mIncSpeedValue -= 2f;
			if (mIncSpeedValue < mCurrentSpeedValue) {
				mIncSpeedValue = mCurrentSpeedValue;
			}
		}
	}


	private void drawSpeed(Canvas canvas) {
		mNamePaint.setTextSize(mNameTextSize*mScale);
		mUnitPaint.setTextSize(mNameTextSize);
		mFluValPaint.setTextSize(mNameTextSize);

		// Non-current items get half-width strokes on top of the scale.
		if (mIsCurrItem)
		{
			mArcBGPaint.setStrokeWidth(mArcBgWidth*mScale);
			mArcPaint.setStrokeWidth(mArcWidth*mScale);

			mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		else
		{
			mArcBGPaint.setStrokeWidth(mArcBgWidth*mScale*0.5f);
			mArcPaint.setStrokeWidth(mArcWidth*mScale*0.5f);

			mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		}

		// 绘制圆弧
		float sweepAngle = mProgress * 360f / mMax;
		// mProgress is an int, so the sweep grows in steps of 360/mMax degrees; with mMax 100,
		// progress 25 gives 90. At or past mMax the ring is full, and with mMax 0 the division
		// gives Infinity or NaN, which this check replaces with 360.
		if (mProgress >= mMax) {
			sweepAngle = 360;
		}
		if (mProgress == mMax / 2f) {
			sweepAngle = 180;
		}
		mOval.left = mCenterX - mRadius*mScale;
		mOval.top = mCenterY - mRadius * mScale;
		mOval.right = mCenterX + mRadius * mScale;
		mOval.bottom = mCenterY + mRadius *mScale;
		// The background ring is always a full circle; the progress arc starts at the top, and the
		// negative sweep draws it counter-clockwise.
		canvas.drawArc(mOval, -90, 360, false, mArcBGPaint);
		canvas.drawArc(mOval, -90, -sweepAngle, false, mArcPaint);
		// 第一个RectF参数的意义——是圆弧所在的椭圆对象。
		// 第二个参数是圆弧起始角度。
		// 第三个参数是圆弧经过的角度，顺时针为正方向。
		// 第四个是是否使用中心。
		// 最后一个就是画笔对象了。

		// 绘制名称值

		mNamePaint.setTextSize(mNameTextSize*mScale);
		mValuePaint.setTextSize(mValTextSize*mScale);
		mUnitPaint.setTextSize(mNameTextSize*mScale);
		mFluValPaint.setTextSize(mNameTextSize*mScale);

		// Value text is orange at full size only for a current item with data; otherwise it is
		// grey at 60%, overriding whatever colour setIsCurrItem gave mValuePaint.
		if(!mNoData&&mIsCurrItem)
		{
			mValuePaint.setColor(getResources().getColor(R.color.text_color_orange_01));
			mValuePaint.setTextSize(mValTextSize*mScale);
		}
		else
		{
			mValuePaint.setColor(getResources().getColor(R.color.text_color_grey_02));
			mValuePaint.setTextSize(mValTextSize*mScale*0.6f);
		}

		// The name sits centred halfway between the centre and the top of the ring; the unit
		// mirrors it in the lower half.
		if (!TextUtils.isEmpty(mNameText)) {
			canvas.drawText(mNameText,
					mCenterX - mNamePaint.measureText(mNameText) * 0.5f,
					mCenterY - (mRadius*mScale) * 0.5f + mNamePaint.getTextSize() * 0.5f, mNamePaint);
		}


		if (!TextUtils.isEmpty(mUnitText)) {
			canvas.drawText(
					mUnitText,
					mCenterX - mUnitPaint.measureText(mUnitText) * 0.5f,
					mCenterY + (mRadius*mScale) * 0.5f
							+ mUnitPaint.getTextSize() * 0.5f, mUnitPaint);

		}
		if (!TextUtils.isEmpty(mCurrValText)) {// 绘制最新数据
			// With side text present, the value and side text are centred as one line: the value
			// shifts left by half the side text's width, and the side text starts at the value's
			// right edge (centre + valueWidth/2 - sideWidth/2).
			if (!TextUtils.isEmpty(mFluValText)) {
				// 偏移
				canvas.drawText(
						mCurrValText,
						mCenterX - mValuePaint.measureText(mCurrValText) * 0.5f - mUnitPaint.measureText(mFluValText)
								* 0.5f, mCenterY + mValuePaint.getTextSize() * 0.5f, mValuePaint);
				// The width is measured with mUnitPaint, which carries the same text size as
				// mFluValPaint.
				canvas.drawText(mFluValText, mCenterX + mValuePaint.measureText(mCurrValText) * 0.5f
						+ mUnitPaint.measureText(mFluValText) * 0.5f - mUnitPaint.measureText(mFluValText), mCenterY
						+ mValuePaint.getTextSize() * 0.5f, mFluValPaint);
			} else {

				canvas.drawText(mCurrValText, mCenterX - mValuePaint.measureText(mCurrValText) * 0.5f, mCenterY
						+ mValuePaint.getTextSize() * 0.5f, mValuePaint);
			}
		}

	}



	@Override
	protected void onDraw(Canvas canvas) {
		drawSpeed(canvas);
		// Steps the speed value once per draw, after the frame is drawn.
		calcSpeed();
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Centre of the ring and texts; until this runs, both are 0.
		mCenterX = w * 0.5f;
		mCenterY = h * 0.5f;
	}



	/**
	 * 设置数值右侧显示的文字
	 *
	 * @param text
	 */
	public void setBottomText(String text) {
		this.mFluValText = text;
		invalidate();
	}

	/**
	 * 设置进度最大值
	 *
	 * @param max
	 */
	public void setMax(int max) {
		// Does not redraw; the new maximum shows on the next draw.
		this.mMax = max;
	}

	/**
	 * 设置顶部名称
	 *
	 * @param nameText
	 */
	public void setNameText(String nameText) {
		this.mNameText = nameText;
		// postInvalidate lets this be called off the UI thread, unlike the invalidate used by the
		// other setters.
		postInvalidate();
	}

	/**
	 * 设置顶部名字颜色
	 *
	 * @param textColor
	 */
	public void setNameColor(int textColor) {

		mNamePaint.setColor(textColor);
		invalidate();
	}

	/**
	 * 传入新进度
	 *
	 * @param progress
	 */
	public void setProgress(final float progress) {
		// Restarts from 0 and counts up by 1 every 10ms on a new thread, redrawing each step; e.g.
		// 50 takes about 0.5s. Calling again while running stops the earlier thread and starts
		// over.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					synchronized (MyCircleBarView.this) {
						// Exits once a newer setProgress call owns the counter or the target is
						// reached; a fractional target rounds up, so 2.5 stops at 3.
						if (mProgressThread != Thread.currentThread() || mProgress >= progress) {
							break;
						}
						mProgress++;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// postInvalidate is used because this runs off the UI thread; an interrupt is
					// only printed, and the loop goes on.
					postInvalidate();
				}
			}
		});
		// The reset and handover share the lock the counting loop uses, so an older thread sees it
		// is replaced on its next check and stops.
		synchronized (this) {
			mProgress = 0;
			mProgressThread = thread;
		}
		thread.start();
	}

	/**
	 * 设置绘制内容轮廓大小
	 *
	 * @param scale
	 */
	public void setRadiusByScale(float scale) {
		// Values above 1 are capped at 1; there is no lower bound. setIsCurrItem overwrites
		// mScale, so call this after it.
		this.mScale = scale> 1 ? 1 : scale;
		invalidate();
	}

	/**
	 * 设置顶部需要显示的值
	 *
	 * @param text
	 */
	public void setTopText(String text) {
		this.mCurrValText = text;
		invalidate();
	}

	/**
	 * 设置单位名称
	 *
	 * @param unit
	 */
	public void setUnit(String unit) {
		// Does not redraw, so the unit shows on the next draw.
		this.mUnitText = unit;
	}

	/**
	 * 设置进度条颜色
	 *
	 * @param arcPaintColor
	 */
	public void setArcPaintColor(int arcPaintColor) {
		// Kept until the next setIsCurrItem call resets the ring colours.
		mArcPaint.setColor(arcPaintColor);
		invalidate();
	}

	/**
	 * 设置是否无数据
	 *
	 * @param noData	true无数据，false有数据
	 */
	public void setNoData(boolean noData){
		this.mNoData = noData;
		invalidate();
	}
	/**
	 * 设置进度条背景颜色
	 *
	 * @param arcBGPaintColor
	 */
	public void setArcBGPaintColor(int arcBGPaintColor) {
		mArcBGPaint.setColor(arcBGPaintColor);
		invalidate();
	}

	public boolean isCurrItem() {
		return mIsCurrItem;
	}

	/**
	 *设置当前item是否是本周所见内容
	 * @param mIsCurrItem  true表示为本周的
	 *                             false表示为历史的
	 */
	public void setIsCurrItem(boolean mIsCurrItem) {
		this.mIsCurrItem = mIsCurrItem;
		if (mIsCurrItem)
		{
			mNamePaint.setColor(getResources().getColor(R.color.text_color_orange_01));
			mValuePaint.setColor(getResources().getColor(R.color.text_color_orange_01));
			mUnitPaint.setColor(getResources().getColor(R.color.text_color_orange_01));
			mFluValPaint.setColor(getResources().getColor(R.color.text_color_red_01));
			mArcBGPaint.setColor(getResources().getColor(R.color.bg_grey_01));
			mArcPaint.setColor(getResources().getColor(R.color.bg_green_01));
			mScale = 1;

		}else{

			mNamePaint.setColor(getResources().getColor(R.color.text_color_grey_02));
			mValuePaint.setColor(getResources().getColor(R.color.text_color_grey_02));
			mFluValPaint.setColor(getResources().getColor(R.color.text_color_grey_02));
			mUnitPaint.setColor(getResources().getColor(R.color.text_color_grey_02));
			mArcBGPaint.setColor(getResources().getColor(R.color.bg_grey_01));
			// The progress arc takes the background grey, so a past item's ring looks uniform.
			mArcPaint.setColor(getResources().getColor(R.color.bg_grey_01));
			mScale = 0.6f;

		}
		invalidate();
	}

}
