/*
 * Draws a light grey ECG-paper grid whose spacing follows the screen's physical density.
 * onSizeChanged turns the display dpi into pixels per centimetre, stores the new size and rebuilds
 * a thin path and a bold path; onDraw strokes both. Horizontal lines are laid out outward from the
 * vertical centre, so a bold line always runs through the middle.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 心率，血氧detail的那个背景格子
 * 
 *
 */
public class EcgGridView extends View {

	private Paint paint = new Paint();
	// 1英寸=2.54cm
	private float xdpcm;// x方向每厘米像素数
	private float ydpcm;// y方向每厘米像素数
	private int width;// 宽
	private int height;// 高
	private Path path; // 细线路径
	private Path boldPath;// 粗线路径

	public EcgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
	}

	private void preparePaths() {
		if (path == null) {
			path = new Path();
			boldPath = new Path();
		}
		path.rewind(); // 清除path上面的绘制
		boldPath.rewind(); // 清除path上面的绘制

		// 小格子的竖线
		int xcnt = (int) (width / (xdpcm / 10)) + 1;// 列数
		float cx = 0;
		for (int i = 0; i < xcnt; i++) {
			if (i % 5 != 0) {
				path.moveTo(cx, 0);
				path.lineTo(cx, height);
			}
			cx += xdpcm / 10;
		}

		// 小格子的横线
		int ycnt = (int) (height / (ydpcm / 10)) + 1;// 行数
		float dy = 0;
		// Each pass draws one line above and one below the centre, so ycnt/2 passes cover the full
		// height.
		for (int i = 0; i < ycnt / 2; i++) {
			if (i % 5 != 0) {
				path.moveTo(0, (height / 2) + dy);
				path.lineTo(width, (height / 2) + dy);
				path.moveTo(0, (height / 2) - dy);
				path.lineTo(width, (height / 2) - dy);
			}
			dy += ydpcm / 10;
		}

		// 大格子的竖线
		xcnt = (int) ((width * 2) / xdpcm) + 1;
		cx = 0;
		for (int i = 0; i < xcnt; i++) {
			boldPath.moveTo(cx, 0);
			boldPath.lineTo(cx, height);
			cx += xdpcm / 2;
		}

		// 大格子的横线
		boldPath.moveTo(0, height / 2);
		boldPath.lineTo(width, height / 2);
		ycnt = (int) ((height * 2) / ydpcm) + 2;
		dy = ydpcm / 2;
		// Starts at i = 1 with a half-centimetre offset because the centre line has already been
		// added.
		for (int i = 1; i < ycnt / 2; i++) {
			boldPath.moveTo(0, (height / 2) + dy);
			boldPath.lineTo(width, (height / 2) + dy);
			boldPath.moveTo(0, (height / 2) - dy);
			boldPath.lineTo(width, (height / 2) - dy);
			dy += ydpcm / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);// 不填充，只描边
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		// Relies on onSizeChanged having built the paths before the first draw.
		canvas.drawPath(path, paint);
		paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		paint.setStrokeWidth(2.5f);
		canvas.drawPath(boldPath, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		xdpcm = (dm.xdpi / 2.54f) * 1;
		ydpcm = (dm.ydpi / 2.54f) * 1;
		// Vertical spacing reuses the horizontal density so grid cells stay square.
		ydpcm = xdpcm;
		width = w;
		height = h;
		preparePaths();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
