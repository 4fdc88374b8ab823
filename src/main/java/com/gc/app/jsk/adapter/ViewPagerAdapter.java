/*
 * Serves a list of prebuilt page views to a ViewPager. instantiateItem adds a page view to the
 * container and returns that same view as its key, isViewFromObject matches it by identity, and
 * destroyItem removes it again.
 */
package com.gc.app.jsk.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	public ViewPagerAdapter(List<View> views,Activity activity) {
		this.views = views;
	}

	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position%views.size()));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position%views.size()), 0);
		return  views.get(position%views.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	/**
	 * 刷新
	 * */
	public void setListViews(ArrayList<View> list) {
		// Only swaps the list reference; the count and pages come from the new list on the next
		// calls.
		views = list;
	}
}
