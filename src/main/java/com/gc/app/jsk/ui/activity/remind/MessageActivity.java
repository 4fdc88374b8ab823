/*
 * Hosts a three-tab message screen: initComponent binds the title, right button, tab strip and
 * ViewPager, and initData then fills the pages with the tips, reminder and system message
 * fragments. The tab titles come from mTabTitle by the same index as mFragments, so the two must
 * stay the same length and order. The right button opens the reminder settings screen, and
 * fragments call sendReadMessageBroad to announce that a message was read.
 */
package com.gc.app.jsk.ui.activity.remind;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.PagerSlidingTabStrip;
import com.gc.app.jsk.util.PagerSlidingTabUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private TextView mTvTitle;
	// 设置提醒
	private Button mTvSubmit;
	private PagerSlidingTabStrip tabs;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private String[] mTabTitle = { "健康小贴士", "健康提醒", "系统消息" };

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_message);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.mine_sv_tabs);
		mViewPager = (ViewPager) findViewById(R.id.mine_vp_content);
		mTvSubmit = (Button) findViewById(R.id.btn_right);
		// A limit of 3 is more than the two neighbours any of the three pages can have, so every
		// fragment stays alive while the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);

	}

	@Override
	protected void initData() {
		mTvTitle.setText("消息");
		mTvSubmit.setVisibility(View.VISIBLE);
		mTvSubmit.setText("设置提醒");
		mFragments.add(new TipsFragment());
		mFragments.add(new RemindFragment());
		mFragments.add(new SysMsgFragment());
		// The adapter reads mFragments and mTabTitle by position, so getCount must match the title
		// array, and initData must run only once or the list would fill up with duplicate
		// fragments.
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
		PagerSlidingTabUtil.setTabsValue(this, tabs);
	}

	@Override
	protected void registerListener() {

	}

	/**
	 * The back button closes the screen and the right button opens RemindSetActivity; clicks on
	 * any other id are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, RemindSetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/***
	 * 发送已读取消息广播
	 */
	public void sendReadMessageBroad() {
		// Sends an implicit broadcast with the action "readmessage" and no extras; RemindFragment
		// calls this after it flips an unread item to read.
		Intent intent = new Intent();
		intent.setAction("readmessage");
		sendBroadcast(intent);
	}

}
