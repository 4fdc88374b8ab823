/*
 * Turns the emoji panel into pages over a list of prebuilt grid views. Each page's key object is
 * the view itself. A view is added to the pager's container when its page is created and removed
 * when the page is destroyed.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的翻页适配器，每页一个表情宫格
 */
public class ConsultEmojViewsAdapter extends PagerAdapter {
	private List<View> views;

	public ConsultEmojViewsAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds only because instantiateItem returns the page's own view as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
