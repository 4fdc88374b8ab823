/*
 * Shows the invite-friends record screen as a ViewPager holding one MineInviteFragment. The
 * fragment receives the award sum string from the launching intent under the key mAwardSum.
 * initComponent reads that extra before initData builds the fragment, so that call order is
 * required.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteDetailActivity extends BaseActivity {

	private static final String TITLE = "邀请好友记录";

	private LinearLayout mLlContent;
	private ViewPager mViewPager;

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private TextView mTitle;
	private String mAwardSum;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_invite_detail);
		mTitle = (TextView) findViewById(R.id.text_title);
		mLlContent = (LinearLayout) findViewById(R.id.mine_ll_content);
		// Sets the content panel's background alpha to 200 out of 255, which makes it partly
		// transparent.
		mLlContent.getBackground().setAlpha(200);
		
		mViewPager = (ViewPager) findViewById(R.id.mine_vp_content);
		mAwardSum = getIntent().getStringExtra("mAwardSum");
		mTitle.setText(TITLE);
	}

	@Override
	protected void initData() {
		mTitle.setText(TITLE);
		
		MineInviteFragment f2 = new MineInviteFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mAwardSum", mAwardSum);
		f2.setArguments(bundle);
		
		mFragments.add(f2);
		
		// The pager adapter serves fragments straight from mFragments, so its page count is that
		// list's size, one page here.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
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
			finish();
			break;
		default:
			break;
		}
	}
}
