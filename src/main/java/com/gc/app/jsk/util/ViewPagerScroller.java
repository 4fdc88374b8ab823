/*
 * A Scroller whose two startScroll overloads both run for a fixed 800 ms, ignoring any duration
 * the caller asks for, so page changes animate at one steady pace.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager 的滚动器 (由反射设置到 ViewPager.mScroller), 让翻页动画放慢到固定时长
 */
public class ViewPagerScroller extends Scroller {

	private static final int SCROLL_DURATION = 800;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}
}
