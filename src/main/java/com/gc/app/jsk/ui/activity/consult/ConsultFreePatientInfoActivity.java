/*
 * Collects the patient, a written description and uploaded pictures, then opens the consult chat
 * with them as JSON extras and closes. Pictures chosen in ImageGridActivity upload one per
 * request. Each reply adds the uploaded image to the shared LocalCache.mBitmaps and starts the
 * next upload, until uploadPosition reaches the size of the selection. The patient shown starts as
 * the current user. The first tap on the patient row loads the archive list, and choosing, editing
 * or adding a record updates archiveList and archivePosition. LocalCache.mBitmaps is emptied when
 * the screen is destroyed.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.Base64Util;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.UploadGridAdapter;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.view.ArchivePopupWindow;
import com.gc.app.jsk.ui.view.AutoGridView;
import com.gc.app.jsk.util.LocalCache;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费咨询（及其他图文咨询）填写病情：选择患者、病情描述、上传图片，然后进入咨询对话，由对话界面建单
 */
public class ConsultFreePatientInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ArchivePopupWindow.ArchivePopListener {

	/**
	 * What-codes that route the upload reply and the archive-list reply through handleMessage.
	 */
	private final static int MSG_WHAT_UPLOAD_PIC = 5001;
	private final static int MSG_WHAT_ARCHIVE_RECORD_LIST = 5002;

	/**
	 * Request code for the picker, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECTPHOTO = 113;// 选择照片
	/**
	 * Cap on the total number of images held in LocalCache.mBitmaps. The picker enforces its own,
	 * smaller cap on a single pick.
	 */
	private final static int MAX_IMG_NUM = 25;// 最大选择照片数

	private TextView titleTV;
	private Button rightBtn;
	private RelativeLayout patientLayout; // 切换用户布局
	private TextView patientNameTV; // 姓名
	private ImageView patientSexImg;// 性别
	private TextView patientAgeTV; // 年龄
	private EditText patientDetailET; // 病情描述
	private AutoGridView uploadGridView; // 选择图像控件
	private UploadGridAdapter uploadAdapter; // 图像选择器适配器
	private LinearLayout hintLayout; // 提示图片可操作布局
	private ArchivePopupWindow switchPop; // 用户选择弹出框

	private String consultType;
	private DoctorInfo mDoctorInfo;// 医生信息，可为空
	/**
	 * Never reassigned in this class, so every upload sends the same value.
	 */
	private String imageID = "";// 标记服务器存储的应用图像
	private List<ArchiveRecord> archiveList = new ArrayList<ArchiveRecord>();// 档案列表集合
	/**
	 * -1 means no record has been chosen. On submit the current user's PID is used instead.
	 */
	private int archivePosition = -1; // 选中的档案
	/**
	 * The last batch returned by the picker, uploaded in order by requestUploadPic.
	 */
	private ArrayList<ImageItem> selectImgPaths = new ArrayList<ImageItem>();// 选中的图片
	/**
	 * Index of the next picture to send. When it equals selectImgPaths.size(), the batch is done.
	 */
	private int uploadPosition = 0;// 上传到第几张

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_consult_free_patient_info);
		titleTV = (TextView) findViewById(R.id.text_title);
		rightBtn = (Button) findViewById(R.id.btn_right);
		patientLayout = (RelativeLayout) findViewById(R.id.consult_main_rl_patientLayout);
		patientNameTV = (TextView) findViewById(R.id.consult_main_tv_patientName);
		patientSexImg = (ImageView) findViewById(R.id.consult_main_iv_patientSex);
		patientAgeTV = (TextView) findViewById(R.id.consult_main_tv_patientAge);
		patientDetailET = (EditText) findViewById(R.id.consult_main_tv_paintDetail);
		uploadGridView = (AutoGridView) findViewById(R.id.consult_main_gv_uploadPic);
		hintLayout = (LinearLayout) findViewById(R.id.consult_main_ll_hintlayout);
	}

	@Override
	protected void initData() {
		consultType = getIntent().getStringExtra("consultType");
		// 服务页直接打开时不带类型，按免费咨询
		if (TextUtils.isEmpty(consultType)) {
			consultType = "MFZX";
		}
		mDoctorInfo = (DoctorInfo) getIntent().getSerializableExtra("doctorInfo");
		titleTV.setText("病情描述");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("提交");

		// The current user is shown until a record is chosen in the popup.
		initArchive(getUserInfo());
		// The adapter gets this activity as its click listener, so its delete icons arrive in
		// onClick as delte_current_img.
		uploadAdapter = new UploadGridAdapter(this, MAX_IMG_NUM, this);
		uploadGridView.setAdapter(uploadAdapter);
		// The grid reads the shared LocalCache.mBitmaps list, and setList is called again after
		// every change to it.
		uploadAdapter.setList(LocalCache.mBitmaps);
	}

	@Override
	protected void registerListener() {
		patientLayout.setOnClickListener(this);
		uploadGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right: // 提交，进入咨询
			startConsult();
			break;
		case R.id.consult_main_rl_patientLayout: // 选择患者
			// The popup and its request are created only on the first tap, so the archive list is
			// fetched once per screen. Later taps reopen the same popup.
			if (switchPop == null) {
				switchPop = new ArchivePopupWindow(this, this);
				requestHealthRecord();
			}
			if (!switchPop.isShowing()) {
				switchPop.showAtLocation(patientLayout, Gravity.BOTTOM, 0, 0);
				backgroundAlpha(0.5f);
			}
			break;
		case R.id.delte_current_img: // 删除当前选好的照片
			// The tag holds the image's grid position. Unboxing it to int calls remove(int), which
			// removes by index instead of by object.
			LocalCache.mBitmaps.remove(((Integer) v.getTag()).intValue());
			uploadAdapter.setList(LocalCache.mBitmaps);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 末尾的添加格打开图片选择
		if (parent == uploadGridView && position == LocalCache.mBitmaps.size()) {
			startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECTPHOTO);
			// Resets the cursor and the selection so the next batch starts uploading from its
			// first picture.
			uploadPosition = 0;
			selectImgPaths.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared cache so the next visit starts with no images.
		LocalCache.mBitmaps.clear();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_UPLOAD_PIC: // 上传一张后接着传下一张
			// A failed reply (arg1 not 1) adds nothing, but the chain still moves on to the next
			// picture.
			if (msg.arg1 == 1) {
				dealRequestUploadPic(msg);
			}
			requestUploadPic();
			break;
		case MSG_WHAT_ARCHIVE_RECORD_LIST:// 档案列表
			dealRequetHealthRecord(msg);
			break;
		default:
			break;
		}
		// Both codes still pass through to BaseActivity's handling.
		return super.handleMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECTPHOTO:// 选择图片返回
			// Only the picker's own result code with a non-null list counts. Backing out of the
			// picker changes nothing.
			if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null && data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS) != null) {
				selectImgPaths = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
				// 总数不超过 MAX_IMG_NUM
				while (LocalCache.mBitmaps.size() + selectImgPaths.size() > MAX_IMG_NUM) {
					selectImgPaths.remove(selectImgPaths.size() - 1);
				}
				requestUploadPic();
			}
			break;
		case 1603:// 编辑档案
			// Edited record: it replaces the entry at archivePosition, and the popup and the shown
			// patient are refreshed.
			if (resultCode == RESULT_OK && data != null) {
				ArchiveRecord bean = (ArchiveRecord) data.getSerializableExtra("recordentity");
				if (bean != null && archivePosition != -1) {
					archiveList.set(archivePosition, bean);
					switchPop.setList(archiveList);
					initArchive(bean);
				}
			}
			break;
		case 1604:// 新增档案
			// A new record is appended to the popup list but is not selected.
			if (resultCode == RESULT_OK && data != null) {
				ArchiveRecord record = (ArchiveRecord) data.getSerializableExtra("recordentity");
				if (record != null) {
					archiveList.add(record);
					switchPop.setList(archiveList);
				}
			}
			break;
		}
	}

	/**
	 * 上传照片，一次一张
	 */
	private void requestUploadPic() {
		// Ends the chain when there is no selection or every picture has been sent. It then
		// refreshes the grid from the cache and closes the dialog.
		if (selectImgPaths.size() == 0 || uploadPosition == selectImgPaths.size()) {
			uploadAdapter.setList(LocalCache.mBitmaps);
			dismissProgressDialog();
			return;
		}
		hintLayout.setVisibility(View.GONE);
		showProgressDialog("上传中");
		// Each picture is decoded through BitmapUtil with 800, compressed to JPEG at quality 60,
		// then recycled, since only the bytes are needed.
		Bitmap bm = BitmapUtil.decodeFile(this, selectImgPaths.get(uploadPosition).getImagePath(), 800);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		bm.recycle();

		RequestMessage params = new RequestMessage("headImageUpload");
		params.put("PicStr", new String(Base64Util.encodeLines(baos.toByteArray())));
		params.put("PicName", getUserID());
		params.put("imageID", imageID);
		request(handler, params, MSG_WHAT_UPLOAD_PIC);
		// The index moves on after sending, so the reply's call to requestUploadPic picks up the
		// next picture.
		uploadPosition++;
	}

	@SuppressWarnings("unchecked")
	private void dealRequestUploadPic(Message msg) {
		// objKey becomes the image id, which is later joined into MedicalImgs. basePath becomes
		// the path. A missing key is stored as the text "null" by String.valueOf, which isNull
		// treats as empty.
		Map<String, String> map = (Map<String, String>) StringUtil.getJSONObjFromString(msg.obj.toString(), Map.class);
		ImageItem item = new ImageItem();
		item.setImageId(String.valueOf(map.get("objKey")));// 图像ID
		item.setImagePath(String.valueOf(map.get("basePath")));
		LocalCache.mBitmaps.add(item);
	}

	/**
	 * 查询档案列表
	 */
	private void requestHealthRecord() {
		// The popup is set to state 1 before the request. The reply sets it to 2 on success or 3
		// on failure.
		switchPop.switchViewByRequest(1);
		RequestMessage params = new RequestMessage("healthRecordAdd");
		params.put("subMsgType", "get");
		// Requests the first page of up to 20 records, sorted by CreateDate ascending.
		params.put("pageLimit", 20);
		params.put("pageNum", 1);
		params.put("fields", "");
		params.put("outputFields", "");
		params.put("sortKey", "CreateDate asc");
		params.put("version", 2);
		request(handler, params, MSG_WHAT_ARCHIVE_RECORD_LIST);
	}

	@SuppressWarnings("unchecked")
	private void dealRequetHealthRecord(Message msg) {
		// A failed reply or an empty body leaves the list untouched.
		if (msg.arg1 != 1 || msg.obj == null) {
			switchPop.switchViewByRequest(3);
			return;
		}
		switchPop.switchViewByRequest(2);
		List<ArchiveRecord> list = (List<ArchiveRecord>) StringUtil.getJSONObjFromString(msg.obj.toString(),
				new TypeToken<List<ArchiveRecord>>() {
				}.getType());
		if (list != null && list.size() > 0) {
			archiveList.addAll(list);
			switchPop.setList(archiveList);
			// 默认选中本人档案
			for (int i = 0; i < archiveList.size(); i++) {
				if (getUserInfo().getPID() != null && getUserInfo().getPID().equals(archiveList.get(i).getPID())) {
					archivePosition = i;
					switchPop.setSelectItem(i);
					break;
				}
			}
		}
	}

	@Override
	public void setArchiveSelectItem(int position, ArchiveRecord bean) {
		// Called by the popup when a record is chosen. The position is later used to read the PID
		// on submit.
		archivePosition = position;
		initArchive(bean);
	}

	/**
	 * 显示患者：当前用户 UserInfo 或所选档案 ArchiveRecord
	 */
	private void initArchive(Object obj) {
		// sex stays null for any other type. Codes other than AX01 and AX02 leave the icon as it
		// was.
		String sex = null;
		if (obj instanceof UserInfo) {
			UserInfo userInfo = (UserInfo) obj;
			patientNameTV.setText(userInfo.getNickName());
			sex = userInfo.getPSex();
			patientAgeTV.setText(userInfo.getAge() + "岁");
		} else if (obj instanceof ArchiveRecord) {
			ArchiveRecord bean = (ArchiveRecord) obj;
			patientNameTV.setText(bean.getPName());
			sex = bean.getPSex();
			patientAgeTV.setText(bean.getPAge() + "岁");
		}
		if ("AX01".equals(sex)) {
			patientSexImg.setBackgroundResource(R.drawable.archive_sex_man);
		} else if ("AX02".equals(sex)) {
			patientSexImg.setBackgroundResource(R.drawable.archive_sex_women);
		}
	}

	/**
	 * 提交：带上患者、医生和病情进入咨询对话，对话界面以 onlineConsultAdd 建单并发出病情与图片
	 */
	private void startConsult() {
		// Only the description is required. Pictures are optional.
		if (TextUtils.isEmpty(patientDetailET.getText().toString().trim())) {
			showCenterToast("请填写病情描述");
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Skips items without an id and joins the rest with commas. For example, ids a and b give
		// "a,b", and no uploads give an empty string.
		for (ImageItem item : LocalCache.mBitmaps) {
			if (item.isNull())
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(item.getImageId());
		}
		JSONObject consultJson = new JSONObject();
		JSONObject personJson = new JSONObject();
		JSONObject doctorJson = new JSONObject();
		try {
			consultJson.put("Disease", patientDetailET.getText().toString().trim());
			consultJson.put("MedicalImgs", sb.toString());
			consultJson.put("OrderSource", "DB01");// 订单来源
			consultJson.put("AppointmentTime", TimeTool.getDateTimeString(new Date()));
			// The size check means a stale position falls back to the user's own PID.
			if (archivePosition != -1 && archiveList.size() > archivePosition) {
				personJson.put("PID", archiveList.get(archivePosition).getPID());
			} else {
				personJson.put("PID", getUserInfo().getPID());
			}
			if (mDoctorInfo != null) {
				doctorJson.put("DoctorID", String.valueOf(mDoctorInfo.getDoctorID()));
				doctorJson.put("DoctorName", mDoctorInfo.getDoctorName());
				if (mDoctorInfo.getDoctServData() != null) {
					doctorJson.put("ServiceID", mDoctorInfo.getDoctServData().getServiceID());
				}
			}
		} catch (JSONException e) {
			// If a put fails, the objects keep whatever keys were added before the failure.
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ConsultSingleActivity.class);
		intent.putExtra("consultType", consultType);
		intent.putExtra("Person", personJson.toString());
		intent.putExtra("Consult", consultJson.toString());
		// 未指定医生时不带 Doctor，由服务端分配
		if (mDoctorInfo != null) {
			intent.putExtra("Doctor", doctorJson.toString());
		}
		startActivity(intent);
		// Closes this screen so going back from the chat does not return to the form.
		finish();
	}
}
