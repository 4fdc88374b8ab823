/*
 * Adapts a list of strings to rows built from a video or article layout, choosing the layout by
 * view type and caching each row's views in a holder kept in the view's tag. setList replaces the
 * list and refreshes the rows.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.jsk.R;

import java.util.ArrayList;
import java.util.List;

public class MyCollectPublishAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Starts empty so getCount is 0 before setList; passing null to setList makes later getCount
	 * calls throw.
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * Type codes must stay within 0 to getViewTypeCount() - 1, which the ListView uses to index
	 * its recycle pools.
	 */
	private final int ITEM_ARTICLE = 0;
	
	private final int ITEM_VIDEO = 1;
	
	private int selectPosition = -1;
	
	public MyCollectPublishAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns 1, equal to ITEM_VIDEO, for every position, so getView takes the video branch.
		return 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(ITEM_VIDEO == type) {
			ItemVideo video = null;
			// A recycled view comes from the pool for the same type, so its tag can be cast to
			// that type's holder.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_collect_video, null);
				video = new ItemVideo(convertView);
				convertView.setTag(video);
			} else {
				video = (ItemVideo) convertView.getTag();
			}
			video.setItem(position);
		} else if (type == ITEM_ARTICLE) {
			ItemArticle article = null;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_collect_publish_article, null);
				article = new ItemArticle(convertView);
				convertView.setTag(article);
			} else {
				article = (ItemArticle) convertView.getTag();
			}
			article.setItem(position);
		}
		return convertView;
	}
	
	public class ItemVideo {
		
		private TextView titleTV;
		
		private ImageView bgImg;
		
		private TextView dateTV;
		
		private TextView numTV;
		
		/**
		 * Looks up the four views once per inflated row so later binds do not search the hierarchy
		 * again.
		 */
		public ItemVideo(View view) {
			bgImg = (ImageView) view.findViewById(R.id.item_select_video_bg);
			titleTV = (TextView) view.findViewById(R.id.item_select_video_title);
			dateTV = (TextView) view.findViewById(R.id.item_select_video_date);
			numTV = (TextView) view.findViewById(R.id.item_select_video_num);
		}
		
		public void setItem(final int position) {
		}
	}
	
	public class ItemArticle {
		
		private TextView titleTV;
		
		private TextView dateTV;
		
		private TextView numTV;
		
		public ItemArticle(View view) {
			titleTV = (TextView) view.findViewById(R.id.item_select_publish_article_title);
			dateTV = (TextView) view.findViewById(R.id.item_select_publish_article_date);
			numTV = (TextView) view.findViewById(R.id.item_select_publish_article_num);
		}
		
		public void setItem(final int position) {
		}
	}
}
