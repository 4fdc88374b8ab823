/*
 * Shows two read-only star ratings, inflated from a layout in every constructor path and filled in
 * through setData.
 */
package com.gc.app.jsk.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.gc.app.jsk.R;

/**
 * 留言评分
 * 
 *
 */
public class EvalGradeView extends LinearLayout {
	private Context mContext;
	private RatingBar mRbEvalRank;
	private RatingBar mRbQosRank;
	
	
	

	/** 构造方法 */
	public EvalGradeView(Context paramContext) {
		// This constructor calls super directly instead of chaining, so it repeats the context
		// assignment and initView.
		super(paramContext);
		mContext = paramContext;
		initView();
	}

	/** 构造方法 */
	public EvalGradeView(Context paramContext, AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);

	}

	@TargetApi(11)
	public EvalGradeView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		mContext = paramContext;
		initView();
	}
	
	
	 private void initView(){
		 View view = inflate(mContext, R.layout.eval_grade_item, this);
		 mRbEvalRank = (RatingBar) view.findViewById(R.id.consult_eval_ratingbar1);
		 mRbQosRank = (RatingBar) view.findViewById(R.id.consult_eval_ratingbar2);
		 
		
	 }
	 
	 /**
	  * 设置留言的等级
	  * @param evalrank
	  * @param qosrank
	  */
	 public void setData(int evalrank,int qosrank){
		 mRbEvalRank.setRating(evalrank);
		 mRbQosRank.setRating(qosrank);
		 // Marking both bars as indicators stops touches from changing the stars, so they show
		 // only the values passed in; an int such as 4 becomes 4.0 stars.
		 mRbEvalRank.setIsIndicator(true);
		 mRbQosRank.setIsIndicator(true);
		 invalidate();
	 }
	 
	 
	
}
