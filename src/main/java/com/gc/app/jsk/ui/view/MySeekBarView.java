/*
 * Draws a read-only horizontal bar: a strip split into equal colored segments, a fixed label
 * centered beneath it, and above it a marker bitmap with value and unit text placed in proportion
 * to progress. onSizeChanged derives all geometry from the view size. The width gives the pixels
 * per progress step, and the height gives the bar height, marker size and text sizes. onDraw only
 * reads those values. Setters store values without invalidating, and reDraw requests the repaint.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gc.app.jsk.R;

/**
 * 
 * @explain 只读滑动条
 */
public class MySeekBarView extends View {
	//坐标X，Y;
	private int	XPoint	= 0;
	/**
	 * Set to the view height; YPoint / 2 is the vertical middle from which every y position in
	 * onDraw is measured.
	 */
	private int	YPoint	= 0;
	//进度条总长度,高度
	private int	XLength	= 0;
	private int	YLength	= 0;
	//进度条高度
	private int	progressHeight	= 20;
	//画笔
	private Paint	strokePaint;
	private Paint	fillPaint;
	private Paint	textPaint;
	//文字size，高度
	private float	textSize	= 24f;
	private float	textHeight;
	//进度值
	private int	progress		= 0;
	//最大进度值
	private int	maxProgress	= 100;
	//步长
	private float	spacing		= 1f;
	/**
	 * Marker image drawn over the bar; onDraw skips the marker and its text when this is null.
	 */
	private Bitmap	bitmap;
	private String	unit		= "";
	private String	value		= "";
	private RectF		rectf;
	private Rect		rect;
	//颜色档数
	private int			gradeCount;
	//颜色
	private int[]		colors;
	private Paint.FontMetrics	textFm;

	public MySeekBarView(Context context) {
		super(context);
		init();
	}

	public MySeekBarView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init();
	}

	public MySeekBarView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		init();
	}

	private void init() {
		gradeCount = 5;
		// Default of five segments, mirrored from both ends toward the middle color; setColor
		// replaces them.
		colors = new int[] { Color.parseColor("#ff8a22"), Color.parseColor("#d4eb14"), Color.parseColor("#63d400"), Color.parseColor("#d4eb14"), Color.parseColor("#ff8a22") };
		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.GREEN);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.BLUE);
		try {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sign_myseekbar);
		}
		catch (Exception exception) {
			bitmap = null;
		}
		this.setMeasuredDimension(100, 50);
		// Source rectangle covering the whole marker bitmap, which is scaled into rectf on each
		// draw.
		rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The segment count always follows colors, so a value from setGradeCount is replaced here
		// before drawing.
		if (gradeCount != colors.length) {
			gradeCount = colors.length;
		}
		if (bitmap != null) {
			// Progress is clamped into 0..maxProgress, and the clamped value is stored back in the
			// field.
			if (progress > maxProgress) {
				progress = maxProgress;
			}
			else if (progress < 0) {
				progress = 0;
			}
			// Marker center x and marker size: with width 400, max 100 and height 80, spacing is
			// 4, so progress 50 gives xp 200, and sw is 20.
			float xp = XPoint + spacing * progress;
			int sw = YLength / 4;
			float s1 = strokePaint.measureText(value);
			float f2 = fillPaint.measureText(unit);
			fillPaint.setColor(Color.GREEN);
			// Marker and text are drawn at xp only when the marker's left edge is past 0 and the
			// text's right end is inside the width; otherwise they are pinned to the left edge, or
			// shifted so the unit text ends at XLength.
			if ((xp - sw / 2 > 0) && (xp + sw / 2 + s1 + f2 < XLength)) {
				// The marker sits just above the bar: with height 80 and bar height 20, its bottom
				// is at 40 - 10 - 3 = 27 and its top at 7.
				rectf = new RectF(xp - sw / 2, (float) (YPoint / 2 - progressHeight / 2 - 3 - sw), xp + sw / 2, (float) (YPoint / 2 - progressHeight / 2 - 3));
				canvas.drawBitmap(bitmap, rect, rectf, null);
				canvas.drawText(value, xp + sw / 2 + 5, (float) (YPoint / 2 - progressHeight / 2 - 5), strokePaint);
				canvas.drawText(unit, xp + sw / 2 + 5 + s1, (float) (YPoint / 2 - progressHeight / 2 - 5), fillPaint);
			}
			else {
				if (xp - sw / 2 <= 0) {
					rectf = new RectF(0.0F, (float) (YPoint / 2 - progressHeight / 2 - 3 - sw), (float) sw, (float) (YPoint / 2 - progressHeight / 2 - 3));
					canvas.drawBitmap(bitmap, rect, rectf, null);
					canvas.drawText(value, (float) (sw + 5), (float) (YPoint / 2 - progressHeight / 2 - 5), strokePaint);
					canvas.drawText(unit, (float) (sw + 5) + s1, (float) (YPoint / 2 - progressHeight / 2 - 5), fillPaint);
				}
				else {
					if (xp + sw / 2 + s1 + f2 >= XLength) {
						rectf = new RectF(XLength - sw - s1 - f2 - 5, (float) (YPoint / 2 - progressHeight / 2 - 3 - sw), XLength - s1 - f2 - 5, (float) (YPoint / 2 - progressHeight / 2 - 3));
						canvas.drawBitmap(bitmap, rect, rectf, null);
						canvas.drawText(value, XLength - s1 - f2, (float) (YPoint / 2 - progressHeight / 2 - 5), strokePaint);
						canvas.drawText(unit, XLength - f2, (float) (YPoint / 2 - progressHeight / 2 - 5), fillPaint);
					}
				}
			}
		}
		for (int i = 0; i < colors.length; i++) {
			fillPaint.setColor(colors[i]);
			// Segments split the width by integer division, e.g. 400 px and 5 colors give 80 px
			// each, and each is inset 3 px from the top and bottom of the bar height.
			canvas.drawRect((XPoint + XLength * i / colors.length), (float) (YPoint / 2 - progressHeight / 2 + 3),
			                (XPoint + XLength * (i + 1) / colors.length), (float) (YPoint / 2 + progressHeight / 2 - 3), fillPaint);
		}
		canvas.drawText("正常", XPoint + XLength / 2 - textPaint.measureText("正常") / 2, (YPoint / 2 + progressHeight / 2 + textHeight / 2 + 10), textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			XLength = w;
			// Pixels per progress step; setMaxProgress also recomputes this, using whatever width
			// is known at that time.
			spacing = (float) XLength / (float) maxProgress;
		}
		if (h > 0) {
			YLength = h;
			progressHeight = YLength / 4;
		}
		//刻度尺起点
		XPoint = 0;
		YPoint = YLength;
		// Text size is a quarter of the height; the value text is drawn 5 larger and the unit text
		// 5 smaller.
		textSize = YPoint / 4;
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textFm = textPaint.getFontMetrics();
		textHeight = (textFm.bottom - textFm.top);
		strokePaint.setTextSize(textSize + 5);
		fillPaint.setTextSize(textSize - 5);
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
		spacing = (float) XLength / max;
	}

	public void setProgress(int p) {
		progress = p;
	}

	public void setUnit(String u) {
		unit = u;
	}

	public void setValue(String v) {
		value = v;
	}

	public void setGradeCount(int count) {
		gradeCount = count;
	}

	public void setColor(String str) {
		// Takes a comma-separated color list such as "#ff0000, #00ff00" and trims each entry, so
		// that example gives two half-width segments; Color.parseColor throws
		// IllegalArgumentException for an entry it cannot parse, leaving colors unchanged.
		String[] clrs = str.split(",");
		int[] instClrs = new int[clrs.length];
		for (int i = 0; i < clrs.length; i++) {
			instClrs[i] = Color.parseColor(clrs[i].trim());
		}
		colors = instClrs;
	}

	public void reDraw() {
		invalidate();
	}
}
