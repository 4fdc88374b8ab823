/*
 * Reuses MyCollectPublishAdapter unchanged for collected music.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;

/**
 * 收藏的音乐列表，行与 MyCollectPublishAdapter 相同
 */
public class MyCollectMusicAdapter extends MyCollectPublishAdapter {

	public MyCollectMusicAdapter(Context context) {
		super(context);
	}
}
