/*
 * Shows the supported devices in a window sized to 80% of the screen width and 50% of its height.
 * It has five tabs, each a DeviceFragment for one device type. A ViewPager holds the fragments and
 * MyHorizontalScrollView draws the tab strip. Page changes call performLabelClick so the strip
 * follows the pager, and the cancel button closes the activity.
 */
package com.gc.app.jsk.ui.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class DeviceMainActivity extends BaseActivity {
	private ImageButton mBtnCancel;
	private RelativeLayout mRLayout;
	private ViewPager mViewPager;
	private MyHorizontalScrollView mHsView;
	private String[] mTabTitle = { "血压计", "血糖", "体重", "血脂", "人体成分" };
	/**
	 * Type codes passed to each DeviceFragment as "kinds", matched by index to mTabTitle; both
	 * arrays must keep the same length and order.
	 */
	private String[] mFlag = { "BP", "BG", "HW", "BF", "BA" };
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private static int tabPosition = 0;
	int width, height;

	@Override
	protected void initComponent() {
		setContentView(R.layout.support_devices);
		// Must run before the layout params below, which use width and height.
		initValue();
		mBtnCancel = (ImageButton) findViewById(R.id.ib_cancel);
		mRLayout = (RelativeLayout) findViewById(R.id.rl_device);
		mRLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mBtnCancel.setOnClickListener(this);
		mHsView = (MyHorizontalScrollView) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new MyOnPagerChangeListener());
	}

	public void initValue() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// For example, a 1080 x 1920 display gives a 864 x 960 window.
		width = (int) (displayMetrics.widthPixels * 0.8);
		height = (int) (displayMetrics.heightPixels * 0.5);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initData() {
		mHsView.setSomeParam2(width, mViewPager, null, null, mTabTitle,
				mTabTitle.length - 1, this);
		mHsView.setIndicatorColor(R.color.main_blue);
		mHsView.setTabTextSize(16);

		for (int i = 0; i < mTabTitle.length; i++) {
			DeviceFragment deviceFragment = new DeviceFragment();
			Bundle bundle = new Bundle();
			bundle.putString("kinds", mFlag[i]);
			deviceFragment.setArguments(bundle);
			mFragments.add(deviceFragment);
		}

		// Selects the starting tab, index tabPosition, once the fragments exist.
		mHsView.performLabelClick(tabPosition);
	}

	@Override
	protected void registerListener() {
	}

	// click listener interface
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_cancel:
			finish();
			break;

		default:
			break;
		}

	}

	class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swiping the pager moves the tab strip to the same index.
			mHsView.performLabelClick(position);
		}
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem indexes mFragments, which initData fills in mTabTitle order; getCount uses
			// mTabTitle.length, so the list must hold one fragment per title.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mTabTitle.length;
		}
	}
}
