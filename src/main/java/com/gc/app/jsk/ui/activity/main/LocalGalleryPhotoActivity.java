/*
 * Shows a full-screen, swipeable viewer for a list of image URIs passed in the launching Intent.
 * onCreate looks up the pager and the index and total labels, then initListView reads the "imgs"
 * list and the start "position" from the extras. It builds one black ImageView per path and hands
 * them to the inner PagerAdapter. The adapter and the activity share imgPaths: each page the pager
 * instantiates loads the path at the same index into the matching ImageView through the Universal
 * Image Loader singleton. onPageSelected keeps the current-page label in step with swipes, and
 * onDestroy empties the loader's caches.
 */
package com.gc.app.jsk.ui.activity.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LocalGalleryPhotoActivity extends Activity implements ViewPager.OnPageChangeListener{
	/**
	 * Extra key for the zero-based page to open first; the value must be stored as an Integer
	 * because initListView casts it.
	 */
	public static final String POSITION = "position";
	
	private ViewPager mVpGallery;
	private TextView mTvCurrIndex;
	private TextView mTvTotalCount;
	private LinearLayout mLlBottom;
	
	/**
	 * One ImageView per path, in the same order as imgPaths; the adapter holds this same list, so
	 * index i in one matches index i in the other.
	 */
	private List<View> mList = new ArrayList<View>();
	private PagerAdapter mAdapter;
	
	private int curPosition = 0;
	/**
	 * Stays empty when the Intent carries no "imgs" extra, and then no pages or adapter are set
	 * up.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();
	private String imgFrom = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive_gallery);
		
		mVpGallery = (ViewPager) findViewById(R.id.archive_vp_gallery);
		mVpGallery.setOnPageChangeListener(this);
		
		mTvCurrIndex = (TextView) findViewById(R.id.archive_tv_curr_index);
		mTvTotalCount = (TextView) findViewById(R.id.archive_tv_total_count);
		
		mLlBottom = (LinearLayout) findViewById(R.id.archive_ll_gallery_bottom);
		
		// Must run after the views are looked up, since it sets the adapter and fills the labels.
		initListView();
	}
	@SuppressWarnings("deprecation")
	private void initListView(){
		if (mList == null) {
			mList = new ArrayList<View>();
		}
		mList.clear();
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// The start position is read only when present; otherwise page 0 is shown.
			if (mBundle.get(POSITION) != null) {
				curPosition = (Integer) getIntent().getExtras().get(POSITION);
			}
			if (mBundle.get("imgs") != null) {
				imgPaths = mBundle.getStringArrayList("imgs");
			}
		}
		// With no paths, mAdapter stays null and the bottom bar keeps its layout visibility,
		// because notifyDataSetChanged is reached only inside this branch.
		if (imgPaths.size() > 0) {
			for (int i = 0; i < imgPaths.size(); i++) {
				ImageView img = new ImageView(this);
				img.setBackgroundColor(Color.BLACK);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mList.add(img);
			}
			mAdapter = new PagerAdapter(mList);
			mVpGallery.setAdapter(mAdapter);
			// The start page is selected before the labels are refreshed so the index label reads
			// it; e.g. position 2 with 5 paths shows "3" and "5".
			mVpGallery.setCurrentItem(curPosition);
			notifyDataSetChanged();
		}
	}
	/* 装载更新 */
	private void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		if (mList.size() != 0) {
			mLlBottom.setVisibility(View.VISIBLE);
			mTvCurrIndex.setText(""+ (mVpGallery.getCurrentItem() + 1));
			mTvTotalCount.setText("" + mList.size());
		}else{
			mLlBottom.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}
	@Override
	public void onPageSelected(int position) {
		// position is zero-based, so one is added for display; the total label is left alone
		// because the page count does not change after setup.
		mTvCurrIndex.setText(""+ (position + 1));
	}
	/**
	 * Pager over a fixed list of prebuilt views; because getCount is the list size, position %
	 * size equals position for every page it is asked for.
	 */
	public class PagerAdapter extends android.support.v4.view.PagerAdapter {
		private List<View> mViews;

		public PagerAdapter(List<View> views) {
			mViews = views;
		}

		public void setViews(List<View> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, so identity comparison decides which view
			// belongs to a page.
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mViews.get(position % mViews.size()));
			// Asks for the bitmap decoded at a 480x800 target size rather than at the image's full
			// size.
			ImageSize mImageSize = new ImageSize(480, 800);
			ImageLoader.getInstance().loadImage(
					imgPaths.get(position),
					mImageSize,
					ImageLoaderUtil.getInstance().getLocalSmallPhotoOptions(),
					new ImageLoadingListener() {
						// Start, failure and cancel all show the local_photo_bg placeholder, and
						// only a completed load swaps in the bitmap; each callback finds its page
						// through the captured position, not the view argument.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) mViews.get(position)).setImageResource(R.drawable.local_photo_bg);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							((ImageView) mViews.get(position)).setImageResource(R.drawable.local_photo_bg);
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							((ImageView) mViews.get(position)).setImageBitmap(loadedImage);
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							((ImageView) mViews.get(position)).setImageResource(R.drawable.local_photo_bg);
						}
					});
			// Returns the same view that was added to the container as the page key, matching
			// isViewFromObject.
			return mViews.get(position % mViews.size());
		}
		
		/**
		 * The page's bitmap is cleared before the view is detached, so the view no longer holds
		 * the decoded image; the view stays in the list and is reused if the page comes back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ImageView) mViews.get(position)).setImageBitmap(null);
			container.removeView(mViews.get(position % mViews.size()));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties both the disk and the memory cache of the loader when the viewer closes.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
