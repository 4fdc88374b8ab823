// Replacement for the app-bundled FancyCoverFlow: a Gallery whose items fade, lose colour, shrink and turn
// as they move from the centre, and which setMoveable(false) holds on the selected item.
package com.flow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import java.util.Map;
import java.util.WeakHashMap;

public class FancyCoverFlow extends Gallery {

	/** As action distance: the full effect is reached at the gallery's edge. */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedAlpha = 1.0f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 1.0f;
	private int maxRotation;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;
	private boolean moveable = true;

	private final Camera camera = new Camera();
	private final Map<View, Float> saturations = new WeakHashMap<View, Float>();

	public FancyCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	/** Alpha of an item at the action distance (1 = opaque). */
	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		this.unselectedAlpha = unselectedAlpha;
		invalidate();
	}

	/** Colour saturation of an item at the action distance (0 = grey, 1 = unchanged). */
	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
		invalidate();
	}

	/** Size of an item at the action distance (1 = unchanged). */
	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
		invalidate();
	}

	/** Turn in degrees about the vertical axis of an item at the action distance. */
	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
		invalidate();
	}

	/** Where a shrinking item keeps its place: 0 top, 0.5 centre, 1 bottom. */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
		invalidate();
	}

	/** Distance in px from the centre at which the unselected values apply in full. */
	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
		invalidate();
	}

	/** false: the user can neither scroll nor pick another item; only the selected one takes taps. */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return moveable ? super.onScroll(e1, e2, distanceX, distanceY) : true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return moveable ? super.onFling(e1, e2, velocityX, velocityY) : true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!moveable && pointToPosition((int) e.getX(), (int) e.getY()) != getSelectedItemPosition()) {
			return true;
		}
		return super.onSingleTapUp(e);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int distance = actionDistance == ACTION_DISTANCE_AUTO ? Math.max(1, getWidth() / 2) : Math.max(1, actionDistance);
		// -1 .. 1: how far the item is from the centre, and on which side
		float effect = Math.max(-1f, Math.min(1f, (child.getLeft() + width / 2 - center) / (float) distance));
		float amount = Math.abs(effect);

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - amount * (1f - unselectedAlpha));
		applySaturation(child, 1f - amount * (1f - unselectedSaturation));

		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		float scale = 1f - amount * (1f - unselectedScale);
		matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
		return true;
	}

	private void applySaturation(View child, float saturation) {
		Float last = saturations.get(child);
		if (last != null && Math.abs(last - saturation) < 0.01f) {
			return;
		}
		saturations.put(child, saturation);
		if (saturation >= 1f) {
			child.setLayerType(View.LAYER_TYPE_NONE, null);
		} else {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(saturation);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}
	}
}
