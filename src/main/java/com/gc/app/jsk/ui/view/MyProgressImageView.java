/*
 * Wraps an image and a progress bar that are inflated from one layout and attached directly to
 * this FrameLayout, and forwards progress, max and image-resource calls to them. Both children are
 * looked up once in init, so the forwarding methods need the layout to provide both ids.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gc.app.jsk.R;

public class MyProgressImageView extends FrameLayout {

	private ImageView mImageView;
	private ProgressBar mProgressbar;

	public MyProgressImageView(Context context) {
		super(context);
		init(context);
	}

	public MyProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_progressive_url_imageview, this, true);
		if (view != null) {
			mImageView = ((ImageView) view.findViewById(R.id.image_view));
			mProgressbar = ((ProgressBar) view.findViewById(R.id.progress_bar));
		}
	}

	public void setProgress(int progress) {
		mProgressbar.setProgress(progress);
	}

	public void setMax(int max) {
		mProgressbar.setMax(max);
	}

	/**
	 * The failed and loading images both just set the ImageView's resource, so whichever call
	 * comes last wins.
	 */
	public void setFailedImage(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setLoadingImage(int resId) {
		mImageView.setImageResource(resId);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public ProgressBar getProgressBar() {
		return mProgressbar;
	}

	public void setClickListener() {
	}

}
