/*
 * Keeps the newest ECG samples in a ring buffer and redraws them as a scrolling trace, with red
 * dots at recorded QRS positions. drawEcgData appends samples and can filter them first. setQRSPos
 * stores positions as absolute sample numbers measured against the same running count. onDraw maps
 * as many of the newest samples as fit in the width onto the right edge and marks any stored QRS
 * that is still visible. resetEnhancedFilter clears both counts and the display filter.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evdabex.ecgmonitor.ac.MainsFreqFilter_MeanValue;
import com.evdabex.ecgmonitor.common.OnWinFocusChangeListener;

/**
 * 实时心电图：300Hz 的采样按 25mm/s、10mm/mV（2000/mV）从左往右滚动绘制，最新的在右边，
 * QRS 位置画红点。肌电滤波打开且未用增强滤波时，显示前再做一次工频均值滤波。
 */
public class EcgRealTimeView extends View {

	private static final int SAMPLE_RATE = 300;
	private static final float COUNTS_PER_MV = 2000f;

	/**
	 * Holds 10 seconds at 300 samples per second, and a sample's slot is its absolute number %
	 * length.
	 */
	private short[] samples = new short[SAMPLE_RATE * 10];
	/**
	 * Keeps counting past the buffer size; onDraw and setQRSPos both work with this absolute
	 * count.
	 */
	private int total;// 已绘制的采样数
	/**
	 * Keeps the last 32 QRS sample numbers in a ring, while qrsCnt counts all the ones ever
	 * recorded.
	 */
	private int[] qrs = new int[32];
	private int qrsCnt;
	private boolean muscleFilter, enhancedFilter;
	private MainsFreqFilter_MeanValue displayFilter = new MainsFreqFilter_MeanValue();
	private OnWinFocusChangeListener winFocusChangeListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public EcgRealTimeView(Context context) {
		this(context, null);
	}

	public EcgRealTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(2);
	}

	public void setOnWinFocusChangeListener(OnWinFocusChangeListener l) {
		winFocusChangeListener = l;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (winFocusChangeListener != null) {
			winFocusChangeListener.onWinFocusChanged(hasWindowFocus);
		}
	}

	public void setIsMuscleFilter(boolean status) {
		muscleFilter = status;
	}

	public void setIsEnhancedFilter(boolean status) {
		enhancedFilter = status;
	}

	public void setMainsFrequency(int freq) {
		displayFilter.setMainsFrequency(freq);
	}

	/**
	 * 清空曲线和显示滤波
	 */
	public void resetEnhancedFilter() {
		displayFilter.doInitEnhancedFilter();
		total = 0;
		qrsCnt = 0;
		postInvalidate();
	}

	/**
	 * pos：QRS 在下一批数据之前多少个采样（负数则在下一批之中）
	 */
	public void setQRSPos(int pos) {
		// Stored as an absolute number, total - pos. With total 900 and pos 30 the mark is sample
		// 870, and a negative pos points into the batch that has not arrived yet.
		qrs[qrsCnt++ % qrs.length] = total - pos;
	}

	public void drawEcgData(short[] data, int start, int len) {
		for (int i = start; i < start + len; i++) {
			double v = data[i];
			// The extra display filter runs only when the muscle filter is on and the enhanced
			// filter is off.
			if (muscleFilter && !enhancedFilter) {
				v = displayFilter.doProcessSampleEnhanced(v);
			}
			// The cast to short drops any fractional part the filter produced.
			samples[total++ % samples.length] = (short) v;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Pixels per cm come from the horizontal dpi. At 25 mm/s one second spans 2.5 cm, so with
		// xdpi 254 (100 px/cm) dx is 250/300 ≈ 0.83 px per sample.
		float dpcm = getResources().getDisplayMetrics().xdpi / 2.54f;
		float dx = dpcm * 2.5f / SAMPLE_RATE;// 25mm/s
		// The vertical scale also uses the horizontal density, so 2000 counts is 1 cm (10 mm per
		// mV).
		float dy = dpcm / COUNTS_PER_MV;// 10mm/mV
		int w = getWidth(), h = getHeight();
		// Draws no more samples than have been recorded, the buffer holds, or fit the width. For
		// example, a width of 1080 with dx 0.83 allows 1297 samples.
		int cnt = Math.min(total, Math.min(samples.length, (int) (w / dx) + 1));
		path.rewind();
		for (int i = 0; i < cnt; i++) {
			int idx = total - cnt + i;
			// The newest sample sits at x = w - dx, and positive values are drawn above the
			// vertical centre.
			float x = w - (cnt - i) * dx, y = h / 2f - samples[idx % samples.length] * dy;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		// Walks at most the last 32 stored QRS marks and draws only those whose sample is still on
		// screen, as a 4 px dot 8 px above the trace.
		for (int i = Math.max(0, qrsCnt - qrs.length); i < qrsCnt; i++) {
			int idx = qrs[i % qrs.length];
			if (idx >= total - cnt && idx < total) {
				canvas.drawCircle(w - (total - idx) * dx, h / 2f - samples[idx % samples.length] * dy - 8, 4, paint);
			}
		}
	}

	/**
	 * 当前曲线的截图，用于上传
	 */
	public Bitmap saveBitmap() {
		// Each side is at least 1 px because createBitmap rejects a zero size. The white fill
		// gives the snapshot a background before draw renders the view onto it.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		draw(canvas);
		return bitmap;
	}
}
