/*
 * Shows one insurance policy passed in the intent. It formats the effective date, the amounts, the
 * duration and the payment years into display text. The remind button opens the reminder screen
 * with the same policy.
 */
package com.gc.app.jsk.ui.activity.insurance;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InsPolicy;
import com.gc.app.jsk.ui.activity.BaseActivity;

/**
 * 保险详情
 */
public class InsuranceDetailActivity extends BaseActivity {
	private TextView mTvTitle, mTvProdName, mTvNumber, mTvPayFreq, mTvPayYears,
			mTvEffDate, mTvInsFee, mTvInsAmmount, mTvInsDuration;
	private InsPolicy mInsPolicy;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_insurance_detail);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvNumber = (TextView) findViewById(R.id.text_insurance_detail_number);// 保单号
		mTvProdName = (TextView) findViewById(R.id.text_insurance_detail_kind);// 产品名称
		mTvEffDate = (TextView) findViewById(R.id.text_insurance_detail_date);// 生效日期
		mTvInsAmmount = (TextView) findViewById(R.id.text_insurance_detail_moneyback);// 保额
		mTvInsDuration = (TextView) findViewById(R.id.text_insurance_detail_workdate);// 保险期间
		mTvInsFee = (TextView) findViewById(R.id.text_insurance_detail_money);// 缴费金额
		mTvPayFreq = (TextView) findViewById(R.id.text_insurance_detail_times);// 缴费频率
		mTvPayYears = (TextView) findViewById(R.id.text_insurance_detail_date_times);
	}

	@Override
	protected void initData() {
		mInsPolicy = (InsPolicy) getIntent().getSerializableExtra("ins_policy");
		if (mInsPolicy != null) {
			mTvTitle.setText(mInsPolicy.getInsProdName());
			mTvNumber.setText(String.valueOf(mInsPolicy.getInsPolicyNo()));
			mTvProdName.setText(mInsPolicy.getInsProdName());
			// The date is split on hyphens and read as year, month and day, so it must have at
			// least three parts; the day is shown from midnight (零时).
			String[] eff_date = mInsPolicy.getInsEffectDate().split("-");
			String eff_year = eff_date[0] + "年";
			String eff_month = eff_date[1] + "月";
			String eff_day = eff_date[2] + "日";
			mTvEffDate.setText(eff_year + eff_month + eff_day + "零时");
			mTvInsAmmount.setText(getContent(mInsPolicy.getInsAmount()));
			// The duration is shown as an age limit, "至N周岁".
			mTvInsDuration.setText("至"+mInsPolicy.getInsDuration()+"周岁");
			mTvInsFee.setText(getContent(mInsPolicy.getInsFeePayable()));
			mTvPayFreq.setText(mInsPolicy.getPayFrequency());
			mTvPayYears.setText(mInsPolicy.getPayYears()+"年");
		}
	}
	/**
	 * String.valueOf on a float always includes a decimal point, so 500f becomes "500.0" and is
	 * padded to "500.00元".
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
		case R.id.insura_btn_remind://添加提醒
			startActivity(new Intent(InsuranceDetailActivity.this, 
					InsuranceRemindActivity.class).putExtra("ins_policy", mInsPolicy));
			break;
		default:
			break;
		}
	}

	@Override
	protected void registerListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
