/*
 * Shows picked images in a grid with a trailing add-picture cell until the limit is reached.
 * getCount sizes the grid from the list given to setList, while getView draws image cells with a
 * delete button and the add cell without one. Every delete button shares one click listener and
 * carries its position in its tag.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.LocalCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 批量上传图片的 Gridview 的 Adapter
 * 
 */
public class UploadGridAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> mBitmaps = new ArrayList<ImageItem>();
	private LayoutInflater inflater;

	/** 最大上传的图片的数量 */
	private int MAX_IMG_NUM = 0;

	/**
	 * Shared by every delete button; it can read which cell was tapped from the button's tag.
	 */
	private View.OnClickListener onClickListener;

	/**
	 * @param context
	 * @param num
	 *            : 最大上传的图片的数量
	 * @param onClickListener
	 */
	public UploadGridAdapter(Context context, int num, View.OnClickListener onClickListener) {
		super();
		this.context = context;
		this.MAX_IMG_NUM = num;
		this.onClickListener = onClickListener;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the list by reference and redraws the grid at once.
	 */
	public void setList(List<ImageItem> mBitmaps) {
		this.mBitmaps = mBitmaps;
		notifyDataSetChanged();
	}

	/**
	 * With a limit of 9, three images give 4 cells (three images plus the add cell), while nine
	 * images give exactly 9 cells and no add cell.
	 */
	@Override
	public int getCount() {
		// size < ＜最大值＞ 为了添加item 增加数量，或者 就达到 ＜最大值＞ 的数量。
		return mBitmaps.size() < MAX_IMG_NUM ? mBitmaps.size() + 1 : MAX_IMG_NUM;
	}

	@Override
	public Object getItem(int position) {
		// The add cell's position lies past the list, so it returns null.
		return (position < mBitmaps.size()) ? mBitmaps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_archive_photo_grid, parent, false);
			// 创建一个View;
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.archive_iv_grid_photo);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.delte_current_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 末尾一格显示添加图片按钮，不显示删除按钮
		if (position == LocalCache.mBitmaps.size()) {
			// The add cell is placed by comparing with LocalCache.mBitmaps, not the list from
			// setList, so it only lands last when both hold the same number of images.
			viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_addpic_unfocused));
			if (position == MAX_IMG_NUM) {
				viewHolder.image.setVisibility(View.GONE);
			}
			viewHolder.deleteImg.setVisibility(View.GONE);
		} else {
			if(position < LocalCache.mBitmaps.size()){
				viewHolder.deleteImg.setVisibility(View.VISIBLE);
			} 
			ImageItem item = LocalCache.mBitmaps.get(position);
			viewHolder.setImage(item.getImagePath() + item.getImageId());
		}
		// Set on every call so a recycled button always reports the position it now shows.
		viewHolder.deleteImg.setTag(position);
		viewHolder.deleteImg.setOnClickListener(onClickListener);
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView deleteImg;

		public void setImage(String url) {
			// Loads at 150 by 150 with a loading placeholder shown until the image arrives.
			ImageLoaderUtil.displayImage(context, url, image, 150, 150, R.drawable.image_loading);
		}
	}
}
