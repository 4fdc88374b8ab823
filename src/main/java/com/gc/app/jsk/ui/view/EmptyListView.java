/*
 * Placeholder for a list with no items, made of an image, a message and an optional reload icon.
 * init inflates the layout into this view and binds the three children once, so the setters can be
 * called right after construction. Taps on the reload icon are forwarded to an
 * OnEmptyViewClickListener if one has been set.
 */
package com.gc.app.jsk.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;

/**
 * 列表为空时的占位控件
 * 
 *
 */
public class EmptyListView extends LinearLayout {
	private ImageView emptyImg;
	private TextView contentTV;
	private ImageView reloadImg;
	private OnEmptyViewClickListener mOnClickListener;
	
	/** default constructor */
	public EmptyListView(Context paramContext) {
		this(paramContext, null);
	}

	/** default constructor */
	public EmptyListView(Context paramContext, AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}

	@TargetApi(11)
	public EmptyListView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		init();
	}

	private void init(){
		View view= inflate(getContext(), R.layout.empty_list_layout, this);
		emptyImg = (ImageView) view.findViewById(R.id.empty_iv_img);
		contentTV = (TextView) view.findViewById(R.id.empty_tv_content);
		reloadImg = (ImageView) view.findViewById(R.id.empty_iv_reload);
		
		reloadImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is optional; until setOnEmptyViewClickListener is called, taps on
				// the reload icon do nothing.
				if (mOnClickListener != null) {
					mOnClickListener.onReload();
				}
			}
		});
	}
	
	/**
	 * 设置图片
	 * 
	 * @param resid
	 */
	public void setEmptyImg(int resid) {
		emptyImg.setImageResource(resid);
	}

	public void setEmptyImg(Bitmap bitmap) {
		// A null bitmap is ignored and the current image stays, whereas the resource overload
		// applies its id unconditionally.
		if (bitmap != null) {
			emptyImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置字符串内容
	 * 
	 * @param string
	 */
	public void setEmptyContent(String string) {
		contentTV.setText(string);
	}
	/**
	 * 设置字符
	 * @param resID
	 */
	public void setEmptyContent(int resID) {
		contentTV.setText(resID);
	}
	
	
	/**
	 * 设置是否显示刷新图
	 * @param flags
	 */
	public void  setEmptyReloadVisibility(boolean flags){
		if (flags) {
			reloadImg.setVisibility(VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden icon also gives up its space in the
			// layout.
			reloadImg.setVisibility(GONE);
		}
	}
	/**
	 * 刷新监听接口
	 *
	 */
	public interface OnEmptyViewClickListener {
		void  onReload();

	}
	public void  setOnEmptyViewClickListener(OnEmptyViewClickListener listener ){
		mOnClickListener= listener;
		
	}
	
}
