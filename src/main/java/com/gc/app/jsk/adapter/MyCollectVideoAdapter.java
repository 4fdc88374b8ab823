/*
 * Reuses MyCollectPublishAdapter unchanged for collected videos.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;

/**
 * 收藏的视频列表，行与 MyCollectPublishAdapter 相同
 */
public class MyCollectVideoAdapter extends MyCollectPublishAdapter {

	public MyCollectVideoAdapter(Context context) {
		super(context);
	}
}
