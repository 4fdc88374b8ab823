/*
 * Edits the chief complaint of a medical record: the disease, first or return visit, and the
 * symptom description. initData fills the form from the medical extra. save validates the input,
 * writes the values into that same record and posts medicalRecordAddOrUpdate with PatientID and
 * MRID. On a successful reply the updated record is returned as medical with RESULT_OK.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病情主述: 疾病, 初诊/复诊, 症状描述
 */
public class IllnessCompActivity extends BaseActivity {

	private static final int MSG_WHAT_SAVE = 110;
	private TextView titleTV;
	private EditText diseaseET;
	private RadioButton firstRB, returnRB;
	private EditText descET;
	private ArchiveMedical medEntity;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_illness_comp);
		titleTV = (TextView) findViewById(R.id.text_title);
		diseaseET = (EditText) findViewById(R.id.illness_et_disease);
		firstRB = (RadioButton) findViewById(R.id.illness_rb_first);
		returnRB = (RadioButton) findViewById(R.id.illness_rb_return);
		descET = (EditText) findViewById(R.id.illness_et_desc);

		Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("保存");
	}

	@Override
	protected void initData() {
		titleTV.setText("病情主述");
		medEntity = (ArchiveMedical) getIntent().getSerializableExtra("medical");
		if (medEntity != null) {
			diseaseET.setText(medEntity.getDisease());
			descET.setText(medEntity.getDiseaseDesc());
			// 初诊或复诊
			if ("复诊".equals(medEntity.getFirstOrReturn())) {
				returnRB.setChecked(true);
			} else if ("初诊".equals(medEntity.getFirstOrReturn())) {
				firstRB.setChecked(true);
			}
		}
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
		case R.id.btn_right:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存病情主述
	 */
	private void save() {
		String disease = diseaseET.getText().toString().trim();
		String desc = descET.getText().toString().trim();
		// Disease and description are both required; the visit type is optional.
		if (TextUtils.isEmpty(disease)) {
			showToast("请填写疾病");
			return;
		}
		if (TextUtils.isEmpty(desc)) {
			showToast("请填写症状描述");
			return;
		}
		medEntity.setDisease(disease);
		medEntity.setDiseaseDesc(desc);
		// If neither button is checked, the record keeps its previous FirstOrReturn value.
		if (firstRB.isChecked()) {
			medEntity.setFirstOrReturn("初诊");
		} else if (returnRB.isChecked()) {
			medEntity.setFirstOrReturn("复诊");
		}

		showProgressDialog("正在保存");
		// Only the complaint fields are sent, keyed by PatientID and MRID, in the same one-element
		// data array with version 2.
		RequestMessage params = new RequestMessage("medicalRecordAddOrUpdate");
		params.put("subMsgType", "post");
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("PatientID", medEntity.getPatientID());
			object.put("MRID", medEntity.getMRID());
			object.put("Disease", medEntity.getDisease());
			object.put("FirstOrReturn", medEntity.getFirstOrReturn());
			object.put("DiseaseDesc", medEntity.getDiseaseDesc());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		array.put(object);
		params.put("data", array);
		params.put("version", 2);
		request(handler, params, MSG_WHAT_SAVE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_SAVE:
			dismissProgressDialog();
			// On failure the screen stays open, and medEntity already holds the edited values.
			if (msg.arg1 == 1) {
				showToast("保存成功");
				Intent intent = new Intent();
				// The caller receives the modified record under the same medical key it passed in.
				intent.putExtra("medical", medEntity);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
