/*
 * Serializable, read-only evaluation entry holding a title, an image address and the evaluation
 * type that names its questionnaire.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * 健康评估 (evaluateList 的一项)
 */
public class EvalEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	/** 图片地址 */
	private String image;
	/** 评估类型, 即问卷 paperID */
	private String evalType;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getEvalType() {
		return evalType;
	}
}
