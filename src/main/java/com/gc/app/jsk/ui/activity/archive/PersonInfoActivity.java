/*
 * Edits one person's archive record or creates a new one, then sends it to the server. initData
 * picks the mode from the "from" extra and fills the form from the record. Tapping the head image
 * opens the image picker; the first result is compressed, Base64-encoded and uploaded, and the
 * returned objKey is kept in headImage. save validates the form, copies it into mRecord and sends
 * healthRecordAdd. handleMessage processes both replies, and a successful save broadcasts a new
 * record and returns the record through setResult.
 */
package com.gc.app.jsk.ui.activity.archive;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.app.common.util.Base64Util;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息: 新增家庭成员 (from=newperson) 或编辑档案 (archiverecord)
 */
public class PersonInfoActivity extends BaseActivity {

	/**
	 * What codes passed to request() and matched again in handleMessage, so the save reply can be
	 * told apart from the head upload reply.
	 */
	private static final int MSG_WHAT_SAVE = 1;
	private static final int MSG_WHAT_UPLOAD_HEAD = 2;
	private static final int REQUEST_CODE_SELECTPHOTO = 113;

	private TextView mTvTitle;
	private ImageView mIvHead;
	private EditText mEtName;
	private RadioButton mRbMan, mRbWoman;
	private TextView mTvBirthday;
	private TextView mTvAge;
	private EditText mEtNickName;
	private EditText mEtRelation;

	/** 是否新增成员 */
	private boolean isNew;
	/**
	 * The record being edited. In new mode it is a fresh ArchiveRecord. It stays null when edit
	 * mode opens without the archiverecord extra, and save then refuses to run.
	 */
	private ArchiveRecord mRecord;
	/** 头像图像ID */
	private String headImage;

	@Override
	protected void initComponent() {
		// The window feature is requested before setContentView, as Android requires features to
		// be set before content is added.
		setTheme(android.R.style.Theme_Holo_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mIvHead = (ImageView) findViewById(R.id.person_iv_head);
		mEtName = (EditText) findViewById(R.id.person_et_name);
		mRbMan = (RadioButton) findViewById(R.id.person_rb_man);
		mRbWoman = (RadioButton) findViewById(R.id.person_rb_woman);
		mTvBirthday = (TextView) findViewById(R.id.person_tv_birthday);
		mTvAge = (TextView) findViewById(R.id.person_tv_age);
		mEtNickName = (EditText) findViewById(R.id.person_et_nickname);
		mEtRelation = (EditText) findViewById(R.id.person_et_relation);

		// The title bar's right button becomes the save button; onClick routes btn_right to
		// save().
		Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("保存");
	}

	@Override
	protected void initData() {
		// Any other value of the from extra, including none, means edit mode.
		isNew = "newperson".equals(getIntent().getStringExtra("from"));
		mRecord = (ArchiveRecord) getIntent().getSerializableExtra("archiverecord");
		if (isNew) {
			mTvTitle.setText("添加档案");
			// New mode discards any archiverecord extra and starts from an empty record.
			mRecord = new ArchiveRecord();
		} else {
			mTvTitle.setText("个人信息");
		}
		// Reached only in edit mode without a record. The form stays blank and save() reports the
		// record as not loaded.
		if (mRecord == null) {
			return;
		}
		mEtName.setText(mRecord.getPName());
		// Sex codes map to the radio buttons: AX01 checks man and AX02 checks woman. Any other
		// value leaves both unchecked, so save() asks for a choice.
		if ("AX01".equals(mRecord.getPSex())) {
			mRbMan.setChecked(true);
		} else if ("AX02".equals(mRecord.getPSex())) {
			mRbWoman.setChecked(true);
		}
		mTvBirthday.setText(mRecord.getPBirthDay());
		mTvAge.setText(mRecord.getPAge());
		mEtNickName.setText(mRecord.getNickName());
		mEtRelation.setText(mRecord.getRelationType());
		// Keeping the existing id means a save without a new upload sends the current HeadImage
		// again unchanged.
		headImage = mRecord.getHeadImage();
		if (!TextUtils.isEmpty(headImage)) {
			// The stored value is an image id, so the full address is the image server base URL
			// followed by that id.
			ImageLoaderUtil.displayImage(this, RequestURL.getImgServerURL() + headImage, mIvHead, R.drawable.sign_head_default);
		}
	}

	@Override
	protected void registerListener() {
		mIvHead.setOnClickListener(this);
		mTvBirthday.setOnClickListener(this);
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
		case R.id.person_iv_head: // 选择头像
			// The picker's answer comes back in onActivityResult under REQUEST_CODE_SELECTPHOTO.
			startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECTPHOTO);
			break;
		case R.id.person_tv_birthday:
			showDateDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker reports a choice with its own RESULT_CODE_ITEMS instead of RESULT_OK. Any
		// other result, or missing data, is ignored.
		if (requestCode == REQUEST_CODE_SELECTPHOTO && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null || bundle.get(ImageGridActivity.EXTRA_RESULT_ITEMS) == null) {
				return;
			}
			ArrayList<ImageItem> items = (ArrayList<ImageItem>) bundle.getSerializable(ImageGridActivity.EXTRA_RESULT_ITEMS);
			// Only the first picked image becomes the head; an empty list does nothing.
			if (items.size() > 0) {
				uploadHead(items.get(0).getImagePath());
			}
		}
	}

	/**
	 * 上传头像, 回复的 objKey 保存为 HeadImage
	 */
	private void uploadHead(String path) {
		// A null bitmap means the path could not be decoded as an image, so nothing is uploaded.
		Bitmap bm = BitmapUtil.decodeFile(this, path, 800);
		if (bm == null) {
			showToast("选择文件不正确!");
			return;
		}
		showProgressDialog("上传中");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 60 shrinks the payload before Base64 encoding. The bitmap is recycled
		// right away because only the bytes are needed after this point.
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		bm.recycle();
		RequestMessage params = new RequestMessage("headImageUpload");
		params.put("PicStr", new String(Base64Util.encodeLines(baos.toByteArray())));
		// The picture is named by the record's PID, or by the logged-in user's id when the record
		// has no PID yet, as with a new person.
		params.put("PicName", TextUtils.isEmpty(mRecord.getPID()) ? getUserID() : mRecord.getPID());
		request(handler, params, MSG_WHAT_UPLOAD_HEAD);
	}

	/**
	 * 新增用 put, 编辑用 post
	 */
	private void save() {
		String name = mEtName.getText().toString().trim();
		String birthday = mTvBirthday.getText().toString().trim();
		// Edit mode needs a record with a PID because the post request identifies the record by
		// it. New mode only needs the empty record made in initData.
		if (mRecord == null || (!isNew && TextUtils.isEmpty(mRecord.getPID()))) {
			showToast("档案信息未加载");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			showToast("请填写姓名");
			return;
		}
		if (!mRbMan.isChecked() && !mRbWoman.isChecked()) {
			showToast("请选择性别");
			return;
		}
		if (TextUtils.isEmpty(birthday)) {
			showToast("请选择出生日期");
			return;
		}
		// Form values are written into mRecord before sending, so on success in edit mode this
		// same object is returned to the caller.
		mRecord.setPName(name);
		mRecord.setPSex(mRbMan.isChecked() ? "AX01" : "AX02");
		mRecord.setPBirthDay(birthday);
		// Age is recomputed from the birthday on every save rather than read from the age label.
		mRecord.setPAge(String.valueOf(getAge(birthday)));
		mRecord.setNickName(mEtNickName.getText().toString().trim());
		mRecord.setRelationType(mEtRelation.getText().toString().trim());
		mRecord.setHeadImage(headImage);

		showProgressDialog("正在保存");
		RequestMessage params = new RequestMessage("healthRecordAdd");
		// put creates a record and post updates one, matching isNew.
		params.put("subMsgType", isNew ? "put" : "post");
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			// A new record has no PID or PatientID yet, so these two are sent only when updating.
			if (!isNew) {
				object.put("PID", mRecord.getPID());
				object.put("PatientID", mRecord.getPatientID());
			}
			object.put("PName", mRecord.getPName());
			object.put("PSex", mRecord.getPSex());
			object.put("PBirthDay", mRecord.getPBirthDay());
			object.put("PAge", mRecord.getPAge());
			object.put("NickName", mRecord.getNickName());
			object.put("RelationType", mRecord.getRelationType());
			object.put("HeadImage", mRecord.getHeadImage());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		array.put(object);
		params.put("data", array);
		// The record goes out as a one-element data array with version 2, the same request shape
		// the medical record screens below use.
		params.put("version", 2);
		request(handler, params, MSG_WHAT_SAVE);
	}

	/**
	 * 由出生日期 (yyyy-MM-dd) 算周岁
	 */
	private int getAge(String birthday) {
		// Empty or unparseable text yields age 0.
		Date date = TimeTool.parseDate(birthday, "yyyy-MM-dd");
		if (date == null) {
			return 0;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		// Example: a year difference of 30, with today at day-of-year 100 and the birth
		// day-of-year at 200, gives 29, because this year's birthday is still ahead.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// Clamped at 0. For example, a birthday later in the current year gives 0 - 1 = -1, which
		// becomes 0.
		return Math.max(age, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_UPLOAD_HEAD:
			dismissProgressDialog();
			// arg1 of 1 marks a successful reply. On failure the old headImage and picture are
			// kept.
			if (msg.arg1 == 1) {
				Map<String, String> map = (Map<String, String>) StringUtil.getJSONObjFromString(msg.obj.toString(), Map.class);
				// objKey becomes the image id sent on the next save. The preview uses basePath
				// from the same reply instead of the configured image server URL.
				headImage = String.valueOf(map.get("objKey"));
				ImageLoaderUtil.displayImage(this, map.get("basePath") + headImage, mIvHead, R.drawable.sign_head_default);
			}
			break;
		case MSG_WHAT_SAVE:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				if (isNew) {
					// 新增时以服务器返回的档案为准
					List<ArchiveRecord> list = (List<ArchiveRecord>) StringUtil.getJSONObjFromString(msg.obj.toString(),
							new TypeToken<List<ArchiveRecord>>() {
							}.getType());
					// An empty or unparseable list counts as failure and leaves the screen open,
					// so the user can save again.
					if (list == null || list.size() == 0) {
						showToast("保存失败");
						break;
					}
					mRecord = list.get(0);
					// A new record is broadcast under MainActivity.PUT_ARCHIVERECORD as well as
					// returned, so receivers other than the caller also get it.
					Intent broadcast = new Intent(MainActivity.PUT_ARCHIVERECORD);
					broadcast.putExtra("recordentity", mRecord);
					sendBroadcast(broadcast);
				}
				showToast("保存成功");
				// Both modes return the record under recordentity with RESULT_OK, then close.
				Intent intent = new Intent();
				intent.putExtra("recordentity", mRecord);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		// Every message is still passed to the base class after local handling.
		return super.handleMessage(msg);
	}

	/**
	 * 选择出生日期
	 */
	private void showDateDialog() {
		// show() runs first so the dialog's window exists before its content is replaced with the
		// custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null);
		// 只用日期
		view.findViewById(R.id.archive_np_date).setVisibility(View.GONE);
		Window window = dlg.getWindow();
		window.setContentView(view);
		final DatePicker dpTime = (DatePicker) window.findViewById(R.id.archive_dp_date);
		// The picker opens at the current birthday if it parses, otherwise at today.
		Calendar calendar = Calendar.getInstance();
		Date birth = TimeTool.parseDate(mTvBirthday.getText().toString(), "yyyy-MM-dd");
		if (birth != null) {
			calendar.setTime(birth);
		}
		// Future dates cannot be picked, which caps the birthday at today.
		dpTime.setMaxDate(new Date().getTime());
		dpTime.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Confirming a date updates both the birthday text and the age label. Nothing is
				// sent until save.
				c.set(dpTime.getYear(), dpTime.getMonth(), dpTime.getDayOfMonth());
				String birthday = TimeTool.getDateString(c.getTime());
				mTvBirthday.setText(birthday);
				mTvAge.setText(String.valueOf(getAge(birthday)));
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
