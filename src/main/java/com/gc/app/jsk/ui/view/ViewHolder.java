/*
 * A per-row holder for list adapters. get either inflates a new row and tags it with a new holder,
 * or takes the holder from a recycled row's tag. getView looks each child view up once per id and
 * caches it, and every chainable setter goes through it.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.jsk.util.ImageLoaderUtil;

/**
 * 通用ViewHolder，BaseAdapter 的搭档：一行的 convertView 及其子 View 缓存
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private final View mConvertView;
	private final Context mContext;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mContext = context;
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// Not attached: the parent only supplies layout params, and the adapter returns the row
		// itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的 ViewHolder，convertView 可复用时复用
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled row is reused whatever layoutId is passed, so rows of different layouts must
		// not share convertViews.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Only the position is refreshed on reuse; the cached child views still belong to the same
		// row.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// An id that is not found caches null, so each later call looks it up again.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
		// result is used.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * @param colorRes 颜色资源 id（R.color.*）
	 */
	public ViewHolder setTextColor(int viewId, int colorRes) {
		TextView view = getView(viewId);
		// Takes a color resource id, not a color value.
		view.setTextColor(mContext.getResources().getColor(colorRes));
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url, int loadingImg) {
		ImageLoaderUtil.displayImage(mContext, url, (ImageView) getView(viewId), loadingImg);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setClickable(int viewId, boolean clickable) {
		getView(viewId).setClickable(clickable);
		return this;
	}

	public ViewHolder setChecked(int viewId, boolean checked) {
		((Checkable) getView(viewId)).setChecked(checked);
		return this;
	}
}
