/*
 * Shows one ActInfo taken from the serializable "ActInfo" extra: a swipeable image banner with a
 * sliding indicator dot, text fields, and a booking button whose label and state depend on the
 * activity type, the start time and IsApplied. initComponent binds the views and attaches
 * MyPagerAdapter, which stays empty until initData builds one ImageView per URL into mViewList and
 * calls notifyDataSetChanged. The booking button either opens ActSignupActivity, or, after a
 * confirm dialog, sends a myActivityDelete request. Its reply arrives in handleMessage with what
 * 3; on success the screen sets a result, broadcasts "com.gc.jsk.signup" so ActActivity's lists
 * reload, and closes.
 */
package com.gc.app.jsk.ui.activity.act;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ActInfo;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.TimeTool;

import java.util.ArrayList;
import java.util.Date;

/**
 * 此类描述的是：活动详情
 *
 */
public class ActDetailActivity extends BaseActivity {
	private TextView mTitle;
	private TextView mTvTitle;
	private TextView mTvContent;		
	private TextView mTvPlace;	
	private TextView mTvJoinMethod;
	private TextView mTvTime;
	private TextView mTvTips;
	private TextView mTvPlaceTitle;

	private ViewPager mVpImages;
	private LinearLayout mLlDotContain;
	private Button mBtnBooking;
	private LinearLayout mLlBooking;
	private MyPagerAdapter adapter;
	private ActInfo mActInfo;
	/**
	 * The page the dot was last moved to; moveCursorTo uses it as the start point of the slide.
	 */
	private int mCurrPosition = 0;

	/**
	 * Holds one prebuilt ImageView per image URL, at the same index as ActivityURL; the adapter
	 * adds and removes these same views and never creates new ones.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();

	/**
	 * @see BaseActivity#initComponent() 
	 */
	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_act_detail);
		mTitle = (TextView) findViewById(R.id.text_title);
		mTvTitle = (TextView) findViewById(R.id.act_title);
		mVpImages = (ViewPager) findViewById(R.id.act_pager);
		mLlDotContain = (LinearLayout) findViewById(R.id.act_ll_dot_contain);
		mTvContent = (TextView) findViewById(R.id.text_content);
		mTvPlace = (TextView) findViewById(R.id.act_place);
		mTvPlaceTitle = (TextView) findViewById(R.id.act_place_title);
		mTvTime = (TextView) findViewById(R.id.act_time);
		mTvJoinMethod = (TextView) findViewById(R.id.act_join_way);
		mTvTips = (TextView) findViewById(R.id.act_tips);

		adapter = new MyPagerAdapter();
		mVpImages.setAdapter(adapter);
		// The banner is half as tall as it is wide; for example, a screen width of 1080 gives a
		// 1080 x 540 pager.
		mVpImages.setLayoutParams(new RelativeLayout.LayoutParams(JSKApplication.sWidth,JSKApplication.sWidth/2));
		mBtnBooking = (Button) findViewById(R.id.act_yuyue);
		mLlBooking = (LinearLayout) findViewById(R.id.ln_yuyue);
		mIvCurrDot = (ImageView)findViewById(R.id.act_iv_cur_dot);
	}

	/**
	 * Set in initData before initDot runs, because initDot and the current dot both read it for
	 * horizontal padding.
	 */
	private int mPadding;
	/**
	 * @see BaseActivity#initData() 
	 */
	@Override
	protected void initData() {
		//header
		mTitle.setText("活动详情");
		mActInfo = (ActInfo) getIntent().getSerializableExtra("ActInfo");
		if(mActInfo != null) {
			// Before each draw this stores the dot's width in mOffset, the distance the dot moves
			// per page; returning true lets the draw go ahead.
			mIvCurrDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					mOffset = mIvCurrDot.getWidth();
					return true;
				}
			});
			// Must come before initDot, since every dot it creates is padded with mPadding.
			mPadding = getResources().getDimensionPixelOffset(R.dimen.padding_5dp);
			mIvCurrDot.setPadding(mPadding, 0, mPadding, 0);
			initDot();
			mTvTitle.setText(mActInfo.ActivityTitle);
			// A null ActivityURL leaves mViewList empty, so the banner has no pages and no dots.
			if (mActInfo.ActivityURL != null) {
				for (int i = 0; i < mActInfo.ActivityURL.size(); i++) {
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(JSKApplication.sWidth, JSKApplication.sWidth / 2));
					mViewList.add(imageView);
				}
			}
			//每页切换ViewPager时的监听器
			mVpImages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// The pager's count is mViewList.size(), so positions stay below it and the
					// modulo leaves them unchanged.
					int pos = position % mViewList.size();
					// moveCursorTo reads mCurrPosition as the start point, so it must run before
					// mCurrPosition is updated.
					moveCursorTo(pos);
					mCurrPosition = pos;
				//	现在你知道你在第几页啦
					super.onPageSelected(position);
				}
			});

			//活动描述
			mTvPlaceTitle.setText(mActInfo.ActivityPlaceTitle);
			mTvPlace.setText(mActInfo.ActivityPlace);
			mTvTime.setText(mActInfo.ActivityTime);
			mTvContent.setText(mActInfo.ActivityContent);
			mTvJoinMethod.setText(mActInfo.JoinWay);
			mTvTips.setText(mActInfo.Tips);
			//是否过期

			Date beginTime = TimeTool.strToDate(mActInfo.BeginTime);
			// If the current time is past the parsed BeginTime, the activity is marked out of
			// date.
			if (new Date().after(beginTime)) {
				isOutOfDate = true;
			}
			//该类型活动不显示预约
			if ("AY01".equals(mActInfo.ActivityType)) {
				mBtnBooking.setVisibility(View.GONE);
				mLlBooking.setVisibility(View.GONE);
			} else {
				// Not expired with "T" shows the cancel label; expired disables the button
				// whatever IsApplied is; any other case keeps the label from the layout.
				if (!isOutOfDate && "T".equals(mActInfo.IsApplied)) {
					mBtnBooking.setText("取消预约");
				} else if (isOutOfDate) {
					mBtnBooking.setText("活动已过期");
					mBtnBooking.setEnabled(false);//过期则不能预约
				}
			}
			// Needed after mViewList is filled so that the pager, which first saw zero items,
			// creates the image pages.
			adapter.notifyDataSetChanged();
		}

	}
	//下面的小白点
	private boolean isOutOfDate = false; // 是否过期，true为已过期，false为未过期。
	private ImageView mIvCurrDot;				//ViewPager下的小点点
	/**
	 * Zero until the first pre-draw callback sets it to the dot's width in pixels.
	 */
	private int mOffset;
	/**
	 * 把当前页的指示点移动到指定位置
	 * @param position
     */
	private void moveCursorTo(int position) {
		//开始加载动画
		AnimationSet animationSet = new AnimationSet(true);
		//位置移动
		TranslateAnimation tAnim = new TranslateAnimation(mOffset * mCurrPosition, mOffset * position, 0, 0);
		// The slide runs from x = mOffset * mCurrPosition to mOffset * position; with a 20px dot,
		// going from page 0 to page 2 moves it from 0 to 40px.
		animationSet.addAnimation(tAnim);
		animationSet.setDuration(300);
		// The animation does not move the view itself, so fill-after is what keeps the dot at its
		// end point.
		animationSet.setFillAfter(true);
		mIvCurrDot.startAnimation(animationSet);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Reuses the prebuilt view for this index and restarts the image load each time the
			// pager creates the page.
			ImageView imageView = (ImageView) mViewList.get(position);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderUtil.displayImage(ActDetailActivity.this, mActInfo.ActivityURL.get(position), imageView, R.drawable.default_failed_loading_placeholder);
			((ViewPager) container).addView(imageView,0);
			return mViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so matching a page to its view is a plain
			// identity check.
			return arg0 == arg1;
		}

	}

	/**
	 * 根据图片个数初始化小点
	 */
	private void initDot() {
		// Makes one dot per URL, the same count as the banner pages.
		if (mActInfo.ActivityURL != null) {
			for (int i = 0; i < mActInfo.ActivityURL.size(); i++) {
				ImageView imgView;
					imgView = new ImageView(this);
				imgView.setImageResource(R.drawable.dot1_w);
				imgView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				imgView.setPadding(mPadding, 0, mPadding, 0);
				mLlDotContain.addView(imgView);
			}
		}
	}


	@Override
	protected void registerListener() {

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:			
			finishActivity();
			break;
		//百度地图
		case R.id.ln_map:
			// Passes the whole ActInfo to the map screen under the "act_info" key.
			startActivity(new Intent(this, BaiduMapActivity.class).putExtra("act_info", mActInfo));
			break;
		//活动预约
		case R.id.act_yuyue:
			// "F" opens the signup screen and closes this one; "T" asks for confirmation first;
			// any other value does nothing.
			if ("F".equals(mActInfo.IsApplied)) {
				Intent intent = new Intent(this,ActSignupActivity.class);
				intent.putExtra("ActInfo", mActInfo);
				startActivity(intent);
				finishActivity();
			} else if ("T".equals(mActInfo.IsApplied)){
				// Choosing OK in this dialog leads to onExitDialogOKClick, which sends the delete
				// request.
				showExitDialog("提示","您确定要取消预约吗？",this);
			}
			break;
		default:
			break;
		}
		
	}
	
//	预约
	public void myActivityAdd(String ActivityID) {
		showProgressDialog("正在加载");
		RequestMessage reqMsg = new RequestMessage("myActivityAdd");
		
		reqMsg.put("userID", getUserID());
		reqMsg.put("activityID", ActivityID);

		// The reply comes back to handleMessage as what 2, where only success (arg1 1) shows a
		// toast.
		request(handler, reqMsg, 2);
	}
//　取消预约
	public void myActivityDelete(String ActivityID) {
		showProgressDialog("正在加载");
		RequestMessage reqMsg = new RequestMessage("myActivityDelete");
		
		reqMsg.put("userID", getUserID());
		reqMsg.put("activityID", ActivityID);

		// The reply comes back to handleMessage as what 3, which holds the success steps for
		// cancelling.
		request(handler, reqMsg, 3);
	}
	/**
	 * @see BaseActivity#handleMessage(Message) 
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message, so the progress dialog also closes for messages that are neither
		// 2 nor 3.
		dismissProgressDialog();
		switch (msg.what) {
		 case 2:
			 if(msg.arg1 == 1){
				 Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
			 }
			 break;
		 case 3:
			 if(msg.arg1 == 1){
				 Toast.makeText(this, "取消成功！", Toast.LENGTH_SHORT).show();
				 Intent aintent = new Intent(ActDetailActivity.this, ActActivity.class);
				 // ActListFragment opened this screen with request code 1 and reloads on that code
				 // whatever the result, so this value does not decide the reload.
				 setResult(RESULT_FIRST_USER, aintent);		//从detail页面回到我的活动页面刷新数据用
				 Intent intentRece = new Intent("com.gc.jsk.signup");
				 // ActActivity's receiver listens for this action and reloads both of its tabs.
				 sendBroadcast(intentRece);
				 finishActivity();
			 }
			 break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/** 点击弹出框的确定按钮执行的事件
	 */
	@Override
	public void onExitDialogOKClick() {
		super.onExitDialogOKClick();
		// Cancels the booking for the activity currently shown, by its ActivityID.
		myActivityDelete(mActInfo.ActivityID);
	}
	
}
