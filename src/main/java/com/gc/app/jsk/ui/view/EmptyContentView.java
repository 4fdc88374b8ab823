/*
 * Shows one of four placeholder panels (loading, empty data, data-source error, network error) or
 * hides itself entirely. The constructors inflate the layout into this view. onFinishInflate then
 * looks up the panels and the two retry buttons, hides everything through switchContent, and wires
 * the buttons to the EmptyViewClickListener supplied by the host. Callers pick what is shown by
 * passing an EMPTY_VIEW_* code to switchContent.
 */
package com.gc.app.jsk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gc.app.jsk.R;

public class EmptyContentView extends RelativeLayout {
	public static final int EMPTY_VIEW_LOADING = 1;
	public static final int EMPTY_VIEW_EMPTY = 2;
	public static final int EMPTY_VIEW_ERROR_SRC = 3;
	public static final int EMPTY_VIEW_ERROR_NET = 4;
	/**
	 * EMPTY_VIEW_NONE and EMPTY_VIEW_CONTENT_SUCCESS have no case of their own in switchContent;
	 * both fall to the default branch, which hides the whole view.
	 */
	public static final int EMPTY_VIEW_NONE = 5;
	public static final int EMPTY_VIEW_CONTENT_SUCCESS = -1;
	
	private LinearLayout mLlLoading ,mLlEmpty,mLlErrSrc ,mLlErrNet ;
	public interface EmptyViewClickListener{
		void  refreshData();
		void refreshNet();
		
	}
	private EmptyViewClickListener listener;
	private Button checkNetBtn;
	private Button reLoadBtn;
	
	
	/** default constructor */
	public EmptyContentView(Context paramContext) {
		this(paramContext, null);
	}

	/** default constructor */
	public EmptyContentView(Context paramContext, AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}
	
	public EmptyContentView(Context paramContext, AttributeSet paramAttributeSet,
			int defStyle){
		super(paramContext, paramAttributeSet, defStyle);
		init();
		
	}
	private void init(){
		// Using this view as the root puts the layout's children directly under it, so
		// onFinishInflate can find them with findViewById.
		inflate(getContext(), R.layout.view_empty_content, this);
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The panel and button fields are assigned only here, and switchContent and the click
		// wiring depend on them; LayoutInflater delivers this callback when the view comes from a
		// layout.
		mLlLoading = (LinearLayout) findViewById(R.id.ll_commom_loading);
		mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty_message);
		mLlErrSrc = (LinearLayout) findViewById(R.id.ll_source_error);
		mLlErrNet = (LinearLayout) findViewById(R.id.ll_net_error);
		checkNetBtn = (Button) findViewById(R.id.btn_refresh_net);
		reLoadBtn = (Button) findViewById(R.id.btn_refresh_data);
		
		// The view starts hidden: -1 takes the default branch, which also sets this view GONE.
		this.switchContent(EMPTY_VIEW_CONTENT_SUCCESS);
		
		checkNetBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no null check here, so setOnEmptyClickListener must have been called
				// before either button can be tapped.
				listener.refreshNet();
			}
		});
		
		reLoadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.refreshData();
				
			}
		});
	}
	
	/**
	 * set the listener for the refresh buttons
	 * @param listener
	 */
	public void setOnEmptyClickListener(EmptyViewClickListener listener){
		this.listener=listener;
	}
	
	/**
	 * 
	 * @param status			空页面显示的类型
	 * 
	 * EMPTY_VIEW_LOADING = 1;					加载数据中
	 * EMPTY_VIEW_EMPTY = 2;					空数据
	 * EMPTY_VIEW_ERROR_SRC = 3;				加载数据出错
	 * EMPTY_VIEW_ERROR_NET = 4;				网络异常
	 * 其他值										隐藏空页面
	 */
	public void switchContent(final int status){
		// Each named case shows exactly one panel and hides the other three, but none of them sets
		// this view back to VISIBLE. After the default branch has run, a caller must also make
		// this view visible again.
		switch (status) {
		case EMPTY_VIEW_LOADING:			//加载数据中
			mLlLoading.setVisibility(View.VISIBLE);
			mLlEmpty.setVisibility(View.GONE);
			mLlErrSrc.setVisibility(View.GONE);
			mLlErrNet.setVisibility(View.GONE);
			break;

		case EMPTY_VIEW_EMPTY:				//空数据
			mLlLoading.setVisibility(View.GONE);
			mLlEmpty.setVisibility(View.VISIBLE);
			mLlErrSrc.setVisibility(View.GONE);
			mLlErrNet.setVisibility(View.GONE);
			break;
		case EMPTY_VIEW_ERROR_SRC:			//加载数据失败
			mLlLoading.setVisibility(View.GONE);
			mLlEmpty.setVisibility(View.GONE);
			mLlErrSrc.setVisibility(View.VISIBLE);
			mLlErrNet.setVisibility(View.GONE);
			break;
		case EMPTY_VIEW_ERROR_NET:			//网络出错
			mLlLoading.setVisibility(View.GONE);
			mLlEmpty.setVisibility(View.GONE);
			mLlErrSrc.setVisibility(View.GONE);
			mLlErrNet.setVisibility(View.VISIBLE);
			break;

		default:				//隐藏空页面
			mLlLoading.setVisibility(View.GONE);
			mLlEmpty.setVisibility(View.GONE);
			mLlErrSrc.setVisibility(View.GONE);
			mLlErrNet.setVisibility(View.GONE);
			this.setVisibility(View.GONE);			//显示正常页面之前需要*隐藏*错误页
			break;
		}
		
	}
}
