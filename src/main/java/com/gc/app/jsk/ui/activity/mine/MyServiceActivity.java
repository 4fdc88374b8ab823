/*
 * Shows the user's services as two swipeable tabs. initComponent inflates the layout, builds one
 * fragment per tab and hands them to a FragmentPagerAdapter that backs the ViewPager, which the
 * tab strip then follows. mFragments and mTabTitle are read by the same index, so their order must
 * match: position 0 is the "可使用" tab with the in-progress fragment, and position 1 is the "已使用"
 * tab with the history fragment.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.PagerSlidingTabStrip;
import com.gc.app.jsk.util.PagerSlidingTabUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务
 */
public class MyServiceActivity extends BaseActivity {
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private PagerSlidingTabStrip tabs;
	
	private MyServiceIngFragment ingFragment;
	private MyServiceHistoryFragment historyFragment;
	
	private List<Fragment> mFragments = new ArrayList<Fragment> ();
	/**
	 * getPageTitle indexes this array by pager position, so it needs at least as many entries as
	 * mFragments holds.
	 */
	private String[] mTabTitle = {"可使用","已使用"};

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_consult_my);
		((TextView) findViewById(R.id.text_title)).setText("我的服务");
		
		mViewPager = (ViewPager) findViewById(R.id.vp_consult_mine);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_consult_mine);
		mViewPager.setOffscreenPageLimit(1);
		
		//进行中
		if (ingFragment == null) {
			// The null checks stop a second initComponent call on the same instance from adding
			// the fragments again, which would push getCount past the title array.
			ingFragment = new MyServiceIngFragment();
			mFragments.add(ingFragment);
		}
		//历史
		if (historyFragment == null) {
			historyFragment = new MyServiceHistoryFragment();
			mFragments.add(historyFragment);
		}
		
		// getItem hands back the fragments built above instead of creating new ones per position.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mTabTitle[position];
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		tabs.setViewPager(mViewPager);
		PagerSlidingTabUtil.setTabsValue(this,tabs);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void registerListener() {

	}

	@Override
	public void onClick(View v) {
		// Only the back button is acted on; any other view id is ignored.
		if(v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
