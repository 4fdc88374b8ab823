/*
 * Hosts seven check-record pages (blood pressure, glucose, lipids, eyesight, ECG, BMI, body
 * composition) in a view pager that is driven by a horizontal tab bar. initComponent inflates the
 * layout and wires the pager to an adapter that reads its pages from mFragments. initData then
 * builds the seven page fragments in tab order and applies the saved tab position to the bar.
 * Swiping the pager calls back into the tab bar, so the highlighted label follows the page.
 * setIsSwitch forwards a patient change to every page and makes the current page reload.
 */
package com.gc.app.jsk.ui.activity.archive.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.BMIFragment;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.BloodFatFragment;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.BloodGluFragment;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.BloodPressFragment;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.BodyFragment;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.ElectFragment;
import com.gc.app.jsk.ui.activity.archive.tab.detectrecord.EyeSightFragment;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.MyHorizontalScrollView;
import com.gc.app.jsk.ui.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查记录
 */
public class CheckRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * setIsSwitch reads this pager's current item to choose which page to reload.
     */
    public MyViewPager mViewPager;

    /**
     * The saved tab position is static and outlives one instance; the pager listener
     * and initData always use the bar from the latest initComponent.
     */
    private MyHorizontalScrollView mHStabs;
    
    /**
     * Read only by initData, which applies it to the tab bar after all pages exist; it starts at
     * 0, the blood-pressure page.
     */
    private static int tabPosition = 0;

    /**
     * Tab labels; the array length of 7 sets the pager's page count, so it must match the number
     * of fragments added in initData.
     */
    private String[] mTabTitle = new String[] {"血压","血糖","血脂","视力","心电","BMI","人体成分"};
    /**
     * Bundle keys aligned by index with mTabTitle and mFragments; only bundleToFragment reads
     * them.
     */
    private String[] mTabValueFlag = new String[] {"bloodPress","bloodGlu","bloodFat","eyesight","elect","bmi","bodyComponent"};
	
	/**
	 * Pages in tab order, filled in initData and indexed directly by the adapter's getItem.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

    private BloodPressFragment pressFragment;
    private BloodGluFragment gluFragment;
    private BloodFatFragment fatFragment;
    private EyeSightFragment eyeFragment;
    private ElectFragment electFragment;
    private BMIFragment bmiFragment;
    private BodyFragment bodyFragment;

	@SuppressLint("InflateParams")
    @Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_check_record, null);
	    mHStabs = (MyHorizontalScrollView) view.findViewById(R.id.tabs);
	    mViewPager = (MyViewPager) view.findViewById(R.id.pager);
	    // The child fragment manager keeps the pages nested inside this fragment's own lifecycle.
	    mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        // Keeps the tab bar in step with swipes through performLabelClick.
        mViewPager.setOnPageChangeListener(new MyOnPagerChangeListener());
		// A limit of 7 exceeds the 6 other pages, so a page stays alive once it is created and is
		// not torn down while the user swipes.
		mViewPager.setOffscreenPageLimit(7);

		return view;
	}
	
	@Override
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	protected void initData() {
		mHStabs.setSomeParam(mViewPager, null, null, mTabTitle, 6,getActivity());
		mHStabs.setIndicatorColor(R.color.orange);
		mHStabs.setTabTextSize(14);//设置每个Tab的tab的字体大小
		
		// The add order below must match mTabTitle, e.g. index 2 holds BloodFatFragment under the
		// 血脂 tab.
		pressFragment = new BloodPressFragment();
		gluFragment = new BloodGluFragment();
		fatFragment = new BloodFatFragment();
		eyeFragment = new EyeSightFragment();
		electFragment = new ElectFragment();
		bmiFragment = new BMIFragment();
		bodyFragment = new BodyFragment();
		
		mFragments.add(pressFragment);
		mFragments.add(gluFragment);
		mFragments.add(fatFragment);
		mFragments.add(eyeFragment);
		mFragments.add(electFragment);
		mFragments.add(bmiFragment);
		mFragments.add(bodyFragment);

		
		// Runs last, once all seven pages are in mFragments.
		mHStabs.performLabelClick(tabPosition);
	}
	
	/**
	 * Gives each page a Bundle keyed by the mTabValueFlag entry at the same index, e.g. the page
	 * at index 1 gets the key bloodGlu; mFragments must already be filled.
	 */
	public void bundleToFragment() {
		for (int i = 0; i < mFragments.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(mTabValueFlag[i], null);
			mFragments.get(i).setArguments(bundle);
		}
	}
	
    @Override
	protected void registerListener() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No arg2 value is handled here, so every message is passed to BaseFragment.
		switch (msg.arg2)
		{
		default:
			return super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int arg0) {
            return mFragments.get(arg0);
        }
        @Override
        public int getCount() {
            // The count comes from the titles, not from mFragments, so both must hold seven
            // entries.
            return mTabTitle.length;
        }
    }
    
	class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }

	    @Override
	    public void onPageSelected(int arg0) {
	    	// Copies the newly selected page index onto the tab bar.
	    	mHStabs.performLabelClick(arg0);
	    }

	}
    /**
     * Must run after initData, because the seven page fields are assigned there; each page
     * receives the same patientID and PID.
     */
    public void setIsSwitch(boolean isSwitch, String patientID, String PID) {
        pressFragment.setIsSwitch(true, patientID, PID);
        gluFragment.setIsSwitch(true, patientID, PID);
        fatFragment.setIsSwitch(true, patientID, PID);
        eyeFragment.setIsSwitch(true, patientID, PID);
        electFragment.setIsSwitch(true, patientID, PID);
        bmiFragment.setIsSwitch(true, patientID, PID);
        bodyFragment.setIsSwitch(true, patientID, PID);
        // 当前显示的检测页立即重新加载
        mFragments.get(mViewPager.getCurrentItem()).setUserVisibleHint(true);
    }

}
