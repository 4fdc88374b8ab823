/*
 * Lets the user pick up to nine photos from the device's image store, or take a new one, and
 * returns the chosen file paths to the caller. initData runs an ImageScannerUtil scan under a
 * progress dialog and fills localImgPaths from the cursor's DATA column. The grid's first cell is
 * the camera entry, so grid position p maps to localImgPaths index p - 1. Checkbox changes
 * reported by LocalThumbPhotoAdapter add or remove paths in selectImgPaths and refresh the
 * counters. Tapping a photo or the preview opens LocalGalleryPhotoActivity with file-scheme URIs,
 * and the finish button returns the selection under "imgs" with RESULT_OK.
 */
package com.gc.app.jsk.ui.activity.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.LocalThumbPhotoAdapter;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.ImageScannerUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;

public class LocalThumbPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,LocalThumbPhotoAdapter.LocalThumbCheckedChangeListener{
	
	/**
	 * Upper limit on selectImgPaths, enforced in onCheckedChanged and shown in the button text.
	 */
	private static final int MAX_IMG_NUM = 9;
	
	private TextView mTvTitle;
	private Button mBtnSend;
	
	private GridView mGridView;
	private LocalThumbPhotoAdapter mAdapter;
	private TextView mTVpreview;
	
	/**
	 * All scanned paths, plus any photo taken here inserted at the front; the grid indexes it as
	 * position - 1.
	 */
	private ArrayList<String> localImgPaths = new ArrayList<String>();
	/**
	 * Paths in the order the user checked them; this list is what the finish button returns.
	 */
	private ArrayList<String> selectImgPaths = new ArrayList<String>();
	private ImageScannerUtil imageScannerUtil;
	/**
	 * MediaStore row created in takePhoto for the camera to write into, and read back in
	 * onActivityResult.
	 */
	private Uri photoUri;
	
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_local_thumb_photo);
		mTvTitle = (TextView)findViewById(R.id.text_title);
		mBtnSend = (Button) findViewById(R.id.btn_right);
		mGridView = (GridView) findViewById(R.id.local_thumb_gridview);
		mTVpreview = (TextView) findViewById(R.id.local_thumb_preview);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("本地图片");
		mBtnSend.setVisibility(View.VISIBLE);
		mBtnSend.setText("完成");
		mBtnSend.setBackgroundResource(R.drawable.selector_common_green_bg);
		
		// Receives this activity both as the context and as the checked-change listener.
		mAdapter = new LocalThumbPhotoAdapter(this, JSKApplication.sWidth, this);
		mGridView.setAdapter(mAdapter);
		imageScannerUtil = new ImageScannerUtil(this);
		// The anonymous callback's instance initializer shows the progress dialog as soon as the
		// callback is created, which is before scanImages runs.
		imageScannerUtil.scanImages(new ImageScannerUtil.ScanCompleteCallBack() {
			{
				showProgressDialog("正在加载本地图片，请等待...");
			}
			@Override
			public void scanComplete(Cursor data) {
				dismissProgressDialog();
				// A null cursor is tolerated: the loop is skipped and the list stays empty.
				while(data != null && data.moveToNext()){
					String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
					localImgPaths.add(path);
				}
				if (data != null) {
					data.close();
				}
				if (localImgPaths != null && localImgPaths.size() > 0) {
					// The list is reversed from the order the scanner returned before it reaches
					// the adapter; if nothing was found, the adapter is never given a list.
					Collections.reverse(localImgPaths);
					mAdapter.setList(localImgPaths);
				}
			}
		});
	}

	@Override
	protected void registerListener() {
		mGridView.setOnItemClickListener(this);
		mTVpreview.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// Finishing with nothing checked shows a toast and leaves the screen open.
			if (selectImgPaths.size() == 0) {
				showCenterToast("未选中任何图片");
				return ;
			}
			Intent mItent = new Intent();
			// Callers receive raw file paths under "imgs", not the file-scheme URIs used for
			// preview.
			mItent.putStringArrayListExtra("imgs", selectImgPaths);
			setResult(RESULT_OK,mItent);
			finish();
			break;
		case R.id.local_thumb_preview:
			if (selectImgPaths.size() == 0) {
				showCenterToast("未选中任何图片");
				return ;
			}
			ArrayList<String> imgPaths = new ArrayList<String>();
			for (int i = 0; i < selectImgPaths.size(); i++) {
				// The gallery loads through Universal Image Loader, which needs a file-scheme URI
				// rather than a bare path.
				String url = ImageDownloader.Scheme.FILE.wrap(selectImgPaths.get(i));
				imgPaths.add(url);
			}
			// Preview always starts at the first selected image.
			turnToGalleryActivity(0,imgPaths);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Cell 0 is the camera entry and photo cells are shifted by one, so position 3 refers to
		// localImgPaths.get(2).
		if (position == 0) {
			takePhoto();
		}else{
			String imgPath = localImgPaths.get(position - 1);
			if (imgPath != null && imgPath.length() > 0) {
				String url = ImageDownloader.Scheme.FILE.wrap(imgPath);
				ArrayList<String> imgPaths = new ArrayList<String>();
				imgPaths.add(url);
				turnToGalleryActivity(position - 1, imgPaths);
			}
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 1602 is the request code sent by takePhoto.
			case 1602:
				String picPath = null;
				String[] proj = { MediaStore.Images.Media.DATA };
				// Looks up the file path that the media store recorded for photoUri.
				Cursor cursor = managedQuery(photoUri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);
					cursor.moveToFirst();
					picPath = cursor.getString(column_index);
					/* api14起，managedQuery返回的游标由系统管理，不能手动关闭 */
					if (Build.VERSION.SDK_INT < 14) {
						cursor.close();
					}
				}
				if (picPath != null) { 
					// The new photo is put at index 0 so it shows first, right after the camera
					// cell.
					localImgPaths.add(0,picPath);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView,int position, boolean isChecked) {
		if (isChecked) {
			if (selectImgPaths.size() >= MAX_IMG_NUM) {// 一次最多只能选9张
				showCenterToast("一次最多只能选择" + MAX_IMG_NUM + "张");
				// Unchecks the box again so the view matches the unchanged selection.
				buttonView.setChecked(false);
			}else{
				// position - 1 turns the grid position into a localImgPaths index.
				selectImgPaths.add(localImgPaths.get(position - 1));
				setSelectedImgNum();
			}
		}else{
			if (selectImgPaths.size() > 0) {
				// Searches for the first selected entry equal to the unchecked path, then removes
				// it by index.
				int current = 0;
				for (int i = 0; i < selectImgPaths.size(); i++) {
					String currentImgPath = selectImgPaths.get(i);
					if (!TextUtils.isEmpty(currentImgPath) && currentImgPath.equals(localImgPaths.get(position-1))) {
						current = i;
						break;
					}
				}
				selectImgPaths.remove(current);
				setSelectedImgNum();
			}
		}
	}
	/** 拍照 */
	public void takePhoto() {
		// The camera is launched only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty image row to get a content URI, and the camera writes its output to
			// it.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// The request code ties the result to the 1602 branch of onActivityResult.
			startActivityForResult(cameraintent, 1602);
		} else {
			showCenterToast("内存卡不存在");
		}
	}
	private void setSelectedImgNum() {
		int num = selectImgPaths.size();
		// Caps the shown count at nine; e.g. 3 selected shows 完成(3/9) and 预览(3).
		if (num > MAX_IMG_NUM) {
			num = MAX_IMG_NUM;
		}
		if (num == 0) {
			mBtnSend.setText("完成");
			mTVpreview.setText("预览");
		}else{
			mBtnSend.setText("完成" + "(" + num + "/" + MAX_IMG_NUM + ")");
			mTVpreview.setText("预览" + "(" + num + ")");
		}
	}
	/**
	 * position is the gallery's start page and imgPaths the URIs it pages through.
	 */
	private void turnToGalleryActivity(int position,ArrayList<String> imgPaths){
		Intent intent = new Intent(this,LocalGalleryPhotoActivity.class);
		intent.putExtra(LocalGalleryPhotoActivity.POSITION, position);
		intent.putStringArrayListExtra("imgs", imgPaths);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loader's caches as the gallery screen does, run when the picker closes.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

}
