/*
 * Shows the calculated premium and the list of coverage terms returned for a calculation.
 * initComponent adds a header that holds the premium text and a footer that holds a button.
 * initData fills both from the intent extras and binds each term's name and remark to a row.
 * Tapping the footer button registers this screen in ActivityCollections and then finishes every
 * registered activity, which includes the calculator that registered itself before opening this
 * screen.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsProd;
import com.gc.app.jsk.entity.InsProdCalcuResult;
import com.gc.app.jsk.entity.InsProdCalcuResultItem;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.ActivityCollections;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险计算器计算结果
 * 
 */
@SuppressLint("InflateParams")
public class InsuranceCalcuResultActivity extends BaseActivity {
	private TextView mTvTitle, mTvResult;
	private Button mBtnComple;
	private BaseAdapter<InsProdCalcuResultItem> mAdapter;
	/**
	 * Filled once in initData from the result's coverage terms; it stays empty if the result or
	 * its term list is missing.
	 */
	private List<InsProdCalcuResultItem> mList = new ArrayList<>();
	private InsProd mInsProd = null;

	private ListView mLvResult;
	private View mListHead, mListFoot;

	@SuppressLint("InflateParams")
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_insurance_calcu_result);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mLvResult = (ListView) findViewById(R.id.insur_lv_calcu_result);
		// 动态加载
		LayoutInflater inflater = getLayoutInflater();
		mListHead = inflater.inflate(R.layout.insura_calu_list_head, null);
		mTvResult = (TextView) mListHead.findViewById(R.id.insur_tv_calcu_result);
		mListFoot = inflater.inflate(R.layout.insura_calu_list_foot, null);
		mBtnComple = (Button) mListFoot.findViewById(R.id.btn_ins_yuyue);
		// The header and footer are added before setAdapter, which older Android versions require
		// for ListView.
		mLvResult.addHeaderView(mListHead);
		mLvResult.addFooterView(mListFoot);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mInsProd = (InsProd) intent.getSerializableExtra("ins_prod");
		InsProdCalcuResult resultInfo = (InsProdCalcuResult) intent
				.getSerializableExtra("ins_calculation_result");
		if (resultInfo != null && resultInfo.getRef_InsSecurity() != null) {
			mList.addAll(resultInfo.getRef_InsSecurity());
			mTvTitle.setText(mInsProd.getInsProdSName());
			// The premium arrives as text and is parsed with Float.valueOf before formatting.
			mTvResult.setText(getContent(Float.valueOf(resultInfo.getInsFeePayable())));
		}
		mAdapter = new BaseAdapter<InsProdCalcuResultItem>(this, mList, R.layout.item_insur_calcu_list) {

			@Override
			public void convert(ViewHolder helper, InsProdCalcuResultItem item) {
				helper.setText(R.id.insur_tv_calcu_label, item.getTermsName());
				helper.setText(R.id.insur_tv_calcu_remark, item.getDispRemark());
			}
		};
		mLvResult.setAdapter(mAdapter);
	}

	/**
	 * Pads the float's string form to two decimals and appends 元. For example, 12f becomes "12.0",
	 * which ends one digit after the point, so it shows as "12.00元"; 12.35f has two decimals and
	 * shows as "12.35元".
	 */
	public String getContent(Float value) {
		String addShow = null;
		String mValue = String.valueOf(value);
		if (mValue != null) {
			// 如果不包含小数点默认加两个0
			if (-1 == mValue.indexOf(".")) {
				addShow = mValue + ".00元";
			} else if (mValue.length() == mValue.indexOf(".") + 2) {
				addShow = mValue + "0元";
			} else {
				addShow = mValue + "元";
			}
		}
		return addShow;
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
		// The footer button's id is not in the switch above, so it is compared separately against
		// the id of the inflated button.
		if (v.getId() == mBtnComple.getId()) {
			// 把当前activity添加到集合中
			ActivityCollections.addActivity(this);
			// 结束所有activity
			ActivityCollections.finishAll();
		}
	}

	@Override
	protected void registerListener() {
	}
}
