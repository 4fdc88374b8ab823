/*
 * Hosts the collection screen as three tabbed pages for video, music and doctors' posts.
 * initComponent creates each page fragment once and collects them in mFragments. It then hands
 * them to a FragmentPagerAdapter, which takes page titles from mTabTitle at the same index, and
 * binds the tab strip to the pager.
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
 * 我的收藏界面
 *
 */
public class MyCollectActivity extends BaseActivity {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabs;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Titles are read by position alongside mFragments, so the order in which fragments are added
     * below must match this order.
     */
    private String[] mTabTitle = new String[]{"视频", "音乐", "医生的发布"};
    private MyCollectVideoFrag videoFragment;
    private MyCollectMusicFrag musicFragment;
    private MyCollectPublishFrag publishFragment;

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_my_collect);
        ((TextView) findViewById(R.id.text_title)).setText("我的收藏");
        mViewPager = (ViewPager) findViewById(R.id.vp_collect_mine);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_collect_mine);
        // Keeps one page on each side of the current one alive while swiping.
        mViewPager.setOffscreenPageLimit(1);


        // Each null check adds its fragment once per activity instance; the add order (video,
        // music, publish) gives the tab positions 0, 1 and 2.
        if (videoFragment == null) {
            videoFragment = new MyCollectVideoFrag();
            mFragments.add(videoFragment);
        }
        if (musicFragment == null) {
            musicFragment = new MyCollectMusicFrag();
            mFragments.add(musicFragment);
        }
        if (publishFragment == null) {
            publishFragment = new MyCollectPublishFrag();
            mFragments.add(publishFragment);
        }

        // getItem hands back the instances built above rather than creating new fragments.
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

        // Bound after setAdapter, so the strip is attached to a pager that already has the adapter
        // supplying the titles.
        tabs.setViewPager(mViewPager);
        PagerSlidingTabUtil.setTabsValue(this, tabs);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The back button closes the screen through the base helper.
                finishActivity();
                break;
        }
    }
}
