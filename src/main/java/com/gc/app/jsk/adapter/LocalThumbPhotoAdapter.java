/*
 * Drives a three-column grid of local photo thumbnails that starts with one camera tile at
 * position 0. The caller supplies file paths through setList; getView inflates one of two layouts
 * by view type, loads each photo from its path through Universal Image Loader, and restores each
 * checkbox from selectArray. Checkbox changes are stored in selectArray under the adapter position
 * and reported to the LocalThumbCheckedChangeListener with that same position, so each photo's
 * position is one more than its list index.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class LocalThumbPhotoAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> mList;

	private int width;
	
	private final static int ITEM_CAMARA = 0;

	private final static int ITEM_PHOTO = 1;

	private LayoutInflater inflater;
	
	/** 加一个缓存，保存每一个item的checkbox的状态 */
	private SparseBooleanArray selectArray = new SparseBooleanArray();
	
	public LocalThumbPhotoAdapter(Context mContext, int width,
			LocalThumbCheckedChangeListener listener) {
		super();
		this.mContext = mContext;
		// Keeps a third of the given width as the side of every square cell, e.g. 1080 gives 360
		// px.
		this.width = width / 3;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
	}

	public void setList(List<String> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Always one more than the number of paths because of the camera tile; a null or empty
		// list yields only that tile.
		int count = 1;
		if (mList != null && mList.size() > 0) {
			count += mList.size();
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Photo positions shift back by one to index the list; position 0 and anything past the
		// list return null.
		if (mList != null && position > 0 && position <= mList.size()) {
			return mList.get(position - 1);
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Two recycle pools keep camera and photo views apart, so a recycled view's tag always
		// matches the holder type cast below.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? ITEM_CAMARA : ITEM_PHOTO;
	}

	/**
	 * Called on every checkbox change without a null check, so the constructor must receive a
	 * non-null listener; the position it gets counts the camera tile.
	 */
	private LocalThumbCheckedChangeListener listener;

	public interface LocalThumbCheckedChangeListener {
		void onCheckedChanged(CompoundButton buttonView, int position,
				boolean isChecked);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == ITEM_CAMARA) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_local_thumb_camera,
						null);
				LocalCamaraView camaraView = new LocalCamaraView(
						convertView);
				convertView.setTag(camaraView);
			} else {
				LocalCamaraView camaraView = (LocalCamaraView) convertView.getTag();
			}
		} else if (type == ITEM_PHOTO) {
			LocalPhotoView photoView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_local_thumb_photo,
						null);
				photoView = new LocalPhotoView(convertView);
				convertView.setTag(photoView);
			} else {
				photoView = (LocalPhotoView) convertView.getTag();
			}
			// mList must be set before any photo row is shown; the path sits at position - 1
			// because of the camera tile.
			photoView.setPhoto(mList.get(position - 1));
			
			// 每次getView要重新设置数据，如果有OnCheckedChangeListener监听器，
			// 会触发刚才滑过的checkbox的OnCheckedChangeListener
			photoView.checkBox.setOnCheckedChangeListener(null);
			// Positions never toggled default to unchecked, so a recycled checkbox does not keep
			// the previous row's state.
			photoView.checkBox.setChecked(selectArray.indexOfKey(position) >= 0 ?
					selectArray.get(position) : false);
			photoView.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// position is the final parameter captured at this bind, so the
							// listener reports the row it was attached for.
							listener.onCheckedChanged(buttonView, position, //回调点击事件
									isChecked);
							selectArray.put(position, isChecked);//记录每一个item的checkbox状态
						}
					});
		}
		// Applied on every bind of either type so each cell stays width x width.
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		return convertView;
	}

	public class LocalCamaraView {

		private ImageView camaraView;

		public LocalCamaraView(View view) {
		}
	}

	public class LocalPhotoView {

		private ImageView photoView;
		
		public CheckBox checkBox;

		public LocalPhotoView(View view) {
			photoView = (ImageView) view.findViewById(R.id.item_local_thumb_img);
			checkBox = (CheckBox) view.findViewById(R.id.item_local_thumb_checkbox);
		}

		public void setPhoto(String imgPath) {
			// Wraps the path as a file URI; the tag records which URI this view currently expects,
			// for the callbacks below.
			String url = ImageDownloader.Scheme.FILE.wrap(imgPath);
			photoView.setTag(url);
			// Asks the loader for a 150 x 150 target size.
			ImageSize mImageSize = new ImageSize(150, 150);
			ImageLoader.getInstance().loadImage(url, mImageSize,
					ImageLoaderUtil
							.getInstance().getLocalSmallPhotoOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Both branches show the placeholder while loading.
							if (((String) photoView.getTag())
									.equals(imageUri)) {
								photoView.setImageResource(R.drawable.local_photo_bg);
							} else {
								photoView.setImageResource(R.drawable.local_photo_bg);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if (((String) photoView.getTag())
									.equals(imageUri)) {
								photoView.setImageResource(R.drawable.local_photo_bg);
							} else {
								photoView.setImageResource(R.drawable.local_photo_bg);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Shows the bitmap only if the tag still matches; if the view was
							// rebound to another path meanwhile, the placeholder is shown instead.
							if (((String) photoView.getTag())
									.equals(imageUri)) {
								photoView.setImageBitmap(loadedImage);
							} else {
								photoView.setImageResource(R.drawable.local_photo_bg);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							if (((String) photoView.getTag())
									.equals(imageUri)) {
								photoView.setImageResource(R.drawable.local_photo_bg);
							} else {
								photoView.setImageResource(R.drawable.local_photo_bg);
							}
						}
					});

		}

	}
}
