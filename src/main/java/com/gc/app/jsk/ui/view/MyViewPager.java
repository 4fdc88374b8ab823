/*
 * Returns false from both touch hooks, so swipes never start paging; pages change only through
 * setCurrentItem.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不响应左右滑动的 ViewPager（嵌在可滑动的页面内），翻页由标签栏 setCurrentItem 完成
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
