/*
 * Draws a horizontal progress bar with a fixed 0, 5, 10, 15 minute scale written beneath it,
 * replacing ProgressBar's own drawing. Sizes and colours start from dp/sp defaults, can be
 * overridden by XML attributes in the constructor, and are then set on the shared Paint.
 * onSizeChanged records the drawable width. onMeasure reserves room for the bar and the labels
 * when the height is not exact. onDraw splits that width at the progress ratio into a reached
 * segment and an unreached segment, then writes the labels.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.gc.app.jsk.R;

public class HorizontalProgressBar extends ProgressBar
{
	/**
	 * 文字的默认颜色
	 */
	private static final int DEFAULT_TEXT_COLOR = 0xFF8C8D8B;
	private static final int DEFAULT_TEXT_COLOR1 = 0xFF72BCFA;
    private static final int DEFAULT_TEXT_COLOR2 = 0xFFFFD954;
	private static final int DEFAULT_TEXT_COLOR3 = 0xFFFF8686;
	/**
	 * 默认的文字大小
	 */
    private static final int DEFAULT_TEXT_SIZE = 10;
	/**
	 * 未到达部分的默认颜色
	 */
	private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFD3D6DA;
	/**
	 * 进度条的默认高度
	 */
	private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 10;
	private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 0;
	private static final int DEFAULT_SIZE_TEXT_OFFSET = 10;

	protected static final int VISIBLE = 0;

	/**
	 * These field initializers run after ProgressBar's constructor has returned, so getResources
	 * already works inside sp2px and dp2px.
	 */
	protected Paint mPaint = new Paint();
	
	/**
	 * 进度条中文字字体颜色
	 */
	protected int mTextColor = DEFAULT_TEXT_COLOR;
	protected int mTextColor1 = DEFAULT_TEXT_COLOR1;
	protected int mTextColor2 = DEFAULT_TEXT_COLOR2;
	protected int mTextColor3 = DEFAULT_TEXT_COLOR3;
	/**
	 * 字体大小
	 */
	protected int mTextSize = sp2px( DEFAULT_TEXT_SIZE);
	/**
	 * 文字偏移量
	 */
	protected int mTextOffset = dp2px( DEFAULT_SIZE_TEXT_OFFSET);

	/**
	 * 滚动条滑过的高度
	 */
	protected int mReachedProgressBarHeight = dp2px( DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
  //滚动条滑过的颜色与字体颜色一样
   protected int mReachedBarColor = mTextColor;
	/**
	 * 未到达部分的颜色
	 */
	protected int mUnReachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
	/**
	 * 未到达部分的高度
	 */
	protected int mUnReachedProgressBarHeight = dp2px( DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);

	/**
	 * 可绘制区域的宽度
	 */
	protected int mRealWidth;
	/**
	 * 是否显示进度条现在的进度
	 */
	protected boolean mIfDrawText = true;

	public HorizontalProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setHorizontalScrollBarEnabled(true);
		// Attributes are read before the Paint is set up, so an XML text size and colour reach
		// mPaint.
		obtainStyledAttributes(attrs);
		mPaint.setTextSize(mTextSize);//滚动条中文字的大小
		mPaint.setColor(mTextColor);//滚动条中文字的颜色
		
	}

	/**
	 * 获取预设自定义属性
	 */
	private void obtainStyledAttributes(AttributeSet attrs)
	{
		// 获取自定义属性和默认值
		TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.HorizontalProgressBar);
		//文本的颜色
		mTextColor = ta.getColor(5, DEFAULT_TEXT_COLOR);
		//文本的大小
		mTextSize = (int) ta.getDimension(4, mTextSize);
		//已到达部分的颜色，默认与文本一样
		mReachedBarColor = ta.getColor(1, mTextColor);
		//未到达部分的颜色
		mUnReachedBarColor = ta.getColor(0, DEFAULT_COLOR_UNREACHED_COLOR);
		//已到达部分的高度
		mReachedProgressBarHeight = (int) ta.getDimension(2,mReachedProgressBarHeight);
		//未到达部分的高度
		mUnReachedProgressBarHeight = (int) ta.getDimension(3,mUnReachedProgressBarHeight);
		//文字和进度条的偏移量
		mTextOffset = (int) ta.getDimension(6, mTextOffset);

		// Any value other than 0 clears mIfDrawText. Indices 0 to 7 are positions in
		// R.styleable.HorizontalProgressBar and must follow that array's order.
		int textVisible = ta.getInt(7, VISIBLE);
		if (textVisible != VISIBLE)
		{
			mIfDrawText = false;
		}

		ta.recycle();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Only a non-EXACTLY height is replaced: the taller of the two bar heights and the bottom
		// of the scale labels drawn in onDraw, plus vertical padding.
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		//高度已确定时直接使用
		if (heightMode != MeasureSpec.EXACTLY)
		{
			//descent，表示文字的下界位置，相对于基线而言
			//ascent，表示文字的上界位置，相对于基线而言
			float textHeight = (mPaint.descent() + mPaint.ascent());

			//高度取进度条高度与刻度文字底部位置中的较大值，再加上内边距
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.ceil(getPaddingTop() + getPaddingBottom() + Math.max(
					Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight),
					Math.abs(textHeight) * 5 / 2 + mPaint.descent())),
					MeasureSpec.EXACTLY);
		}

		// Example: with ascent -9 and descent 2, the labels need 7 * 5 / 2 + 2 = 19.5 px, so a 30
		// px reached bar (10 dp at density 3) sets the height to 30 plus padding.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.save();
		//相对于原点偏移画布
		canvas.translate(getPaddingLeft(), 0);
		//计算滚动条的相对百分比
		float radio = getProgress() * 1.0f / getMax();
		//当前进度值的横坐标
		float progressPosX = mRealWidth * radio;
		//最大刻度文字
		String text = "15";
		//根据字体得到文字的宽度作为偏移量
		float textWidth = mPaint.measureText(text);
		//坐标位置整理
		float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;

		float step = mRealWidth * 1.0f/ 3;//3等分

		// Example: with mRealWidth 300 and progress 40 of 100, the ratio is 0.4, the reached
		// segment runs from 0 to 120 and the unreached one from 120 to 300. When progress and max
		// are both 0, the ratio is NaN, which fails this test.
		if (progressPosX >= 0)
		{
			//已经到达的进度条
			mPaint.setStrokeWidth(mReachedProgressBarHeight);
			// The reached part uses mTextColor1. Both lines are centred on y = 0, the top of the
			// view.
			mPaint.setColor(mTextColor1);
			canvas.drawLine(0, 0, progressPosX, 0, mPaint);
			//未到达的进度条
			mPaint.setColor(mUnReachedBarColor);
			mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
			canvas.drawLine(progressPosX , 0, mRealWidth, 0, mPaint);
		}

		//将刻度文字写入画布
		mPaint.setColor(mTextColor);

		float width = mPaint.measureText("分钟");
		
		Log.i("progress", "width = "+width );
		// textHeight is normally negative, so each label baseline sits 2.5 times the
		// ascent-plus-descent span below the bar, the same depth onMeasure reserves. With step
		// 100, labels 5 and 10 start at x 100 and 200.
		canvas.drawText("0", 5f, -5*textHeight, mPaint);
		canvas.drawText("5", step, -5*textHeight, mPaint);
		canvas.drawText("10", 2*step, -5*textHeight, mPaint);

			// Subtracting the widths of "15" and "分钟" plus 5 px makes "15分钟" end about 5 px before
			// mRealWidth.
			canvas.drawText("15分钟", mRealWidth-textWidth-width-5f, -5 * textHeight, mPaint);
		
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		//根据当前的宽度动态的赋值
		super.onSizeChanged(w, h, oldw, oldh);
		// mRealWidth stays 0 until the first size change, and onDraw scales both the bar and the
		// label positions by it.
		mRealWidth = w - getPaddingRight() - getPaddingLeft();
	}

	//把dp值转化为像素值
	protected int dp2px(int dpVal)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				getResources().getDisplayMetrics());
	}
	//把sp值转化为像素值
	protected int sp2px(int spVal)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
	}
}
