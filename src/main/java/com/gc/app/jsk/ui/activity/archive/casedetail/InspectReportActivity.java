/*
 * Edits one text-and-pictures section of a medical record, chosen by the type extra: 术后病理, 处方单, or
 * any other value for the check result. Picture state lives in the static LocalCache.mBitmaps
 * list. That list is filled from the saved comma-separated image ids, extended by uploads, trimmed
 * by deletes, and cleared on entry and in onDestroy. Picked images are uploaded one at a time,
 * each reply starting the next. save joins the ids, writes the text and ids into medEntity, posts
 * them, and returns the record on success.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gc.app.common.util.Base64Util;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.UploadGridAdapter;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.util.LocalCache;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查报告/术后病理/处方单: 文字说明和报告图片
 */
public class InspectReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int MSG_WHAT_SAVE = 110;
	private static final int MSG_WHAT_UPLOAD_PIC = 111;
	private static final int REQUEST_CODE_SELECTPHOTO = 113;
	/** 最大上传的图片数 */
	private static final int MAX_IMG_NUM = 9;

	private TextView titleTV;
	private TextView hintTV;
	private EditText contentET;
	private GridView uploadGridView;
	private UploadGridAdapter uploadAdapter;
	/**
	 * The type also becomes the title and selects which pair of record fields is read and written.
	 */
	private String type;
	private ArchiveMedical medEntity;
	/** 待上传的图片 */
	private ArrayList<ImageItem> selectImgPaths = new ArrayList<ImageItem>();
	/**
	 * Index of the next image in selectImgPaths to upload. It is advanced before each request, so
	 * a failed decode or a failed reply moves on to the next image.
	 */
	private int uploadPosition = 0;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_inspect_report);
		titleTV = (TextView) findViewById(R.id.text_title);
		hintTV = (TextView) findViewById(R.id.inspect_tv_hint);
		contentET = (EditText) findViewById(R.id.inspect_et_content);
		uploadGridView = (GridView) findViewById(R.id.inspect_gv_uploadPic);

		Button mBtnSubmit = (Button) findViewById(R.id.btn_right);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setText("保存");
	}

	@Override
	protected void initData() {
		medEntity = (ArchiveMedical) getIntent().getSerializableExtra("medical");
		type = getIntent().getStringExtra("type");
		titleTV.setText(type);

		// 已保存的图片 (以逗号分隔的图像ID)
		String text = null, pictures = null;
		if ("术后病理".equals(type)) {
			hintTV.setText("请填写术后病理");
			text = medEntity.getOperationCheck();
			pictures = medEntity.getOperationCheckReport();
		} else if ("处方单".equals(type)) {
			hintTV.setText("请填写用药情况");
			text = medEntity.getDrugUsage();
			pictures = medEntity.getDrugUsageFile();
		} else {
			hintTV.setText("请填写检查结果");
			text = medEntity.getResult();
			pictures = medEntity.getReportPictures();
		}
		contentET.setText(text);
		// The shared static list is cleared first so images left from another screen do not appear
		// here.
		LocalCache.mBitmaps.clear();
		if (!TextUtils.isEmpty(pictures)) {
			// Each saved id becomes an item whose path is the image server base URL. For example,
			// "a,b" yields two items.
			for (String id : pictures.split(",")) {
				ImageItem item = new ImageItem();
				item.setImageId(id);
				item.setImagePath(RequestURL.getImgServerURL());
				LocalCache.mBitmaps.add(item);
			}
		}
		// The adapter gets the cap of nine and this activity. onClick handles the delete button by
		// reading the position stored in its tag.
		uploadAdapter = new UploadGridAdapter(this, MAX_IMG_NUM, this);
		uploadGridView.setAdapter(uploadAdapter);
		uploadAdapter.setList(LocalCache.mBitmaps);
	}

	@Override
	protected void registerListener() {
		uploadGridView.setOnItemClickListener(this);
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
		case R.id.delte_current_img: // 删除图片
			// The tag holds the item's index in LocalCache.mBitmaps. The grid is reset from the
			// list after removal.
			int position = (Integer) v.getTag();
			LocalCache.mBitmaps.remove(position);
			uploadAdapter.setList(LocalCache.mBitmaps);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 末尾的添加格打开图片选择
		if (position == LocalCache.mBitmaps.size()) {
			// The add cell's position equals the list size; with 3 images it is position 3. Taps
			// on image cells do nothing.
			startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECTPHOTO);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SELECTPHOTO && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null || bundle.get(ImageGridActivity.EXTRA_RESULT_ITEMS) == null) {
				return;
			}
			ArrayList<ImageItem> items = (ArrayList<ImageItem>) bundle.getSerializable(ImageGridActivity.EXTRA_RESULT_ITEMS);
			// Each new pick replaces the pending batch.
			selectImgPaths.clear();
			// 超过最大数量的图片不上传
			for (int i = 0; i < items.size() && LocalCache.mBitmaps.size() + i < MAX_IMG_NUM; i++) {
				// Worked cap: with 7 images already shown, only the first 2 picked are queued,
				// since 7+0 and 7+1 are below 9 but 7+2 is not.
				selectImgPaths.add(items.get(i));
			}
			// Uploading restarts from the first queued image.
			uploadPosition = 0;
			requestUploadPic();
		}
	}

	/**
	 * 逐张上传图片, 每次回复后上传下一张
	 */
	private void requestUploadPic() {
		// Once every queued image is processed, the grid is refreshed from LocalCache.mBitmaps and
		// the progress dialog closes. An empty batch ends here at once.
		if (uploadPosition >= selectImgPaths.size()) {
			uploadAdapter.setList(LocalCache.mBitmaps);
			dismissProgressDialog();
			return;
		}
		showProgressDialog("上传中");
		Bitmap bm = BitmapUtil.decodeFile(this, selectImgPaths.get(uploadPosition).getImagePath(), 800);
		// Advanced before the request so the reply handler's next call moves on to the following
		// image.
		uploadPosition++;
		if (bm == null) {
			// An undecodable file is skipped by calling straight through to the next one.
			requestUploadPic();
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Same encoding as the head upload: JPEG at quality 60, then Base64 lines. The bitmap is
		// recycled once its bytes are written.
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		bm.recycle();
		RequestMessage params = new RequestMessage("headImageUpload");
		params.put("PicStr", new String(Base64Util.encodeLines(baos.toByteArray())));
		// Pictures are named by the user id and sent with an empty imageID.
		params.put("PicName", getUserID());
		params.put("imageID", "");
		request(handler, params, MSG_WHAT_UPLOAD_PIC);
	}

	/**
	 * 保存文字和图片ID
	 */
	private void save() {
		String text = contentET.getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		// Image ids are joined with commas in grid order, so items x and y give "x,y". Items whose
		// isNull() is true are skipped.
		for (ImageItem item : LocalCache.mBitmaps) {
			if (item.isNull())
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(item.getImageId());
		}
		String pictures = sb.toString();
		// Saving needs at least some text or one picture; either alone is enough.
		if (TextUtils.isEmpty(text) && TextUtils.isEmpty(pictures)) {
			showToast("请先输入或添加图片");
			return;
		}

		showProgressDialog("正在保存");
		RequestMessage params = new RequestMessage("medicalRecordAddOrUpdate");
		params.put("subMsgType", "post");
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("PatientID", medEntity.getPatientID());
			object.put("MRID", medEntity.getMRID());
			// Each type writes both medEntity and the request under its own field pair, the same
			// pair initData read from.
			if ("术后病理".equals(type)) {
				medEntity.setOperationCheck(text);
				medEntity.setOperationCheckReport(pictures);
				object.put("OperationCheck", text);
				object.put("OperationCheckReport", pictures);
			} else if ("处方单".equals(type)) {
				medEntity.setDrugUsage(text);
				medEntity.setDrugUsageFile(pictures);
				object.put("DrugUsage", text);
				object.put("DrugUsageFile", pictures);
			} else {
				medEntity.setResult(text);
				medEntity.setReportPictures(pictures);
				object.put("Result", text);
				object.put("ReportPictures", pictures);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		array.put(object);
		params.put("data", array);
		params.put("version", 2);
		request(handler, params, MSG_WHAT_SAVE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_UPLOAD_PIC:
			// 上传成功的图片加入列表, 然后上传下一张
			if (msg.arg1 == 1) {
				// A successful reply's objKey becomes the new image id and basePath its display
				// path. On failure that image is dropped, but requestUploadPic below still runs,
				// so one failed upload does not stop the batch.
				Map<String, String> map = (Map<String, String>) StringUtil.getJSONObjFromString(msg.obj.toString(), Map.class);
				ImageItem item = new ImageItem();
				item.setImageId(String.valueOf(map.get("objKey")));
				item.setImagePath(String.valueOf(map.get("basePath")));
				LocalCache.mBitmaps.add(item);
			}
			requestUploadPic();
			break;
		case MSG_WHAT_SAVE:
			dismissProgressDialog();
			// On failure the screen stays open, and medEntity already holds the new values.
			if (msg.arg1 == 1) {
				showToast("保存成功");
				Intent intent = new Intent();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// LocalCache.mBitmaps 为静态列表, 离开时清空
		LocalCache.mBitmaps.clear();
	}
}
