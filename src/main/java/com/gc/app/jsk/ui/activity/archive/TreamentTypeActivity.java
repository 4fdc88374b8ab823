/*
 * Lists treatment types for the user to pick. The chosen label is returned as data and its code as
 * type. When opened from AftertreatmentActivity, the list is narrowed to two choices.
 */
package com.gc.app.jsk.ui.activity.archive;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;

/**
 * 选择就诊类型 (病历类型), 返回 data 显示文字和 type 类型编码
 */
public class TreamentTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView mTvTitle;
	private ListView mListView;
	/** 类型名称 */
	private String[] labels = { "手术", "放疗", "化疗", "靶向治疗", "门诊" };
	/** 类型编码, 与 labels 一一对应 */
	private String[] codes = { "BM02", "BM03", "BM04", "BM05", "BM06" };

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_treament_type);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.archive_lv_treatment_type);
	}

	@Override
	protected void initData() {
		// 术后治疗只能选择放疗或化疗
		if ("AftertreatmentActivity".equals(getIntent().getStringExtra("from"))) {
			mTvTitle.setText("治疗方式");
			// Both arrays are replaced together so their positions still line up. For example,
			// position 1 then returns 化疗 with BM04.
			labels = new String[] { "放疗", "化疗" };
			codes = new String[] { "BM03", "BM04" };
		} else {
			mTvTitle.setText("就诊类型");
		}
		// Rows follow the order of labels, so a clicked position indexes both arrays directly.
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_casedetail_list, R.id.item_casedetail_text, labels));
	}

	@Override
	protected void registerListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result is delivered with RESULT_OK and the screen closes. Pressing back finishes
		// without setting a result.
		Intent intent = new Intent();
		intent.putExtra("data", labels[position]);
		intent.putExtra("type", codes[position]);
		setResult(RESULT_OK, intent);
		finish();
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
