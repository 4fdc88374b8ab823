/*
 * Shows the health prescription for one consultation. initData reads the medical record from the
 * intent, gives the detection adapter the monitorList, and requests the prescription by the
 * record's order number. handleMessage merges every returned prescription into one text, each
 * prefixed with its doctor. It also gathers all recommended detection items into the shared list
 * before refreshing the adapter.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveHealthyprescrip;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康处方: 在线咨询中医生开出的处方内容和推荐的检测项目
 */
public class HealthyprescriptionActivity extends BaseActivity {

	private static final int MSG_WHAT_PRESCRIPTION = 1;
	private TextView titleTV;
	private TextView contentTV;
	private ListView detectListView;
	private ArchiveMedical medEntity;
	/** 推荐的检测项目 */
	private List<String> monitorList = new ArrayList<String>();
	private HealthyDetectAdapter detectAdapter;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_healthy_prescription);
		titleTV = (TextView) findViewById(R.id.text_title);
		contentTV = (TextView) findViewById(R.id.healthy_tv_content);
		detectListView = (ListView) findViewById(R.id.healthy_lv_detect);
	}

	@Override
	protected void initData() {
		titleTV.setText("健康处方");
		medEntity = (ArchiveMedical) getIntent().getSerializableExtra("medical");
		// The adapter is given this monitorList instance. Later changes are shown by refilling
		// that list and notifying, never by replacing the adapter.
		detectAdapter = new HealthyDetectAdapter(this, monitorList);
		detectListView.setAdapter(detectAdapter);
		requestPrescription();
	}

	@Override
	protected void registerListener() {

	}

	/**
	 * 按咨询订单号查询健康处方
	 */
	private void requestPrescription() {
		// Without a record or order number, no request is made and the placeholder text is shown.
		if (medEntity == null || TextUtils.isEmpty(medEntity.getOrderNo())) {
			contentTV.setText("暂无健康处方");
			return;
		}
		showProgressDialog("正在加载");
		RequestMessage params = new RequestMessage("healthPrescription");
		params.put("subMsgType", "get");
		params.put("OrderNo", medEntity.getOrderNo());
		params.put("version", 2);
		request(handler, params, MSG_WHAT_PRESCRIPTION);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_PRESCRIPTION:
			dismissProgressDialog();
			// A failed reply leaves both the text and the list as they were.
			if (msg.arg1 == 1) {
				List<ArchiveHealthyprescrip> list = (List<ArchiveHealthyprescrip>) StringUtil.getJSONObjFromString(
						msg.obj.toString(), new TypeToken<List<ArchiveHealthyprescrip>>() {
						}.getType());
				StringBuilder sb = new StringBuilder();
				// Cleared before refilling so that a repeated reply does not duplicate items.
				monitorList.clear();
				if (list != null) {
					for (ArchiveHealthyprescrip recipe : list) {
						if (!TextUtils.isEmpty(recipe.getContent())) {
							// Prescriptions are separated by a blank line. For example, two
							// entries give doctor A：text A, an empty line, then doctor B：text B.
							// An entry with no content adds no text but can still add monitor
							// items.
							if (sb.length() > 0)
								sb.append("\n\n");
							if (!TextUtils.isEmpty(recipe.getCreateDoctor()))
								sb.append(recipe.getCreateDoctor()).append("：");
							sb.append(recipe.getContent());
						}
						if (recipe.getMonitorList() != null) {
							monitorList.addAll(recipe.getMonitorList());
						}
					}
				}
				// An unparseable reply, or one whose contents are all empty, still shows the
				// placeholder.
				contentTV.setText(sb.length() > 0 ? sb.toString() : "暂无健康处方");
				detectAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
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
