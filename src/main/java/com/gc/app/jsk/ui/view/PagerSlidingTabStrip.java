/*
 * A tab strip bound to a ViewPager. setViewPager registers a page listener and builds one TextView
 * per adapter page inside a horizontal container in this scroll view. A tap calls setCurrentItem;
 * the resulting onPageSelected updates mCurrentPosition, restyles the tabs and scrolls the
 * selected tab to the center. onDraw paints a full-width underline and a thicker bar under the
 * current tab.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的标签栏：标题取自 PagerAdapter.getPageTitle，选中标签下画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	private int mCurrentPosition;
	private boolean mShouldExpand;
	private boolean mIsShowAllTabs;
	private int mUnderlineHeight = 2;
	private int mIndicatorHeight = 8;
	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mTextSize = 12;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to at least this view's width, which equal-weight tabs need in
		// order to fill it.
		setFillViewport(true);
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mCurrentPosition = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				updateTabStyles();
				View tab = mTabsContainer.getChildAt(position);
				if (tab != null) {
					// Centers the tab: with the tab at left 400 and 100 wide, and the strip 360
					// wide, the target is 400 - 180 + 50 = 270.
					smoothScrollTo(tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2, 0);
				}
			}
		});
		// The pager must already have an adapter, because the rebuild reads its count and titles.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Rebuilds every tab, so new titles, page counts or expand settings show only after this
		// is called.
		mTabsContainer.removeAllViews();
		int count = mPager.getAdapter().getCount();
		boolean expand = mShouldExpand || mIsShowAllTabs;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(mPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Expanded tabs have zero width and weight 1, so they share the width evenly;
			// otherwise each tab wraps its title.
			mTabsContainer.addView(tab, expand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// Sizes are in pixels, matching the parameter of setTextSize.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
		}
		// Redraws so the indicator follows the new position.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		// Both bars use the container's coordinates, which scroll with the content, so the
		// indicator stays under its tab.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab != null) {
			mPaint.setColor(mIndicatorColor);
			canvas.drawRect(tab.getLeft(), height - mIndicatorHeight, tab.getRight(), height, mPaint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		// Takes effect on the next notifyDataSetChanged.
		mShouldExpand = shouldExpand;
	}

	/**
	 * 所有标签等分宽度，一屏显示全部
	 */
	public void setIsShowAllTabs(boolean isShowAllTabs) {
		mIsShowAllTabs = isShowAllTabs;
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		mIndicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		mSelectedTextColor = selectedTextColor;
		updateTabStyles();
	}
}
