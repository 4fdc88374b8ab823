/*
 * Lets the user write a health circle post with up to nine pictures and submit it. Pictures picked
 * in ImageGridActivity are trimmed to the free slots and uploaded one at a time. Each upload reply
 * in handleMessage adds the returned image to the shared LocalCache.mBitmaps list and starts the
 * next upload. Submitting sends the text with the comma-joined image IDs from that list. The list
 * and the image loader caches are cleared when the activity is destroyed.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.common.util.Base64Util;
import com.gc.app.common.util.BitmapUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.UploadGridAdapter;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageGridActivity;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.ui.view.AutoGridView;
import com.gc.app.jsk.util.LocalCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 健康圈发帖页面
 * 
 */
public class HealthCirclePostedActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final int  MSG_WHAT_UPLOAD_PIC = 5001;
	private static final int  MSG_WHAT_COMMIT_INFO = 5004;
    /**
     * Upper bound on pictures per post; it sizes the adapter, trims new selections in
     * onActivityResult and caps the count in setSurplusNo.
     */
    private static final int MAX_IMG_NUM = 9;	
	
	private static final int REQUEST_CODE_SELECTPHOTO = 1112;
	
	private AutoGridView uploadGridView;
	private UploadGridAdapter uploadAdapter;
	/**
	 * Free picture slots; set to the maximum at start and recomputed after each successful upload.
	 */
	private int imgNums = 0;
	private EditText inputET;
	private TextView mTvTitle;
	private Button mBtnSend;
	private String circleID;
	private TextView surplusNo;
	private String imageID = "";
	/**
	 * Pictures from the last selection waiting to be uploaded, in order; cleared each time the
	 * picker is opened.
	 */
	private ArrayList<ImageItem> selectImgPaths = new ArrayList<>();
	/**
	 * Index in selectImgPaths of the next picture to upload; it equals the list size once every
	 * picture has been sent.
	 */
	private int uploadPosition = 0;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_service_posted);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mBtnSend = (Button) findViewById(R.id.btn_right);
		inputET = (EditText) findViewById(R.id.actvity_posted_et);
		uploadGridView = (AutoGridView) findViewById(R.id.actvity_posted_gv_uploadPic);
		surplusNo = (TextView) findViewById(R.id.actvity_posted_surplus_no);
		// The remaining-count label starts hidden, although setSurplusNo keeps updating its text.
		surplusNo.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("健康圈");
		// circleID is read from the launching intent and sent unchanged with the post;
		// getStringExtra yields null if the extra is absent.
		circleID = getIntent().getStringExtra("circleID");
		// Places the send button at the right of the title bar, centred vertically, with a
		// 10-pixel right margin.
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftParams.rightMargin = 10;
		mBtnSend.setLayoutParams(leftParams);
		mBtnSend.setVisibility(View.VISIBLE);
		mBtnSend.setBackgroundResource(R.drawable.btn_submit);

		// The adapter is given the maximum count and this activity, and it shows the shared
		// LocalCache.mBitmaps list.
		uploadAdapter = new UploadGridAdapter(this, MAX_IMG_NUM, this);
		uploadGridView.setAdapter(uploadAdapter);
		uploadAdapter.setList(LocalCache.mBitmaps);
		imgNums = MAX_IMG_NUM;
		setSurplusNo(imgNums);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.btn_right:
			// 提交
			requestCommitInfo();
			break;
		case R.id.delte_current_img:
			// 删除照片
			int position = (Integer) v.getTag();
			LocalCache.mBitmaps.remove(position);
			uploadAdapter.setList(LocalCache.mBitmaps);
			break;
		default:
			break;
		}
	}

	@Override
	protected void registerListener() {
		uploadGridView.setOnItemClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_UPLOAD_PIC:
			// requestUploadPic runs whatever the outcome, so a failed upload is skipped and the
			// chain moves on; only arg1 == 1 stores the returned image.
			if (msg.arg1 == 1) {
				dealRequestUploadPic(msg);
			}
			requestUploadPic();
			break;
		case MSG_WHAT_COMMIT_INFO:
			// The progress dialog closes on every submit reply, but only a successful one closes
			// the page.
			dismissProgressDialog();
			if (msg.arg1 == 1) {
				dealReuqestCommitInfo(msg);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SELECTPHOTO:
				if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
					Bundle bundle = data.getExtras();
					if (bundle != null && bundle.get(ImageGridActivity.EXTRA_RESULT_ITEMS) != null) {
						selectImgPaths = (ArrayList<ImageItem>) bundle.getSerializable(ImageGridActivity.EXTRA_RESULT_ITEMS);
						// Keeps only as many new pictures as there are free slots; num reduces to
						// MAX_IMG_NUM minus the pictures already held. Example: 7 held and 5
						// picked gives 12 > 9, so num = 5 - (7 + 5 - 9) = 2 and only the first two
						// are kept.
						if (LocalCache.mBitmaps.size() + selectImgPaths.size() > MAX_IMG_NUM) {
							int num = selectImgPaths.size() - (LocalCache.mBitmaps.size() + selectImgPaths.size() - MAX_IMG_NUM);
							ArrayList<ImageItem> imgPaths = new ArrayList<ImageItem>();
							for (int i = 0; i < num; i++) {
								imgPaths.add(selectImgPaths.get(i));
							}
							selectImgPaths.clear();
							selectImgPaths.addAll(imgPaths);
						}
						// Starts the upload chain at uploadPosition, which onItemClick reset to 0.
						requestUploadPic();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		if (adapter == uploadGridView) {
			// The grid has one extra cell after the last picture for adding more, so a tap at
			// index mBitmaps.size() opens the picker. The index and pending list are reset here so
			// the result starts a fresh chain.
			if (position == LocalCache.mBitmaps.size()) {
				// 选择照片
				Intent intent = new Intent(HealthCirclePostedActivity.this, ImageGridActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SELECTPHOTO);
				uploadPosition = 0;
				selectImgPaths.clear();
			}
		}
	}

	/** 上传图片 */
	private void requestUploadPic() {
		// Ends the chain when nothing is pending or every picked picture has been sent, then
		// refreshes the grid from the shared list.
		if (selectImgPaths.size() == 0 || uploadPosition == selectImgPaths.size()) {
			uploadAdapter.setList(LocalCache.mBitmaps);
			dismissProgressDialog();
		} else {
			showProgressDialog("正在上传");
			// 压缩图片并转换成base64
			Bitmap bm = BitmapUtil.decodeFile(HealthCirclePostedActivity.this, selectImgPaths.get(uploadPosition).getImagePath(), 800);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] bytes = baos.toByteArray();
			String picStr = new String(Base64Util.encodeLines(bytes));
			RequestMessage params = new RequestMessage("headImageUpload");
			params.put("PicStr",  picStr);
			params.put("PicName", getUserID());
			params.put("imageID", imageID);
			request(handler, params, MSG_WHAT_UPLOAD_PIC);
			// The index advances as soon as the request is sent, so the next requestUploadPic call
			// from the reply handler takes the following picture. The bitmap is recycled once its
			// bytes have been copied out.
			uploadPosition++;
			bm.recycle();
		}
	}

	private void dealRequestUploadPic(Message msg) {
		// The reply is parsed as a map. objKey becomes the image ID that is later joined into the
		// post's Attachment, and basePath becomes the path shown in the grid.
		Map<?,?> result = (Map<?, ?>) StringUtil.getJSONObjFromString(msg.obj.toString(), Map.class);
		ImageItem imageItem  = new ImageItem();
		imageItem.setImageId(String.valueOf(result.get("objKey")));
		imageItem.setImagePath(String.valueOf(result.get("basePath")));
		LocalCache.mBitmaps.add(imageItem);
		// Free slots drop by one for each stored picture; setSurplusNo keeps the result within 0
		// to 9.
		imgNums = MAX_IMG_NUM - LocalCache.mBitmaps.size();
		setSurplusNo(imgNums);
	}
	
	/** 提交详细 */
	private void requestCommitInfo() {
		String content = inputET.getText().toString();
		if(TextUtils.isEmpty(content)) {
			showCenterToast("请先填写要分享的健康事");
			return;
		}else {
			showProgressDialog("提交中...");
			RequestMessage reqMsg = new RequestMessage("circlePost");
			reqMsg.put("subMsgType", "put");
			reqMsg.put("MsgContent", content);

			// Joins the IDs of non-null items with commas and strips the trailing comma, so IDs a
			// and b give "a,b". With no pictures, Attachment is an empty string.
			List<ImageItem> items = LocalCache.mBitmaps;
			StringBuilder sb = new StringBuilder("");
			for (ImageItem item : items) {
				if(!item.isNull()) {
					sb.append(item.getImageId() + ",");
				}
			}
			String reportFiles = sb.toString();
			if (reportFiles.endsWith(",")) {
				reportFiles = reportFiles.substring(0, reportFiles.length() - 1);
			}
			reqMsg.put("Attachment", reportFiles);

			reqMsg.put("circleID", circleID);
			reqMsg.setVersion(2);
			request(handler, reqMsg, MSG_WHAT_COMMIT_INFO);
		}
	}
	
	private void dealReuqestCommitInfo(Message msg) {
		Intent intent = new Intent();
		// RESULT_OK tells the caller that a post was published; the intent carries no extras.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void setSurplusNo(int no) {
		// Clamps the count to 0..MAX_IMG_NUM before building the label.
		if(no < 0) {
			no = 0;
		}
		if(no > MAX_IMG_NUM) {
			no = MAX_IMG_NUM;
		}
		surplusNo.setText("还可以上传"+ no + "张图片");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared static list keeps this draft's pictures out of the next screen that
		// reads LocalCache.mBitmaps; the image loader's disk and memory caches are emptied as
		// well.
		LocalCache.mBitmaps.clear();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
