/*
 * Shows today's measurement report as two swipeable pages: a ViewPager of two fragments and a
 * horizontal tab strip, kept in step through performLabelClick and a page-change listener. A
 * doctor-list reply reaches handleMessage, which parses it into one recommended group held in
 * mList. The first fragment gets that list in its arguments, and the list is also exposed by
 * getList. Leaving through back, or after a manual entry returns OK, can pass RESULT_OK to the
 * caller.
 */
package com.gc.app.jsk.ui.activity.detect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DetectionInfo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RecommedDoctor;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.HorizontalScrollDayDetectView;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayReportActivity extends BaseActivity implements View.OnClickListener {
	// 医生列表请求消息
	private static final int MSG_WHAT_CONSULT_DOCOTOR_LIST = 1101;
	private TextView mTvTitle;
	/**
	 * The static tab position outlives this activity instance, so it carries over to the next
	 * DayReportActivity opened in the same process.
	 */
	private static int tabPosition = 0;
	private HorizontalScrollDayDetectView mSvTabs;
	private ViewPager mViewPager;
	/* 页卡集合 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	/* 页卡标题 */
	private String[] mTabTitle = new String[] { "本次测量", "近期测量记录" };
	private OneDetectFragment oneDetectFragment;
	private RecentDetectFragment recentDetectFragment;
	private boolean isNeedRefresh;
	private String deptCatID = "DID_20150824-194836_";
	/**
	 * Stays at 1 here, so each request asks for page 1 with pageCount entries, for example 10
	 * doctors.
	 */
	private int currentPage = 1;
	private int pageCount = 10;
	private List<RecommedDoctor> mList = new ArrayList<RecommedDoctor>();

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_day_report);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mSvTabs = (HorizontalScrollDayDetectView) findViewById(R.id.mine_sv_tabs);
		mViewPager = (ViewPager) this.findViewById(R.id.mine_vp_content);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("今日测量报告");
		Bundle bundle = new Bundle();
		// ArrayList is Serializable, so this cast holds. setData later clears and refills this
		// same list in place and never reassigns the field.
		bundle.putSerializable("d", (Serializable) mList);

		oneDetectFragment = new OneDetectFragment();
		oneDetectFragment.setArguments(bundle);
		recentDetectFragment = new RecentDetectFragment();
		mFragments.add(oneDetectFragment);
		mFragments.add(recentDetectFragment);
		mSvTabs.setSomeParam(mViewPager, null, null, mTabTitle, 2, this);
		// Restores the tab kept in the static tabPosition. This is 0 on the first launch.
		mSvTabs.performLabelClick(tabPosition);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	private void requestDoctorList() {
		RequestMessage reqMsg = new RequestMessage("doctorList");
		reqMsg.put("DeptCatID", deptCatID);
		reqMsg.put("pageCount", pageCount);
		reqMsg.put("currentPage", currentPage);
		reqMsg.setVersion(2);
		// The reply comes back through handler with what set to MSG_WHAT_CONSULT_DOCOTOR_LIST, and
		// handleMessage picks it up.
		request(handler, reqMsg, MSG_WHAT_CONSULT_DOCOTOR_LIST);
	}

	/**
	 * Parses a JSON array into DoctorInfo objects and wraps them in one RecommedDoctor titled
	 * "全科". After each call, mList holds exactly that one group.
	 */
	private void setData(String str) {
		List<DoctorInfo> data = (List<DoctorInfo>) StringUtil.getJSONObjFromString(str,
				new TypeToken<ArrayList<DoctorInfo>>() {
				}.getType());
		RecommedDoctor doctorInfo = new RecommedDoctor();
		doctorInfo.setRecommendTitle("全科");
		doctorInfo.setDoctors(data);
		// Clearing first keeps repeated replies from stacking groups. Two replies still leave one
		// entry.
		if (mList.size() > 0) {
			mList.clear();
		}
		mList.add(doctorInfo);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_CONSULT_DOCOTOR_LIST:
			// Only arg1 == 1 is handled. An empty body is skipped and leaves the previous list
			// unchanged.
			if (msg.arg1 == 1) {
				String str = msg.obj.toString();
				if (!TextUtils.isEmpty(str)) {
					setData(str);
				}
			}
			break;
		default:
			break;
		}
		// Every message, handled or not, is also passed to the base class.
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// RESULT_OK is sent only if setIsNeedRefresh(true) was called earlier. Otherwise the
			// default result stands.
			if (isNeedRefresh) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		default:
			break;
		}
	}

	public void setIsNeedRefresh(boolean isNeedRefresh) {
		this.isNeedRefresh = isNeedRefresh;
	}

	@Override
	protected void registerListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Mirrors a swipe onto the tab strip, so the tabs follow the pager as well as the
				// reverse.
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

	public List<RecommedDoctor> getList() {
		return mList;
	}
	
	public void detect_input(DetectionInfo info) {
		Intent intent = new Intent(this, InputByHandActivity.class);
		intent.putExtra("DetectionInfo", info);
		// Request code 0 is the case matched in onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// A saved manual entry closes this report and passes RESULT_OK up, whatever
			// isNeedRefresh holds.
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "收到回传");
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
}
