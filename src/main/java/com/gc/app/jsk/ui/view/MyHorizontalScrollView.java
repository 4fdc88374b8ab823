/*
 * Adds three things to the inherited tab bar: a given width for dividing the tabs, a colored bar
 * under the current tab, and a tab text size. The bar stays hidden until setIndicatorColor is
 * called, and it is drawn in dispatchDraw on top of the children.
 */
package com.gc.app.jsk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

/**
 * 横向标签栏：HorizontalScrollDayDetectView 的标签与翻页，另加给定宽度、指示条颜色和标签字号
 */
public class MyHorizontalScrollView extends HorizontalScrollDayDetectView {
	private final Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private boolean mShowIndicator;

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		setWillNotDraw(false);
	}

	/**
	 * 同 setSomeParam，标签按给定宽度而非屏幕宽度等分
	 */
	public void setSomeParam2(int width, ViewPager viewPager, ImageView leftImage, ImageView rightImage, String[] tabTitle, int count, Activity context) {
		// Set before delegating, so setSomeParam works with this width instead of the inherited
		// one.
		mScreenWidth = width;
		setSomeParam(viewPager, leftImage, rightImage, tabTitle, count, context);
	}

	/**
	 * @param colorRes 颜色资源 id（R.color.*）
	 */
	public void setIndicatorColor(int colorRes) {
		mIndicatorPaint.setColor(getResources().getColor(colorRes));
		// The bar is drawn only from this call on.
		mShowIndicator = true;
		invalidate();
	}

	public void setTabTextSize(int sp) {
		// Walks ids 0, 1, 2 and so on, stopping at the first id that is not a RadioButton, so tabs
		// are expected to use their positions as ids.
		for (int i = 0; findViewById(i) instanceof RadioButton; i++) {
			((RadioButton) findViewById(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Looks the tab up by using its position as the id; drawing after super puts the bar over
		// the tabs.
		View tab = findViewById(getTabPosition());
		if (!mShowIndicator || tab == null) {
			return;
		}
		Rect r = new Rect();
		tab.getDrawingRect(r);
		// Moves the tab's rect into this view's coordinates so the 2 dp bar sits along the tab's
		// bottom edge.
		offsetDescendantRectToMyCoords(tab, r);
		canvas.drawRect(r.left, r.bottom - mIndicatorHeight, r.right, r.bottom, mIndicatorPaint);
	}
}
