/*
 * Gives a button a pressed look derived from whatever background it already has, and squeezes its
 * compound drawables into squares that fit its shorter side. Each constructor wraps the current
 * background in a selector whose pressed state uses a darkened copy. onSizeChanged records the
 * size that onDraw uses to bound the drawables before drawing.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

	private int width, height;

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs after super, so the background from XML attributes or the style is already set and
		// becomes the source of the selector.
		initMyButton();
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMyButton();
	}

	public MyButton(Context context) {
		super(context);
		initMyButton();
	}

	/**
	 * Only BitmapDrawable and NinePatchDrawable get a darkened copy; any other type, or no
	 * background, is returned as it is and keeps its own pressed look.
	 */
	private Drawable drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			// A nine-patch is rasterised at its intrinsic size, so the darkened copy no longer
			// stretches like a nine-patch.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		if (bitmap == null) {
			return drawable;
		}
		Bitmap bgBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix colormatrix = new ColorMatrix();
		// Scales red, green and blue to 0.8125 of their value and keeps alpha, so a channel of 200
		// becomes 162.5; no offsets are added.
		colormatrix.set(new float[] { 0.8125F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.8125F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.8125F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colormatrix));
		Canvas canvas = new Canvas(bgBitmap);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return new BitmapDrawable(bgBitmap);
	}

	private void initMyButton() {
		setBackgroundDrawable(newSelector());
	}

	private StateListDrawable newSelector() {
		StateListDrawable selector = new StateListDrawable();
		Drawable statemtBgDrawable = getBackground();
		Drawable pastBgDrawable = drawable2Bitmap(getBackground());
		// Pressed-and-enabled is added first because a StateListDrawable picks the first matching
		// entry; the empty set added last covers the disabled state.
		selector.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pastBgDrawable);
		selector.addState(new int[] { android.R.attr.state_enabled }, statemtBgDrawable);
		selector.addState(new int[] {}, statemtBgDrawable);
		return selector;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The side of each square is the shorter dimension less 5px; e.g. a 120x80 button gives
		// 75.
		int size = width > height ? height : width;
		size = size - 5;
		Drawable[] ds = getCompoundDrawables();
		if (ds[0] != null)
			ds[0].setBounds(0, 0, size, size);
		if (ds[1] != null)
			ds[1].setBounds(0, 0, size, size);
		if (ds[2] != null)
			ds[2].setBounds(0, 0, size, size);
		if (ds[3] != null)
			ds[3].setBounds(0, 0, size, size);
		// setCompoundDrawables uses the bounds set above rather than intrinsic sizes.
		setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	public void setButtonBackground() {
		// Rebuilds the selector from the background set at this moment, so call it after replacing
		// the background.
		setBackgroundDrawable(newSelector());
	}

}
