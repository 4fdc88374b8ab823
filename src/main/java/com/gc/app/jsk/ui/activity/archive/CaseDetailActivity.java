/*
 * Shows one medical record, taken from the launching Intent's "medical" extra, and fills labels
 * and a list of sub-sections according to the record's case type. initData fills the views, builds
 * the list adapter, then asks the server for the same record by PatientID and MRID; the first
 * result returned replaces the held record. Tapping a row opens an editor chosen by case type and
 * row position, and a RESULT_OK reply carrying "medical" replaces the record again. medEntity is
 * the state that every handler reads. Leaving by the back button or the Back key finishes with
 * RESULT_OK.
 */
package com.gc.app.jsk.ui.activity.archive;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.archive.casedetail.AftertreatmentActivity;
import com.gc.app.jsk.ui.activity.archive.casedetail.CaseGeneralInputActivity;
import com.gc.app.jsk.ui.activity.archive.casedetail.CaseGeneralSelectActivity;
import com.gc.app.jsk.ui.activity.archive.casedetail.HealthyprescriptionActivity;
import com.gc.app.jsk.ui.activity.archive.casedetail.IllnessCompActivity;
import com.gc.app.jsk.ui.activity.archive.casedetail.InspectReportActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Function: 病历详情Activity
 *
 */
public class CaseDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private TextView mTvTitle;
    
	/**
	 * 病历类型
	 */
	private TextView mTvCaseType;
	/**
	 * 时间提示
	 */
	private TextView mTvDateType;

	/**
	 * 时间
	 */
	private TextView mTvDate;

	/**
	 * 科室/医生
	 */
	private TextView mTvDept;

	/**
	 * 类型提示
	 */
	private TextView mTvHostType;

	/**
	 * 医院或类型
	 */
	private TextView mTvHospital;

    /**
     * 详细病历列表
     */
    private ListView mListView;

	/**
	 * 在线咨询病历记录
	 */
    private LinearLayout mLlOnline;

	/**
	 * 在线咨询病历记录
	 */
	private TextView consultOnlineDetailTV;

	/**
	 * 健康处方
	 */
    private RelativeLayout mRlPrescription;
    
    /**
     * Request code for every sub-editor started from onItemClick; onActivityResult matches it to
     * take back the edited record.
     */
    private static final int RESULT_UPDATE_DISEASE = 2;
    
    /**
     * Tag passed with the record query; handleMessage matches msg.what against it to pick out that
     * reply.
     */
    private static final int REQUEST_MEDICAL_RECORD = 1;
    
    /**
     * Record sent to every sub-screen. It is replaced by the server reply in handleMessage and by
     * an editor's result in onActivityResult, so later clicks pass the latest copy.
     */
    private ArchiveMedical medEntity;//展示的病历

    @Override
    protected void initComponent() {
        // The layout must be set before the findViewById lookups below, or they find no views.
        setContentView(R.layout.activity_case_detail);
        mTvTitle = (TextView)findViewById(R.id.text_title);
		mTvCaseType = (TextView) findViewById(R.id.archieve_tv_casetype);
		mTvDateType = (TextView) findViewById(R.id.archieve_tv_treatmentDate_hint);
		mTvDate = (TextView) findViewById(R.id.archieve_tv_treatmentDate);

		mTvDept = (TextView) findViewById(R.id.archieve_tv_hospDept);
		mTvHostType = (TextView) findViewById(R.id.archieve_tv_hospital_hint);
		mTvHospital = (TextView) findViewById(R.id.archieve_tv_hospital);
        mListView = (ListView)findViewById(R.id.list_case_add);
        mLlOnline = (LinearLayout) findViewById(R.id.archieve_consultonline);
		consultOnlineDetailTV = (TextView) findViewById(R.id.archieve_consultonline_detail);
        mRlPrescription = (RelativeLayout) findViewById(R.id.archieve_consultonline_prescription);
    }

    @Override
    protected void initData() {
        mTvTitle.setText("病历详情");
        // setData must run first because it loads medEntity from the Intent, and both initAdapter
        // and requestMedicalRecord read it.
        setData();
        initAdapter();
        
        //初始化之后，查询数据
 		requestMedicalRecord();
    }
    
    /**
     * 数据填充
     */
    private void setData() {
		medEntity = (ArchiveMedical) getIntent().getSerializableExtra("medical");
		if (medEntity != null ) {
			// Case type "BM01" shows the online-consultation block filled from getDiseaseDesc and
			// hides the section list. Every other type shows the list and leaves the mTvCaseType
			// label to initAdapter.
			if ("BM01".equals(medEntity.getCaseType())) {
				mTvCaseType.setText("咨询信息");
				mTvDateType.setText("咨询时间");
				mTvHostType.setText("类型");
				mLlOnline.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
				consultOnlineDetailTV.setText(medEntity.getDiseaseDesc());
			}else {
				mTvDateType.setText("就诊时间");
				mTvHostType.setText("医院");
                mListView.setVisibility(View.VISIBLE);
                mLlOnline.setVisibility(View.GONE);
			}
			mTvDate.setText(medEntity.getTreatmentDate());
			// Faculty and doctor are joined with a slash, e.g. "A" and "B" give "A/B"; string
			// concatenation prints a null field as "null".
			mTvDept.setText(medEntity.getFaculty()+"/"+ medEntity.getDoctor());
			mTvHospital.setText(medEntity.getHospital());
		}
	}
    
	@Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void registerListener() {
        //健康处方与病历条目的点击监听
        mRlPrescription.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }
    
    /**
     * 根据不同的病例类型初始化内部的列表
     */
    private void initAdapter() {
    	// Row order here must match the case numbers in onItemClick, which switches on the clicked
    	// position. For "BM01" or any unlisted type datas stays null and no adapter is set.
    	String datas[] = null;
    	if ("BM02".equals(medEntity.getCaseType())) {//手术
    		mTvCaseType.setText("手术信息");
    		 datas = new String[]{"病情主述","手术方式","术后病理","术后治疗", "检查报告"};
		} else if ("BM03".equals(medEntity.getCaseType())) { //放疗
			mTvCaseType.setText("放疗信息");
			datas = new String[]{"病情主述","放疗次数","不良反应","处理"};
		} else if ("BM04".equals(medEntity.getCaseType())) {//化疗
			mTvCaseType.setText("化疗信息");
			datas = new String[]{"病情主述","化疗方案","化疗次数","末次时间","不良反应"};
		} else if ("BM05".equals(medEntity.getCaseType())) {//靶向治疗
			mTvCaseType.setText("靶向治疗信息");
			datas = new String[]{"病情主述","使用时间","处理","其他治疗"};
		} else if ("BM06".equals(medEntity.getCaseType())) {//门诊
			mTvCaseType.setText("门诊信息");
			datas = new String[]{"病情主述","医生诊断","医嘱","检查报告","处方单"};
		}
    	
    	if (datas != null) {
			// Each label is shown in item_casedetail_text inside the item_casedetail_list row
			// layout.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.item_casedetail_list,R.id.item_casedetail_text,datas);
			mListView.setAdapter(adapter);
		}
	}
    
    /**
	 * 病例记录查询
	 */
	public void requestMedicalRecord() {
		String PatientID = medEntity.getPatientID();
		String MRID = String.valueOf(medEntity.getMRID());
		// Returns before the progress dialog is shown, so no dialog is left open when an id is
		// missing.
		if ( TextUtils.isEmpty(PatientID) || TextUtils.isEmpty(MRID)) {
			return;
		}
		showProgressDialog("正在加载");
		RequestMessage request = new RequestMessage(
				"medicalRecordAddOrUpdate");
		request.put("subMsgType", "get");
		request.put("pageLimit", 20);
		request.put("pageNum", 1);
		// The filter is a pipe-separated key/value list, e.g. PatientID "12" and MRID "7" give
		// "PatientID|12|MRID|7". Only the first page of 20 rows is asked for, newest CreateDate
		// first.
		request.put("fields", "PatientID|" + PatientID + "|MRID|" + MRID);
		request.put("outputFields", "");
		request.put("sortKey", "CreateDate desc");
		request.put("version", 2);
		request(handler, request, REQUEST_MEDICAL_RECORD);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Stays false for this screen's own reply; any other what code goes to BaseActivity's
		// handler.
		boolean flag = false;
		switch (msg.what) {
		case REQUEST_MEDICAL_RECORD: 
			// The dialog is dismissed before arg1 is checked, so a failed reply also closes it.
			dismissProgressDialog();
			// arg1 == 1 marks a successful reply. The JSON text in msg.obj is parsed into a list
			// of ArchiveMedical and only the first element is kept; a null or empty list leaves
			// medEntity unchanged.
			if (msg.arg1 == 1) {
				String retStr = msg.obj.toString();
				//解析
				Type type = new TypeToken<List<ArchiveMedical>>() {
				}.getType();
				List<ArchiveMedical> medicalList = (List<ArchiveMedical>) StringUtil.getJSONObjFromString(retStr, type);
				if ( medicalList != null && medicalList.size() > 0) {
					medEntity = medicalList.get(0);
				}
			}
			break;

		default:
			flag = super.handleMessage(msg);
			break;
		}
		return flag;
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Intent intent = new Intent();
		// The current record goes to every target. "type" carries the section name for rows after
		// the first, and row 0 always opens IllnessCompActivity without it.
		intent.putExtra("medical", medEntity);
    	if ("BM02".equals(medEntity.getCaseType())) {//手术
    		switch (position) {
			case 0://病情主述
				intent.setClass(this, IllnessCompActivity.class);
				break;
			case 1://手术方式
				intent.putExtra("type", "手术方式");
				intent.setClass(this, CaseGeneralSelectActivity.class);
				break;
			case 2://术后病理
				intent.putExtra("type", "术后病理");
				intent.setClass(this, InspectReportActivity.class);
				break;
			case 3://术后治疗
				intent.putExtra("type", "术后治疗");
				intent.setClass(this, AftertreatmentActivity.class);
				break;
			case 4://检查报告
				intent.putExtra("type", "检查报告");
				intent.setClass(this, InspectReportActivity.class);
				break;
			default:
				break;
			}
		} else if ("BM03".equals(medEntity.getCaseType())) { //放疗
			switch (position) {
			case 0://病情主述
				intent.setClass(this, IllnessCompActivity.class);
				break;
			case 1://放疗次数
				intent.putExtra("type", "放疗次数");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 2://不良反应
				intent.putExtra("type", "不良反应");
				intent.setClass(this, CaseGeneralSelectActivity.class);
				break;
			case 3://处理
				intent.putExtra("type", "处理");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			default:
				break;
			}
		} else if ("BM04".equals(medEntity.getCaseType())) {//化疗
			switch (position) {
			case 0://病情主述
				intent.setClass(this, IllnessCompActivity.class);
				break;
			// This row sends "方案", not the shown label "化疗方案".
			case 1://化疗方案
				intent.putExtra("type", "方案");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 2://化疗次数
				intent.putExtra("type", "化疗次数");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 3://末次时间
				intent.putExtra("type", "末次时间");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 4://不良反应
				intent.putExtra("type", "不良反应");
				intent.setClass(this, CaseGeneralSelectActivity.class);
				break;
			default:
				break;
			}
		} else if ("BM05".equals(medEntity.getCaseType())) {//靶向治疗
			switch (position) {
			case 0://病情主述
				intent.setClass(this, IllnessCompActivity.class);
				break;
			case 1://使用时间
				intent.putExtra("type", "使用时间");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 2://处理
				intent.putExtra("type", "处理");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 3://其他治疗
				intent.putExtra("type", "其他治疗");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			default:
				break;
			}
		} else if ("BM06".equals(medEntity.getCaseType())) {//门诊
			switch (position) {
			case 0://病情主述
				intent.setClass(this, IllnessCompActivity.class);
				break;
			case 1://医生诊断
				intent.putExtra("type", "医生诊断");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 2://医嘱
				intent.putExtra("type", "医嘱");
				intent.setClass(this, CaseGeneralInputActivity.class);
				break;
			case 3://检查报告
				intent.putExtra("type", "检查报告");
				intent.setClass(this, InspectReportActivity.class);
				break;
			case 4://处方单
				intent.putExtra("type", "处方单");
				intent.setClass(this, InspectReportActivity.class);
				break;
			default:
				break;
			}
		}
		// Every editor is started with RESULT_UPDATE_DISEASE so its edited record can flow back
		// through onActivityResult.
		startActivityForResult(intent, RESULT_UPDATE_DISEASE);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with non-null data replaces medEntity; a cancelled editor leaves
		// the record as it was.
		if ( resultCode == RESULT_OK ) {
			switch (requestCode) {
			case RESULT_UPDATE_DISEASE://修改信息成功,需要同步修改本页面的病历数据
				if ( data != null) {
					ArchiveMedical archiveMedical = (ArchiveMedical) data.getSerializableExtra("medical");
					medEntity = archiveMedical;
				}
				break;

			default:
				break;
			}
		}
	}
    @Override
    public void onClick(View view) {
        // Handles the back button and the prescription row; the prescription screen is started
        // without waiting for a result.
        switch (view.getId()){
            case R.id.btn_back:{
            	finishWitchAction();
                break;
            }
            case R.id.archieve_consultonline_prescription:
            	Intent intent = new Intent(this, HealthyprescriptionActivity.class);
            	intent.putExtra("medical", medEntity);
            	startActivity(intent);
             break;
        }
    }
    
    private void finishWitchAction() {
    	// RESULT_OK is set before finish so the calling screen receives it from both the back
    	// button and the Back key.
    	setResult(RESULT_OK);
    	finish();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key finishes with RESULT_OK, and the event is then still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWitchAction();
		}
		return super.onKeyDown(keyCode, event);
	}

}
