/*
 * Edits the signed-in user's profile (avatar, nickname, sex, birthday, height, weight) and writes
 * the changes to the user's health record on the server. initData fills the form from the cached
 * UserInfo and asks for the newest record, whose PatientID and weight are kept in mRecord. Both
 * saving the form and changing the avatar end in postRecord. Every reply comes back through
 * handleMessage, keyed by the MSG_WHAT codes, and the local UserInfo is updated and persisted only
 * after a successful reply. A new avatar takes two requests in a row: the image upload, then a
 * record write with the returned key.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.app.common.util.Base64Util;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.view.CircleImageView;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 个人资料页面: 头像、昵称、性别、生日、身高、体重, 保存到本人的健康档案
 */
public class MyProfileActivity extends BaseActivity {
	/**
	 * Each of these codes is passed as the "what" of a request and switched on in handleMessage,
	 * so the values must stay distinct.
	 */
	private static final int MSG_WHAT_PROFILE_RECORD = 0;// 本人档案
	private static final int MSG_WHAT_PROFILE_SAVE = 1;// 保存资料
	private static final int MSG_WHAT_UPLOAD_HEAD = 2;// 上传头像
	private static final int MSG_WHAT_SAVE_HEAD = 3;// 保存头像
	/**
	 * Matched in onActivityResult to recognise the reply from the image picker.
	 */
	private static final int REQUEST_CODE_SELECTPHOTO = 1112;

	private TextView mTvTitle;
	private Button mBtnSave;
	private CircleImageView mIvHead;
	private EditText mEtNickName, mEtHeight, mEtWeight;
	private RadioButton mRbMale, mRbFemale;
	private TextView mTvBirthday, mTvMobile;

	private UserInfo userInfo;
	private ArchiveRecord mRecord;
	/**
	 * Only compared with "main" in saveProfile, where it makes a positive height mandatory before
	 * anything is sent.
	 */
	private String from;// "main": 检测页因缺少身高而来
	/**
	 * Set from the upload reply's objKey and read again when the save-head reply arrives, so it
	 * carries the key across the two requests.
	 */
	private String mHeadImage;// 新上传的头像

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_my_profile);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mBtnSave = (Button) findViewById(R.id.btn_right);
		mIvHead = (CircleImageView) findViewById(R.id.my_profile_iv_head);
		mEtNickName = (EditText) findViewById(R.id.my_profile_et_nickname);
		mRbMale = (RadioButton) findViewById(R.id.my_profile_rb_male);
		mRbFemale = (RadioButton) findViewById(R.id.my_profile_rb_female);
		mTvBirthday = (TextView) findViewById(R.id.my_profile_tv_birthday);
		mEtHeight = (EditText) findViewById(R.id.my_profile_et_height);
		mEtWeight = (EditText) findViewById(R.id.my_profile_et_weight);
		mTvMobile = (TextView) findViewById(R.id.my_profile_tv_mobile);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("个人资料");
		mBtnSave.setText("保存");
		mBtnSave.setVisibility(View.VISIBLE);
		from = getIntent().getStringExtra("from");
		userInfo = getUserInfo();
		// With no cached user the form stays empty and no record request is sent, so mRecord stays
		// null.
		if (userInfo != null) {
			ImageLoaderUtil.displayImage(this, RequestURL.getImgServerURL() + userInfo.getPhoto(), mIvHead, R.drawable.sign_head_default);
			mEtNickName.setText(userInfo.getNickName());
			// AX01 checks the male button and AX02 the female one; any other stored value leaves
			// both unchecked.
			mRbMale.setChecked("AX01".equals(userInfo.getPSex()));
			mRbFemale.setChecked("AX02".equals(userInfo.getPSex()));
			mTvBirthday.setText(userInfo.getPBrithDay());
			mEtHeight.setText(userInfo.getHeight());
			mTvMobile.setText(userInfo.getMobile());
			// Weight is not filled from UserInfo; it comes from the record reply handled in
			// MSG_WHAT_PROFILE_RECORD.
			requestRecord();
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
		case R.id.btn_right:// 保存
			saveProfile();
			break;
		case R.id.my_profile_iv_head:// 选择头像
			startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECTPHOTO);
			break;
		case R.id.my_profile_tv_birthday:
			showBirthdayDialog();
			break;
		default:
			break;
		}
	}

	/** 本人档案(体重及档案编号) */
	private void requestRecord() {
		// Asks for this PID's records sorted by CreateDate, newest first; handleMessage keeps only
		// the first element, which is the newest record.
		RequestMessage params = new RequestMessage("healthRecordAdd");
		params.put("subMsgType", "get");
		params.put("pageLimit", 20);
		params.put("pageNum", 1);
		params.put("fields", "PID|" + userInfo.getPID());
		params.put("outputFields", "");
		params.put("sortKey", "CreateDate desc");
		params.put("version", 2);
		request(handler, params, MSG_WHAT_PROFILE_RECORD);
	}

	private void showBirthdayDialog() {
		Calendar c = Calendar.getInstance();
		String birthday = mTvBirthday.getText().toString();
		// Only text in exact yyyy-MM-dd form seeds the picker; anything else opens it on today.
		// For example, "1990-05-07" sets year 1990, month index 4 (Calendar months start at 0) and
		// day 7.
		if (birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
			c.set(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(5, 7)) - 1,
					Integer.parseInt(birthday.substring(8, 10)));
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear starts at 0, so +1 gives the calendar month; zero padding keeps the
				// yyyy-MM-dd form that the regex above accepts when the dialog is opened again.
				mTvBirthday.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void saveProfile() {
		String nickName = mEtNickName.getText().toString().trim();
		String height = mEtHeight.getText().toString().trim();
		String weight = mEtWeight.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			showCenterToast("请输入昵称");
			return;
		}
		// 检测体重、人体成分需要身高
		if ("main".equals(from) && toInt(height) <= 0) {
			showCenterToast("请输入身高");
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("NickName", nickName);
			object.put("PSex", getSex());
			object.put("PBirthDay", mTvBirthday.getText().toString());
			// Empty height or weight fields are left out of the JSON rather than sent as 0;
			// non-numeric text is sent as the 0 that toInt returns.
			if (!TextUtils.isEmpty(height))
				object.put("Hight", toInt(height));
			if (!TextUtils.isEmpty(weight))
				object.put("Weight", toInt(weight));
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressDialog("正在保存");
		postRecord(object, MSG_WHAT_PROFILE_SAVE);
	}

	/** 更新本人档案 */
	private void postRecord(JSONObject object, int what) {
		RequestMessage params = new RequestMessage("healthRecordAdd");
		params.setSubMsgType("post");
		JSONArray array = new JSONArray();
		try {
			// PatientID is added only after the record reply has set mRecord; a post sent before
			// that reply carries PID alone.
			object.put("PID", userInfo.getPID());
			if (mRecord != null)
				object.put("PatientID", mRecord.getPatientID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The single record object is sent as a one-element array under "data".
		array.put(object);
		params.put("data", array);
		params.put("version", 2);
		request(handler, params, what);
	}

	/** 上传头像 */
	private void uploadHead(String path) {
		// 800 is passed to BitmapUtil as its size argument. The result is then compressed to JPEG
		// at quality 60 and sent as Base64 text, and the bitmap is recycled right after
		// compressing because only the bytes are needed.
		Bitmap bm = BitmapUtil.decodeFile(this, path, 800);
		if (bm == null) {
			showToast("图片读取失败");
			return;
		}
		showProgressDialog("正在上传");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		bm.recycle();
		RequestMessage params = new RequestMessage("headImageUpload");
		params.put("PicStr", new String(Base64Util.encodeLines(baos.toByteArray())));
		// The uploaded picture is named after the user ID.
		params.put("PicName", getUserID());
		params.put("imageID", "");
		request(handler, params, MSG_WHAT_UPLOAD_HEAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An upload starts only on the picker's own result code with an item list in the extras,
		// and only the first selected image is used.
		if (requestCode == REQUEST_CODE_SELECTPHOTO && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.get(ImageGridActivity.EXTRA_RESULT_ITEMS) != null) {
				List<ImageItem> items = (ArrayList<ImageItem>) bundle.getSerializable(ImageGridActivity.EXTRA_RESULT_ITEMS);
				if (items.size() > 0)
					uploadHead(items.get(0).getImagePath());
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_PROFILE_RECORD:
			// In every branch arg1 == 1 marks a successful reply. A failed record request leaves
			// mRecord null and the form as it was.
			if (msg.arg1 == 1) {
				List<ArchiveRecord> list = (List<ArchiveRecord>) StringUtil.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<List<ArchiveRecord>>() {}.getType());
				if (list != null && list.size() > 0) {
					mRecord = list.get(0);
					// The record's weight only fills an empty field, so a value the user has
					// already typed is not overwritten.
					if (mRecord.getWeight() > 0 && mEtWeight.length() == 0)
						mEtWeight.setText(String.valueOf(mRecord.getWeight()));
				}
			}
			break;
		case MSG_WHAT_UPLOAD_HEAD:
			if (msg.arg1 == 1) {
				// The reply is parsed into a map, and its objKey value becomes the HeadImage
				// written to the record.
				Map<?, ?> result = (Map<?, ?>) StringUtil.getJSONObjFromString(msg.obj.toString(), Map.class);
				mHeadImage = String.valueOf(result.get("objKey"));
				JSONObject object = new JSONObject();
				try {
					object.put("HeadImage", mHeadImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The progress dialog stays open through this second request and is dismissed in
				// MSG_WHAT_SAVE_HEAD; on upload failure it is closed in the else branch.
				postRecord(object, MSG_WHAT_SAVE_HEAD);
			} else {
				dismissProgressDialog();
			}
			break;
		case MSG_WHAT_SAVE_HEAD:
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				// The local photo changes only after the record write succeeds, and it is shown
				// with the same image-server prefix that initData uses.
				userInfo.setPhoto(mHeadImage);
				saveUserInfo();
				ImageLoaderUtil.displayImage(this, RequestURL.getImgServerURL() + mHeadImage, mIvHead, R.drawable.sign_head_default);
				// 通知账号管理页面头像已更换
				sendBroadcast(new Intent("change_head_img"));
			}
			break;
		case MSG_WHAT_PROFILE_SAVE:
			dismissProgressDialog();
			// UserInfo is rebuilt from the form as it reads now. Weight is not stored there, and
			// RESULT_OK tells the caller that the save went through.
			if (msg.arg1 == 1) {
				userInfo.setNickName(mEtNickName.getText().toString().trim());
				userInfo.setPSex(getSex());
				userInfo.setPBrithDay(mTvBirthday.getText().toString());
				userInfo.setHeight(mEtHeight.getText().toString().trim());
				saveUserInfo();
				showToast("保存成功");
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
		// Every message, handled here or not, is also passed on to the base class.
		return super.handleMessage(msg);
	}

	/** AX01 男, AX02 女 */
	private String getSex() {
		// Returns "" when neither button is checked, and that empty value is what gets saved as
		// PSex.
		return mRbMale.isChecked() ? "AX01" : mRbFemale.isChecked() ? "AX02" : "";
	}

	/** 档案中身高体重为整数 */
	private int toInt(String value) {
		try {
			// Rounds to the nearest whole number, so "170.6" gives 171 and "65.4" gives 65; empty
			// or non-numeric text throws NumberFormatException and yields 0.
			return (int) Math.round(Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 保存到本地 */
	private void saveUserInfo() {
		// Writes the same UserInfo to both the local store and the user database, so the two
		// copies match.
		localSaveUtils.saveUserInfo(userInfo);
		DBManager.updateUserDB(this, userInfo);
	}
}
