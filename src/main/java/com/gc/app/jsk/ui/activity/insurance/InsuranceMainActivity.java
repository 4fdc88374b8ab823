/*
 * Shows a two-page insurance screen: a view pager holding a product-list fragment and a
 * my-policies fragment, with a sliding tab strip above it that takes its labels from the pager's
 * adapter. initComponent looks up the title, tab strip and pager views, and initData then fills
 * the fragment list, builds an adapter over it and links pager and strip, so it depends on those
 * lookups being done first. The back button closes the screen with a slide animation.
 */
package com.gc.app.jsk.ui.activity.insurance;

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
 * 保险主页
 *
 */
public class InsuranceMainActivity extends BaseActivity {

    /** 保险列表，我的保险标签 */
    private static int tabPosition = 0;

    private TextView mTvTitle; // 中间的标题

    private PagerSlidingTabStrip mSvTabs; // 选项卡
    private ViewPager mViewPager;
    /**
     * The fragment at index i is paired with the tab title mTabTitle[i], so both lists must keep
     * the same order and length.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;
    /** 保险打标签名 */
    private String[] mTabTitle = { "保险列表", "我的保单" };

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_insurance_main);

        mTvTitle = (TextView) findViewById(R.id.text_title);

        mSvTabs = (PagerSlidingTabStrip) findViewById(R.id.mine_sv_tabs);
        mViewPager = (ViewPager) findViewById(R.id.mine_vp_content);
    }

    @Override
    protected void initData() {
        // 设置标题
        mTvTitle.setText("保障");

        mFragments.add(new InsProdFragment());
        mFragments.add(new InsPolicyMyFragment());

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
        // The strip is attached after the pager has its adapter, so the two page titles are
        // available to it.
        mSvTabs.setViewPager(mViewPager);
        PagerSlidingTabUtil.setTabsValue(this, mSvTabs);
    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // Called just after finish so that the closing screen slides out to the right
                // instead of using the default transition.
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
                break;

            default:
                break;
        }
    }

}
