/*
 * Draws a progress value from 0 to 100 as a green arc laid over a full light-grey ring.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心电预热进度：0-100，画成一圈圆弧
 */
public class EcgProgressTimer extends View {

	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public EcgProgressTimer(Context context) {
		this(context, null);
	}

	public EcgProgressTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamps the value into 0–100, so 150 becomes 100 and -5 becomes 0, then asks for a
		// redraw.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, and the oval is inset by one stroke width on
		// each side. For example, a 200×200 view gets a 20 px stroke and the oval 20–180.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x2E, 0xB8, 0x72));
		// The arc starts at -90°, the top, and runs clockwise at 3.6° per point, so 50 gives a
		// half circle of 180°.
		canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
	}
}
