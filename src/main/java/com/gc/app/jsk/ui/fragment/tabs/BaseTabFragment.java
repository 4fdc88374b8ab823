/*
 * Wraps each tab's own content in a shared frame with a title bar and an empty-content view, and
 * delays data loading until the tab is both built and visible. initComponent inflates the frame,
 * asks the subclass's createCustomView for its content and hides the title bar. onCreateView sets
 * mIsPrepared and setUserVisibleHint sets mIsVisible, and each then calls lazyLoad, so onLazyLoad
 * runs once both flags are true, whichever comes last.
 */
package com.gc.app.jsk.ui.fragment.tabs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.webview.MyWebView;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.EmptyContentView;
import com.gc.app.jsk.ui.view.TitleBarView;

@SuppressLint("InflateParams")
public abstract class BaseTabFragment extends BaseFragment {
	private LayoutInflater mInflater;
	/**
	 * fragment的view的布局
	 */
	private LinearLayout mLlFragment;

	/**
	 * 相关的标题
	 */
	private TitleBarView mTitleBar;

	private EmptyContentView mEmptyView;

	/**
	 * Fragment当前状态是否可见
	 */
	protected boolean mIsVisible = false;

	/**
	 * 标志位，标志已经初始化完成
	 */
	protected boolean mIsPrepared = false;

	/**
	 * 初始化view
	 */
	protected View initComponent(LayoutInflater mInflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = mInflater;
		// Inflated with no parent and returned as the fragment root, so every tab's view sits
		// inside this shared frame.
		mLlFragment = (LinearLayout) this.mInflater.inflate(
				R.layout.fragment_base_layout, null);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 初始化
		mTitleBar = (TitleBarView) mLlFragment
				.findViewById(R.id.base_fragment_title_bar);

		 mEmptyView = (EmptyContentView) mLlFragment.findViewById(R.id.base_fragment_empty_content);
		 
		// The subclass view goes under base_fragment_main_content with MATCH_PARENT both ways, so
		// it fills that area.
		View mView = createCustomView(mInflater, container, savedInstanceState);
		((LinearLayout) mLlFragment
				.findViewById(R.id.base_fragment_main_content)).addView(mView,
				mLayoutParams);
		
		// 隐藏标题
		hideTitleBar();
		
		return mLlFragment;
	}

	public abstract View createCustomView(LayoutInflater mInflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	protected void registerListener() {
	}

	@Override
	protected void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super
				.onCreateView(inflater, container, savedInstanceState);
		// Marked prepared only after the view exists; if the tab was already visible, this call is
		// the one that runs onLazyLoad.
		mIsPrepared = true;
		// 调用lazyLoad
		lazyLoad();
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView; lazyLoad then returns early and loading waits
		// for mIsPrepared.
		if (isVisibleToUser) {
			mIsVisible = true;
			onVisible();
		} else {
			mIsVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		// 懒加载
		lazyLoad();
	}

	/**
	 * 需要的时候进行加载
	 */
	protected abstract void onLazyLoad();

	protected void onInvisible() {
	}

	protected void lazyLoad() {
		// Both flags must be true: prepared but not visible returns here, and onLazyLoad runs
		// again on each later visible hint.
		if (!mIsPrepared || !mIsVisible) {
			return;
		}
		// 填充各控件的数据
		onLazyLoad();
	}

	/**
	 * 设置标题
	 */
	protected void setTitle(int titleResId) {
		// Unlike hideTitleBar there is no null check, so initComponent must have found the title
		// bar first.
		mTitleBar.setTitle(titleResId);
	}

	/**
	 * 隐藏标题
	 */
	protected void hideTitleBar() {
		if (mTitleBar != null) {
			mTitleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示标题
	 */
	protected void showTitleBar() {
		if (mTitleBar != null) {
			mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 动态设置标题
	 */
	protected void setTitle(String title) {
		mTitleBar.setTitle(title);
	}

	/**
	 * 设置什么时候显示主体内容，缺省状态或者为内容
	 */
	protected void setEmptyView(int emptyReason) {
		mEmptyView.switchContent(emptyReason);
	}
	
	/**
	 * 当前网络是否可用
	 */
	protected boolean isNetWorkAvailable() {
		boolean isNetworkAvailable = true;
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showToast("当前网络不可用！！！");
			isNetworkAvailable = false;
		}
		return isNetworkAvailable;
	}

	/**
	 * 网页视频全屏: 盖在网页上, 退出时移去
	 */
	protected void setVideoOverPage(final MyWebView webView) {
		webView.setWebViewListener(new MyWebView.ScreenInterface() {
			private View mVideoView;

			@Override
			public void fullScreen(View view, WebChromeClient.CustomViewCallback callback) {
				// The video view is kept so exitFullScreen can remove it; it is added to the web
				// view's parent while the web view is hidden.
				mVideoView = view;
				webView.setVisibility(View.GONE);
				((ViewGroup) webView.getParent()).addView(view);
			}

			@Override
			public void exitFullScreen() {
				((ViewGroup) webView.getParent()).removeView(mVideoView);
				mVideoView = null;
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

}
