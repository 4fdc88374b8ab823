/*
 * Lists the device's images from the cursor that ImageScannerUtil returns, reversed, and lets the
 * user toggle up to nine of them. The chosen items come back as EXTRA_RESULT_ITEMS with
 * RESULT_CODE_ITEMS. Every tap updates selectedImages and the button count, then redraws the grid
 * so the checkboxes follow the selection. Pressing done with nothing chosen only shows a toast.
 */
package com.gc.app.jsk.ui.activity.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.ImageScannerUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择本地图片, 以 RESULT_CODE_ITEMS 返回 EXTRA_RESULT_ITEMS (ArrayList&lt;ImageItem&gt;)
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Callers check for this code rather than RESULT_OK.
	 */
	public static final int RESULT_CODE_ITEMS = 1004;
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
	/** 一次最多选择的图片数 */
	private static final int MAX_IMG_NUM = 9;

	private TextView mTvTitle;
	private Button mBtnSend;
	private GridView mGridView;
	private ImageGridAdapter mAdapter;
	/** 本地全部图片 */
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	/** 选中的图片 */
	private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_image_grid);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mBtnSend = (Button) findViewById(R.id.btn_right);
		mGridView = (GridView) findViewById(R.id.image_grid_gridview);
	}

	@Override
	protected void initData() {
		mTvTitle.setText("选择图片");
		mBtnSend.setVisibility(View.VISIBLE);
		mBtnSend.setText("完成");
		mAdapter = new ImageGridAdapter();
		mGridView.setAdapter(mAdapter);
		// The dialog is closed in the scan callback.
		showProgressDialog("正在加载本地图片，请等待...");
		new ImageScannerUtil(this).scanImages(new ImageScannerUtil.ScanCompleteCallBack() {
			@Override
			public void scanComplete(Cursor data) {
				dismissProgressDialog();
				// Each row's DATA column gives a file path. A null cursor leaves the list empty.
				while (data != null && data.moveToNext()) {
					ImageItem item = new ImageItem();
					item.setImagePath(data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA)));
					images.add(item);
				}
				if (data != null) {
					data.close();
				}
				// 最新的图片在前
				Collections.reverse(images);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void registerListener() {
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			if (selectedImages.size() == 0) {
				showCenterToast("未选中任何图片");
				return;
			}
			Intent intent = new Intent();
			// The list and its ImageItem entries are Serializable, so they travel as one intent
			// extra.
			intent.putExtra(EXTRA_RESULT_ITEMS, selectedImages);
			setResult(RESULT_CODE_ITEMS, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击图片选中或取消
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = images.get(position);
		// ImageItem does not override equals, so this is an identity check. It works because every
		// item comes from the same images list.
		if (selectedImages.contains(item)) {
			selectedImages.remove(item);
		} else if (selectedImages.size() >= MAX_IMG_NUM) {
			showCenterToast("一次最多只能选择" + MAX_IMG_NUM + "张");
			return;
		} else {
			selectedImages.add(item);
		}
		int num = selectedImages.size();
		// For example, 3 chosen shows "完成(3/9)", and 0 chosen shows the plain label.
		mBtnSend.setText(num == 0 ? "完成" : "完成(" + num + "/" + MAX_IMG_NUM + ")");
		mAdapter.notifyDataSetChanged();
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_local_thumb_photo, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_local_thumb_img);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_local_thumb_checkbox);
			// 选中状态只随点击格子改变
			checkBox.setClickable(false);
			ImageItem item = images.get(position);
			// Reused cells must have their checked state reset on every bind.
			checkBox.setChecked(selectedImages.contains(item));
			// The path is wrapped as a file URI for the loader and shown at 150 by 150, with
			// local_photo_bg as the fallback drawable.
			ImageLoaderUtil.displayImage(ImageGridActivity.this, ImageDownloader.Scheme.FILE.wrap(item.getImagePath()),
					imageView, 150, 150, R.drawable.local_photo_bg);
			return convertView;
		}
	}
}
