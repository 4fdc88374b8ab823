/*
 * Shows a titled, horizontally scrolling row of doctor cards. setData copies a RecommedDoctor's
 * doctor list into the list the adapter shares, sets the title from it and refreshes the adapter.
 * initView inflates the layout and wires the adapter, layout manager, spacing and click handlers
 * once per construction. Card taps and title-bar taps are passed to the OnViewClickListener set
 * through setOnViewClickListener. Each new card holder also resizes the RecyclerView to the height
 * measured for one card.
 */
package com.gc.app.jsk.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.RecommedDoctor;
import com.gc.app.jsk.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorScrollView extends LinearLayout {
	private TextView mTvDeptTag;// 科室标签提示
	private TextView mTvMore;
	private RecyclerView mRvDept;
	private Context mContext;
	/**
	 * Same list instance the adapter holds, so setData refills it in place and notifies the
	 * adapter instead of building a new one.
	 */
	private List<DoctorInfo> mDoctors;
	private BaseAdapter mAdapter;
	private OnViewClickListener mListener;
	private LinearLayout mLlDeptTagBar;

	/**
	 * Set only by the constructor that takes it; when true, every card hides its department line
	 * instead of filling it.
	 */
	private boolean isDepShow;
	private String mContent;
	private RecommedDoctor mRecommend;

	private int mHeight = 0;

	public DoctorScrollView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public DoctorScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DoctorScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();

	}

	/**
	 * Fields are assigned before initView because initView copies mContent into mTvMore and
	 * binding reads isDepShow; the other constructors leave mContent null.
	 */
	public DoctorScrollView(Context context, boolean isDepShow, String content) {
		super(context);
		mContext = context;
		this.mContent = content;
		this.isDepShow = isDepShow;
		initView();
	}

	private void initView() {

		View view = inflate(mContext, R.layout.hall_doctor_scroll, this);

		mTvDeptTag = (TextView) view.findViewById(R.id.hall_dept_tag_tv);
		mTvMore = (TextView) view.findViewById(R.id.hall_dept_tag_tv_more);
		mLlDeptTagBar = (LinearLayout) view.findViewById(R.id.hall_dept_tag_bar);
		mRvDept = (RecyclerView) view.findViewById(R.id.hall_dept_rv);
		mTvMore.setText(mContent);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		// A horizontal manager lays the cards out in one row that scrolls sideways.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvDept.setLayoutManager(layoutManager);

		mDoctors = new ArrayList<>();
		mAdapter = new BaseAdapter(mDoctors);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void OnItemClick(View view, int position) {
				// The position indexes the RecommedDoctor's own list, which setData copied into
				// mDoctors, so both hold the same doctors in the same order.
				if (mRecommend != null && mRecommend.getDoctors() != null)
					mListener.onItemClick(mRecommend.getDoctors().get(position));
			}
		});
		mRvDept.setAdapter(mAdapter);
		mRvDept.addItemDecoration(new ItemDecoration());
		// Tapping the title bar hands the whole RecommedDoctor to onMore; it is null until setData
		// has been given one.
		mLlDeptTagBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onMore(mRecommend);
			}
		});
	}

	private void setDeptmentTitle() {
		if (mRecommend != null) {
			mTvDeptTag.setText(mRecommend.getRecommendTitle());
		}
		invalidate();
	}

	/**
	 * 设置数据以及标题
	 * 
	 * @param recommedDoctor
	 *            医生列表及科室标题信息
	 */
	public void setData(RecommedDoctor recommedDoctor) {
		// A null argument changes nothing; a non-null one with a null doctor list replaces
		// mRecommend but leaves the shown cards and title as they were.
		if (recommedDoctor != null) {
			this.mRecommend = recommedDoctor;
			if (mRecommend.getDoctors() != null) {
				mDoctors.clear();
				mDoctors.addAll(mRecommend.getDoctors());
				setDeptmentTitle();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public class BaseAdapter extends RecyclerView.Adapter<ViewHolder> {

		private List<DoctorInfo> mList;
		private OnItemClickListener mListener;

		public BaseAdapter(List<DoctorInfo> list) {
			this.mList = list;
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			DoctorInfo info = mList.get(position);
			holder.doctorName.setText(info.getDoctorName());
			if (isDepShow)
				holder.doctorTitle.setVisibility(View.GONE);
			else
				holder.doctorTitle.setText(info.getDeptCatName());
			holder.consultCount.setText(new StringBuilder(info.getConsultCount()).append(" 人咨询"));
			String picUrl = info.getPhoto();
			// A null or empty photo URL gets the default head image directly; otherwise the image
			// loader shows the photo with that same image as its placeholder.
			if (picUrl == null || picUrl.length() == 0) {
				holder.doctorImg.setImageBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.sign_head_default));
			} else {
				ImageLoaderUtil.displayImage(mContext, picUrl, holder.doctorImg, R.drawable.sign_head_default);
			}
			// Only the exact status "ST20" gets the online icon; null or any other value gets the
			// offline one.
			if ("ST20".equals(info.getServerStatus())) {
				holder.doctorStatus.setImageBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.doctor_online));
			} else {
				holder.doctorStatus.setImageBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.doctor_offline));
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup container, int index) {
			ViewHolder holder = new ViewHolder(
					View.inflate(container.getContext(), R.layout.hall_doctor_info_view, null), mListener);
			// Every new holder sets the RecyclerView's own layout params to full width and one
			// card's height, so the row is exactly one card tall.
			int height = getViewHolderHeight(holder);
			container.setLayoutParams(
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
			return holder;
		}

		/**
		 * 离线时显示状态图标，否则隐藏
		 * 
		 * @param status
		 */
		public void doctorStatus(String status, ImageView ivStatus) {
			// A null status counts the same as "OFFLINE" and shows the icon.
			if (status == null || status.equals("OFFLINE")) {
				ivStatus.setVisibility(View.VISIBLE);
			} else {
				ivStatus.setVisibility(View.GONE);
			}
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.mListener = listener;
		}
	}

	/**
	 * 医生信息cheild构造体
	 * 
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public CircleImageView doctorImg;
		public ImageView doctorStatus;
		public TextView doctorName;
		public TextView doctorTitle;
		public TextView consultCount;

		/**
		 * The listener is captured when the holder is created, so one set on the adapter later
		 * reaches only holders created after that.
		 */
		public ViewHolder(View view, final OnItemClickListener listener) {

			super(view);
			doctorImg = (CircleImageView) view.findViewById(R.id.hall_doc_avatar);
			doctorName = (TextView) view.findViewById(R.id.hall_doc_name);
			doctorStatus = (ImageView) view.findViewById(R.id.hall_doc_status);
			doctorTitle = (TextView) view.findViewById(R.id.hall_doc_dept);
			consultCount = (TextView) view.findViewById(R.id.hall_doc_visited_num);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.OnItemClick(v, getPosition());
				}
			});
		}
	}

	/**
	 * 参数计算 ==> viewHolder的高度
	 * 
	 * 官方设计的Item信息 <br>
	 * 头像尺寸 ====> 70dp <br>
	 * 头像和姓名 ===> 12dp <br>
	 * 姓名和科室 ==> 10dp <br>
	 * 科室和咨询 ==> 10dp <br>
	 * 咨询和轮廓 ==> 2dp <br>
	 * 轮廓和底部 ==> 2dp
	 */
	public int getViewHolderHeight(ViewHolder holder) {
		// Sum of two 2dp gaps, two 10dp gaps, three text lines, the 12dp gap and the 70dp avatar;
		// at density 2 with a 41 px text line this is 8 + 40 + 123 + 24 + 140 = 335 px.
		int paintItemHeight = getPaintHeight(holder.doctorName.getPaint());
		int _2dp = getResources().getDimensionPixelSize(R.dimen.padding_2dp);
		int _10dp = getResources().getDimensionPixelSize(R.dimen.padding_10dp);
		int _12dp = getResources().getDimensionPixelSize(R.dimen.padding_12dp);
		int _48dp = getResources().getDimensionPixelSize(R.dimen.padding_70dp);
		int height = _2dp * 2 + _10dp * 2 + paintItemHeight * 3 + _12dp + _48dp;
		Log.d("DoctorScrollView", "getViewHolderHeight ====> " + height);
		return height;
	}

	/**
	 * top is negative, so descent minus top spans the whole line from top to descent; e.g. top
	 * -30.2, descent 8.1 gives ceil(38.3) + 2 = 41 px, the 2 px being extra room.
	 */
	public static int getPaintHeight(TextPaint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (int) Math.ceil(metrics.descent - metrics.top) + 2;
	}

	/**
	 * ItemDecoration
	 * 
	 */
	public class ItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Raw pixels, not dp: 10 px on the left, top and right and none below, so the gaps
			// look smaller on denser screens.
			outRect.set(10, 10, 10, 0);
		}
	}

	/**
	 * OnItemClickListener
	 * 
	 */
	public interface OnItemClickListener {
		/**
		 * callback item view when clicked
		 * 
		 * @param view
		 *            clicked view
		 * @param index
		 *            position
		 */
		public void OnItemClick(View view, int index);
	}

	/**
	 * Both click handlers call the listener stored here, so set it before the view can be tapped.
	 */
	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public interface OnViewClickListener {
		void onMore(RecommedDoctor doctor);

		void onItemClick(DoctorInfo doctor);
	}
}
