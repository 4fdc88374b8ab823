/*
 * Shows the user's consultations in a two-page tabbed pager, one fragment for unfinished ones and
 * one for finished ones. initComponent builds the fragment list, a FragmentPagerAdapter over it
 * and the tab strip, and swaps in a custom scroller for the page animation. Opening the screen
 * broadcasts a read-message action, and a launch from a notification also calls
 * JSKApplication.popAllOnlyMainActivity.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.PagerSlidingTabStrip;
import com.gc.app.jsk.util.PagerSlidingTabUtil;
import com.gc.app.jsk.util.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyConsultActivity extends BaseActivity {

    private MyConsultIngFragment cFragment;
    private MyConsultHistoryFragment hcFragment;
    private PagerSlidingTabStrip tabs;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Order must match mTabTitle, because getPageTitle and getItem use the same position for both.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
        
    private String[] mTabTitle = {"未完成的咨询", "已完成的咨询"};

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_consult_my);
        
        ((TextView) findViewById(R.id.text_title)).setText("我的咨询");
        mViewPager = (ViewPager) findViewById(R.id.vp_consult_mine);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_consult_mine);
        // With only two pages, keeping one page on either side of the current one leaves both
        // fragments alive.
        mViewPager.setOffscreenPageLimit(1);
        setViewPagerScrollSpeed();
        
        // Tab内容
        if(cFragment == null){
            cFragment = new MyConsultIngFragment();
            mFragments.add(cFragment);            
        }
        if(hcFragment == null){
               hcFragment = new MyConsultHistoryFragment();
               mFragments.add(hcFragment);
        }

        
        // ViewPager的Adapter
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Both the page count and the tab count come from this list, so it must never hold
                // more entries than mTabTitle.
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
        // Called after setAdapter so the tab strip can read the page titles from the adapter.
        tabs.setViewPager(mViewPager);
        PagerSlidingTabUtil.setTabsValue(this, tabs);
        String from = getIntent().getStringExtra("from");
        if("notification".equals(from)){
            JSKApplication.popAllOnlyMainActivity();
        }
    }
    
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller = null;
            // Replaces the private mScroller field of ViewPager by reflection so page changes use
            // ViewPagerScroller's timing.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
    	
            // 发送消息已读广播
            Intent intent = new Intent("jsk_read_message");
            // Sent each time this screen's data is initialised, under the action name
            // jsk_read_message.
            sendBroadcast(intent);
    }

    @Override
    protected void registerListener() {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                // Called right after finish so the closing screen uses the slide animations
                // instead of the default transition.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }
}
