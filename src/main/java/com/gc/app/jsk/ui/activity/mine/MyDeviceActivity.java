/*
 * Hosts a two-page device screen for one measurement type passed in the "deviceType" intent extra.
 * initComponent binds the title, tab strip and pager. initData turns the type code into the title,
 * builds the supported-devices and my-devices fragments, and attaches them through a pager
 * adapter. registerListener keeps the tab strip in step with swipes. The public mDeviceType field
 * is shared state, because MyDeviceFragment casts its host to this class and reads it.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.HorizontalScrollDayDetectView;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BaseActivity {

	private String[] mTabTitle = { "支持的设备", "我的设备" };
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private HorizontalScrollDayDetectView mSvTabs;
	private FragmentPagerAdapter mAdapter;
	public String mDeviceType;
	private TextView mTvTitle;
	private String mTitle;
	private static int tabPosition;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_my_device);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mSvTabs = (HorizontalScrollDayDetectView) findViewById(R.id.mine_sv_tabs);
		mViewPager = (ViewPager) findViewById(R.id.mine_vp_content);
	}

	@Override
	protected void initData() {
		mDeviceType = getIntent().getStringExtra("deviceType");
		// Only the five listed codes set a title; any other or missing code leaves mTitle null.
		if ("BP".equals(mDeviceType)) {
			mTitle = "血压计";
		} else if ("BF".equals(mDeviceType)) {
			mTitle = "血脂";
		} else if ("BA".equals(mDeviceType)) {
			mTitle = "人体成分";
		} else if ("BG".equals(mDeviceType)) {
			mTitle = "血糖";
		} else if ("HW".equals(mDeviceType)) {
			mTitle = "体重";
		}
		mTvTitle.setText(mTitle);
		mSvTabs.setSomeParam(mViewPager, null, null, mTabTitle, 2, this);
		mFragments.add(new SupportDeviceFragment());
		mFragments.add(new MyDeviceFragment());
		mSvTabs.performLabelClick(tabPosition);
		// The adapter hands out the two prebuilt fragments by index, so page 0 is
		// SupportDeviceFragment and page 1 is MyDeviceFragment, matching the order of mTabTitle.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int i) {
				return mFragments.get(i);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	protected void registerListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping selects the matching tab, so the strip and the pager show the same page.
				mSvTabs.performLabelClick(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:

			break;
		}
	}

}
