/*
 * Holds chart data and builds a View for it when execute is called. The inner view sizes its
 * margins and text from one text size of screenWidth/36 and scales all series against one shared
 * min and max. It draws the axes, the min and max labels, the x labels, and each series as dots
 * joined by lines.
 */
package com.gc.app.jsk.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.gc.app.jsk.R;

import java.util.List;

/**
 * 近期检测折线图：每组 y 值一条折线，x 轴为日期标签；颜色与下方图例一致（蓝、橙）
 */
public class RecentDetectChartView {
	private final String[] xValues;
	private final List<double[]> yValues;
	private final String[] names;
	private final int screenWidth;

	public RecentDetectChartView(String[] xValues, List<double[]> yValues, String[] names, int screenWidth) {
		this.xValues = xValues;
		this.yValues = yValues;
		this.names = names;
		this.screenWidth = screenWidth;
	}

	public View execute(Context context) {
		return new ChartView(context);
	}

	private class ChartView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int[] mColors;

		ChartView(Context context) {
			super(context);
			mColors = new int[] { context.getResources().getColor(R.color.recent_detectview_blue),
					context.getResources().getColor(R.color.recent_detectview_orange) };
			// Series names are used only as the accessibility description.
			setContentDescription(names == null ? null : String.join(",", names));
			mPaint.setTextSize(screenWidth / 36f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float left = mPaint.getTextSize() * 3, bottom = getHeight() - mPaint.getTextSize() * 2;
			float right = getWidth() - mPaint.getTextSize(), top = mPaint.getTextSize();
			// The range spans every series, so all lines share one y scale.
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double[] series : yValues) {
				for (double v : series) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
			// Equal values would divide by zero below; widening the range by one puts a flat
			// series on the bottom axis, so all 5s map into the range 5 to 6.
			if (max == min) {
				max = min + 1;
			}
			mPaint.setColor(Color.LTGRAY);
			mPaint.setStrokeWidth(1);
			canvas.drawLine(left, bottom, right, bottom, mPaint);
			canvas.drawLine(left, top, left, bottom, mPaint);
			canvas.drawText(String.valueOf(max), 0, top + mPaint.getTextSize() / 2, mPaint);
			canvas.drawText(String.valueOf(min), 0, bottom, mPaint);
			// Labels are evenly spaced: five labels over 400 px give a step of 100; with one label
			// the step is 0 and all points sit on the y axis.
			float step = xValues.length > 1 ? (right - left) / (xValues.length - 1) : 0;
			for (int i = 0; i < xValues.length; i++) {
				canvas.drawText(xValues[i], left + i * step - mPaint.measureText(xValues[i]) / 2, getHeight() - 4, mPaint);
			}
			mPaint.setStrokeWidth(4);
			for (int s = 0; s < yValues.size(); s++) {
				double[] series = yValues.get(s);
				// Colors repeat every two series, blue then orange, matching the legend.
				mPaint.setColor(mColors[s % mColors.length]);
				for (int i = 0; i < series.length; i++) {
					float x = left + i * step;
					// Maps min to the bottom and max to the top.
					float y = (float) (bottom - (series[i] - min) / (max - min) * (bottom - top));
					canvas.drawCircle(x, y, 6, mPaint);
					if (i > 0) {
						float px = left + (i - 1) * step;
						float py = (float) (bottom - (series[i - 1] - min) / (max - min) * (bottom - top));
						canvas.drawLine(px, py, x, y, mPaint);
					}
				}
			}
		}
	}
}
