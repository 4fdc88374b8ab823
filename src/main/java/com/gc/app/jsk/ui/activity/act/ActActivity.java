/*
 * Shows a two-tab pager with one ActListFragment per entry in mActCategory, using
 * MyHorizontalScrollView as the tab strip. initComponent binds the views, keeps the tab strip in
 * step with swipes, and registers mReceiver. initData then reads the optional "userType" extra to
 * choose the titles and the userType passed to each fragment, builds the fragments and attaches
 * the adapter. When a list-change or signup broadcast arrives, mReceiver makes every fragment
 * reload from page one, and onDestroy unregisters it.
 */
package com.gc.app.jsk.ui.activity.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：顶部显示标题，显示我的活动与所有活动的切换。
 */
public class ActActivity extends BaseActivity {
    private MyHorizontalScrollView mHsView;
    private ViewPager mViewPager;
    private TextView mTitle;
    /**
     * The order matters: index 0 is the "my" list and index 1 the full list, matching the order of
     * the labels in mTabTitle.
     */
    private String[] mActCategory = {"myActivityList", "activityList"};
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    /**
     * This and mTabTitle are only defaults; initData always overwrites both before they are shown.
     */
    private String title = "活动";
    private String[] mTabTitle = new String[]{"我的活动", "所有活动"};

    /**
     * @see BaseActivity#initComponent()
     */
    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_act);

        mHsView = (MyHorizontalScrollView) findViewById(R.id.tabs);
        mViewPager = ((ViewPager) findViewById(R.id.pager));
        mTitle = (TextView) findViewById(R.id.text_title);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors a swipe onto the tab strip so the highlighted label follows the visible
                // page.
                mHsView.performLabelClick(position);
            }
        });
        // This runs before initData fills mTabs, so a broadcast that arrives in between just loops
        // over an empty list.
        registerReceivers();//注册我们在app要用到的receive_更新数据的接收机制
    }

    /**
     * @see BaseActivity#initData()
     */
    @Override
    protected void initData() {
        String userType = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().get("userType") != null) {
            userType = (String) getIntent().getExtras().get("userType");
        }
        // Only whether the extra is present matters, not its value: a missing or empty extra gives
        // "UR01" with activity titles, and any other string, such as "X", becomes "UR02" with
        // lecture titles.
        if (TextUtils.isEmpty(userType)) {
            userType = "UR01";
            title = "活动";
            mTabTitle = new String[]{"我的活动", "所有活动"};
        } else {
            userType = "UR02";
            title = "讲座";
            mTabTitle = new String[]{"我的讲座", "所有讲座"};
        }
        mTitle.setText(title);
        // The count 2 matches the two tab titles and the two categories used to build the
        // fragments below.
        mHsView.setSomeParam(mViewPager, null, null, mTabTitle, 2, this);
        for (String category : mActCategory) {
            ActListFragment tabFragment = new ActListFragment();
            Bundle bundle = new Bundle();
            // Every fragment gets the same userType but its own category, which the fragment sends
            // as its request name.
            bundle.putString("userType", userType);
            //为每个Fragment加上category参数
            bundle.putString("fragment_act_category", category);
            tabFragment.setArguments(bundle);
            mTabs.add(tabFragment);
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above rather than new ones, so mReceiver and the
                // pager work on the same fragment objects.
                return mTabs.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void registerListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;

        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        //注册广播接收器
        registerReceiver(mReceiver, new IntentFilter("com.gc.jsk.tab.switch"));
        registerReceiver(mReceiver, new IntentFilter("activityList"));
        //这个广播在取消预约之后接收
        registerReceiver(mReceiver, new IntentFilter("com.gc.jsk.signup"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 定义广播
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these two actions cause a reload; each fragment resets to page 1 and requests
            // again.
            if ("activityList".equals(action) || "com.gc.jsk.signup".equals(action)) {
                for (int i = 0; i < mTabs.size(); i++) {
                    // The cast holds because initData only ever adds ActListFragment instances to
                    // mTabs.
                    ActListFragment fragment = (ActListFragment) mTabs.get(i);
                    fragment.notifyDataSetChanged();
                }
            }
        }
    };
}
