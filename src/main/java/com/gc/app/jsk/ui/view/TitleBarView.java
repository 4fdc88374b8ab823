/*
 * Builds a title bar by inflating view_titlebar into this RelativeLayout. It offers setters for
 * the title text, a background container, two left icons, two right icons and a right text button.
 * Child references are looked up in onFinishInflate, which the framework calls after this view is
 * inflated from XML, and every setter dereferences them, so setters must run after that.
 * Resource-id parameters are resolved through getResources at call time.
 */
package com.gc.app.jsk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.app.jsk.R;

public class TitleBarView extends RelativeLayout{

	private Context mContext;
	
	/** 左侧图标 */
	private ImageView mIvLeft;
	
	/** 多余的左侧 图标*/
	private ImageView mIvLeftMore;
	
	/** 标题  */
	private TextView mTvTitle;
	
	/** 头部右侧多余的icon图标 */
	private ImageView mIvRightMore;
	
	/** 头部右侧的按钮*/
	private ImageView mIvRight;
	
	/** 头部右侧的文本按钮*/
	private Button mBtnRight;
	
	/** 头部容器*/
	private RelativeLayout mRlContainer;
	
	/**
	 * The constructors chain down to the three-argument one, which inflates the layout; mContext
	 * is assigned the same context at each level.
	 */
	public TitleBarView(Context context) {
		this(context, null);
		mContext = context;
	}
	public TitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}
	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init(){
		// Attaches the layout's views as children of this view.
		inflate(getContext(), R.layout.view_titlebar, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Each lookup returns null if the inflated layout lacks that id, and the matching setters
		// would then throw.
		mIvLeft = (ImageView) findViewById(R.id.title_bar_iv_left);
		
		mIvLeftMore = (ImageView) findViewById(R.id.title_bar_iv_left_extend);
		
		mTvTitle = (TextView) findViewById(R.id.title_bar_title);
		
		mIvRightMore = (ImageView) findViewById(R.id.title_bar_iv_right_extend);
		
		mIvRight = (ImageView) findViewById(R.id.title_bar_iv_right);
		
		mBtnRight = (Button) findViewById(R.id.title_bar_btn_right);
		
		mRlContainer = (RelativeLayout) findViewById(R.id.titlebar_rl_container);
	}
	
	/** 设置标题区域背景色*/
	@SuppressLint("NewApi")
	public void setTitleBarBgColor(int bgColorid){
		// Takes a color resource id, not a color value, and resolves it before applying it.
		mRlContainer.setBackgroundColor(getResources().getColor(bgColorid));
	}
	
	/** 设置标题区域背景资源文件*/
	public void setTitleBarBgResource(int resid){
		mRlContainer.setBackgroundResource(resid);
	}
	
	/** 设置标题区域的alpha */
	@SuppressLint("NewApi")
	public void setTitleBarAlhpa(int alpha){
		// Changes the alpha of the container's current background drawable, from 0 (transparent)
		// to 255 (opaque); a background must already be set.
		mRlContainer.getBackground().setAlpha(alpha);
	}
	
	/** 设置标题名称*/
	public void setTitle(String title){
		mTvTitle.setText(title);
	}
	
	/** 设置title*/
	public void setTitle(int resid){
		mTvTitle.setText(getResources().getString(resid));
	}
	
	/** 设置标题颜色*/
	public void setTitleTextColor(int colorId){
		mTvTitle.setTextColor(getResources().getColor(colorId));
	}
	
	/** 设置标题大小*/
	public void setTitleTextSize(int sizeId){
		// getDimension returns pixels, so the size is set in pixel units.
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeId)); // textSize
	}
	
	/** 设置左侧按钮的显示*/
	public void setLeftVisibility(int visibility){
		mIvLeft.setVisibility(visibility);
	}
	
	
	/** 设置左侧按钮的样式,可以设置color等*/
	@SuppressLint("NewApi")
	public void setLeftImageViewBg(int imageBgId) {
		// Sets the view's background, not its image; setLeftImageViewRes changes the image.
		mIvLeft.setBackground(getResources().getDrawable(imageBgId));
	}
	
	/** 设置左侧按钮的样式,可以设置图片等*/
	@SuppressLint("NewApi")
	public void setLeftImageViewRes(int imageResId) {
		mIvLeft.setImageResource(imageResId);
	}
	
	/** 初始化头部，显示指定Titlebar 资源 并设置回调*/
	public void initLeft(int imageResId,final View.OnClickListener listener) {
		// Shows the icon as well as setting its image and click listener.
		mIvLeft.setVisibility(View.VISIBLE);
		mIvLeft.setImageResource(imageResId);
		mIvLeft.setOnClickListener(listener);
	}
	
	/** 设置左侧多余图标的显示*/
	public void setLeftMoreVisible(int visible) {
		mIvLeftMore.setVisibility(visible);
	}
	
	/** 设置左侧多余图标的Bg*/
	@SuppressLint("NewApi")
	public void setLeftMoreImageViewBg(int imageResId) {
		mIvLeftMore.setBackground(getResources().getDrawable(imageResId));
	}
	
	/** 初始化头部，显示指定Titlebar 资源 并设置左侧多余图标的回调*/
	public void initLeftMore(int imageResId,final View.OnClickListener listener) {
		// Unlike initLeft and initRight, this does not change visibility; call setLeftMoreVisible
		// to show the icon.
		mIvLeftMore.setImageResource(imageResId);
		mIvLeftMore.setOnClickListener(listener);
	}
	
	/** 设置title右侧的显示 VISIBLE */
	public void setRightVisible(int visible) {
		mIvRight.setVisibility(visible);
	}
	
	/** 设置title右侧的显示 样式*/
	@SuppressLint("NewApi")
	public void setRightViewBg(int imageResId) {
		mIvRight.setBackground(getResources().getDrawable(imageResId));
	}
	
	/** 初始化头部，显示指定Titlebar 资源 并设置回调 右测图标按钮*/
	public void initRight(int imageResId,final View.OnClickListener listener) {
		mIvRight.setVisibility(View.VISIBLE);
		mIvRight.setImageResource(imageResId);
		mIvRight.setOnClickListener(listener);
	}
	
	/** 设置 右侧的第三个显示 VISIBLE */
	public void setRightMoreVisibility(int visible) {
		mIvRightMore.setVisibility(visible);
	}
	
	/** 设置 右侧的第三个显示 样式*/
	@SuppressLint("NewApi")
	public void setRightMoreViewBg(int imageResId) {
		mIvRightMore.setBackground(getResources().getDrawable(imageResId));
	}
	
	/** 初始化头部，显示指定Titlebar 资源 并设置回调 右侧多余图标*/
	public void initRightMore(int imageResId,final View.OnClickListener listener) {
		// This does not change visibility either; use setRightMoreVisibility.
		mIvRightMore.setImageResource(imageResId);
		mIvRightMore.setOnClickListener(listener);
	}
	
	/** 设置 右侧的文本按钮的显示效果 */
	public void setRightBtnVisibility(int visible) {
		mBtnRight.setVisibility(visible);
	}
	
	/** 初始化头部右侧文本按钮并设置回调*/
	public void initRightButton(String btnName,final View.OnClickListener listener) {
		// Shows the text button and sets its label and click listener.
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(btnName);
		mBtnRight.setOnClickListener(listener);
	}
	
	/** 设置左侧返回按钮、左侧关闭按钮及右侧两个图标是否显示*/
	public void setTitleBarViewVisible(boolean isLeftBackShow,boolean isLeftCloseShow,boolean isRightMoreShow,boolean isRightOneShow) {
		
		// False maps to GONE, so hidden icons give up their space in the layout; the right text
		// button is not touched here.
		if (isLeftBackShow) {
			mIvLeft.setVisibility(View.VISIBLE);
		} else {
			mIvLeft.setVisibility(View.GONE);
		}
		
		if (isLeftCloseShow) {
			mIvLeftMore.setVisibility(View.VISIBLE);
		} else {
			mIvLeftMore.setVisibility(View.GONE);
		}
		if (isRightMoreShow) {
			mIvRightMore.setVisibility(View.VISIBLE);
		} else {
			mIvRightMore.setVisibility(View.GONE);
		}
		
		if (isRightOneShow) {
			mIvRight.setVisibility(View.VISIBLE);
		} else {
			mIvRight.setVisibility(View.GONE);
		}
	}
}
