/*
 * Generic list adapter that inflates or reuses each row through ViewHolder.get and leaves the
 * binding to the subclass's convert. If an empty view is set and the list has no items, it reports
 * one row and returns that view in place of a bound row.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 基类Adapter
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;
	protected final int mItemLayoutId;
	protected View mEmptyView;

	public BaseAdapter(Context context, List<T> list, int itemLayoutId) {
		this.mContext = context;
		if (this.mContext != null) {
			this.mInflater = LayoutInflater.from(mContext);
		}
		this.mList = list;
		this.mItemLayoutId = itemLayoutId;

		mEmptyView = null;
	}

	
	@Override
	public int getCount() {
		// Example: with an empty view set and zero items, the count is 1 so the empty view gets
		// drawn; without an empty view it is 0.
		return (mEmptyView != null && mList.size() == 0) ? 1 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mEmptyView != null && mList.size() == 0)
			return mEmptyView;

		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
				parent, mItemLayoutId, position);
		T item = getItem(position);
		convert(viewHolder, item);

		return viewHolder.getConvertView();
	}

	public abstract void convert(final ViewHolder helper, T item);
	
	public void setEmptyView(int layoutid) {
		mEmptyView = mInflater.inflate(layoutid, null);
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Does nothing here; subclasses may override it to track a selected row.
	 */
	public void setSelectItem(int position) {
		
	}
	
}
