// Replacement for the app-bundled PullToRefreshSwipeMenuListView: a ListView with a pull-to-refresh header,
// a load-more footer and a swipe menu behind each row (built by the SwipeMenuCreator); its views are built in code.
package com.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class PullToRefreshSwipeMenuListView extends ListView {

	/** 下拉刷新、上拉加载的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** position: the row in the adapter set by setAdapter; index: the item in its menu */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final float PULL_RATIO = 1.8f;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PULL = 1;
	private static final int TOUCH_SWIPE = 2;

	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_RELEASE = "松开刷新数据";
	private static final String HINT_LOADING = "正在加载...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_RELEASE = "松开载入更多";

	private final int mTouchSlop;
	private final int mHeaderContentHeight;
	private final int mLoadMoreDistance;
	private final LinearLayout mHeader;
	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final LinearLayout mFooter;
	private final TextView mFooterHint;
	private boolean mFooterAdded;
	private View mAddedEmptyView;

	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private IXListViewListener mListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	private int mTouchMode;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private float mFooterPull;
	private MenuLayout mTouchRow;
	private MenuLayout mOpenRow;

	public PullToRefreshSwipeMenuListView(Context context) {
		this(context, null);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderContentHeight = dp(60);
		mLoadMoreDistance = dp(50);

		mHeaderHint = newText(14);
		mHeaderTime = newText(12);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.BOTTOM);
		mHeader.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mHeaderContentHeight));
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		setHeaderHeight(0);

		mFooterHint = newText(14);
		mFooterHint.setPadding(0, dp(12), 0, dp(12));
		mFooterHint.setText(FOOTER_NORMAL);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter = new LinearLayout(context);
		mFooter.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterHint.setVisibility(View.GONE);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private TextView newText(int sp) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(sp);
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after any footers of the caller
		if (!mFooterAdded) {
			addFooterView(mFooter, null, false);
			mFooterAdded = true;
		}
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** The empty view is shown in the list's place; one that has no parent yet is put beside the list. */
	@Override
	public void setEmptyView(View emptyView) {
		if (getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			if (mAddedEmptyView != null && mAddedEmptyView != emptyView) {
				parent.removeView(mAddedEmptyView);
				mAddedEmptyView = null;
			}
			if (emptyView != null && emptyView.getParent() == null) {
				parent.addView(emptyView, parent.indexOfChild(this) + 1, new ViewGroup.LayoutParams(getLayoutParams()));
				mAddedEmptyView = emptyView;
			}
		}
		super.setEmptyView(emptyView);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		mFooterHint.setText(FOOTER_NORMAL);
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time == null || time.length() == 0 ? "" : "最近更新：" + time);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText(FOOTER_NORMAL);
		}
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
		if (mRefreshing) {
			mHeaderHint.setText(HINT_LOADING);
		} else {
			mHeaderHint.setText(lp.height > mHeaderContentHeight ? HINT_RELEASE : HINT_PULL);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderContentHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText(HINT_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastY = ev.getRawY();
		mFooterPull = 0;
		mTouchMode = TOUCH_NONE;
		View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
		mTouchRow = row instanceof MenuLayout ? (MenuLayout) row : null;
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.close();
			mOpenRow = null;
		}
	}

	/** Decides on the first clear move whether the finger swipes a row (sideways) or pulls the list. */
	private boolean decide(MotionEvent ev) {
		if (mTouchMode != TOUCH_NONE) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy && mTouchRow != null && mTouchRow.menuWidth > 0) {
			mTouchMode = TOUCH_SWIPE;
			mTouchRow.startSwipe();
			if (mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeStart(mTouchRow.position);
			}
			return true;
		}
		if (dy > mTouchSlop) {
			mTouchMode = TOUCH_PULL;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			decide(ev);
			if (mTouchMode == TOUCH_SWIPE) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (decide(ev)) {
				// the list itself lets go of the gesture (no tap, no long press)
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mTouchMode == TOUCH_SWIPE) {
				mTouchRow.swipe(mDownX - ev.getX());
				return true;
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			pull(deltaY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouchMode == TOUCH_SWIPE) {
				mTouchMode = TOUCH_NONE;
				mTouchRow.settle();
				mOpenRow = mTouchRow.isOpen() ? mTouchRow : null;
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeEnd(mTouchRow.position);
				}
				return true;
			}
			release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void pull(float deltaY) {
		if (getFirstVisiblePosition() == 0 && mPullRefresh && !mRefreshing && (getHeaderHeight() > 0 || deltaY > 0)) {
			setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
			setSelection(0);
		} else if (mPullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
			mFooterPull -= deltaY;
			mFooterHint.setText(mFooterPull > mLoadMoreDistance ? FOOTER_RELEASE : FOOTER_NORMAL);
		}
	}

	private void release(boolean up) {
		mTouchMode = TOUCH_NONE;
		if (getHeaderHeight() > 0 && !mRefreshing) {
			if (up && mPullRefresh && getHeaderHeight() > mHeaderContentHeight) {
				startRefresh();
			} else {
				setHeaderHeight(0);
			}
		}
		if (up && mFooterPull > mLoadMoreDistance) {
			startLoadMore();
		} else if (!mLoading) {
			mFooterHint.setText(FOOTER_NORMAL);
		}
		mFooterPull = 0;
	}

	/** One row: the caller's view over its menu; swiping left slides the view away and the menu in. */
	private class MenuLayout extends FrameLayout {
		final View content;
		final SwipeMenu menu;
		final SwipeMenuCreator creator;
		final LinearLayout menuView;
		final int menuWidth;
		int position;
		private int offset;
		private int startOffset;

		MenuLayout(View content) {
			super(PullToRefreshSwipeMenuListView.this.getContext());
			this.content = content;
			creator = mMenuCreator;
			menu = new SwipeMenu(getContext());
			if (creator != null) {
				creator.create(menu);
			}
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			int width = 0;
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				tv.setTextSize(item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				tv.setBackground(item.getBackground());
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
						close();
						if (mOpenRow == MenuLayout.this) {
							mOpenRow = null;
						}
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
				width += item.getWidth();
			}
			menuWidth = width;
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					lp != null && lp.height >= 0 ? lp.height : FrameLayout.LayoutParams.WRAP_CONTENT));
			addView(menuView, new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
			setOffset(0);
		}

		private void setOffset(int value) {
			offset = Math.max(0, Math.min(menuWidth, value));
			content.setTranslationX(-offset);
			menuView.setTranslationX(menuWidth - offset);
		}

		void startSwipe() {
			startOffset = offset;
		}

		void swipe(float dx) {
			setOffset(startOffset + (int) dx);
		}

		void settle() {
			setOffset(offset > menuWidth / 2 ? menuWidth : 0);
		}

		void close() {
			setOffset(0);
		}

		boolean isOpen() {
			return menuWidth > 0 && offset == menuWidth;
		}
	}

	/** Puts each row of the caller's adapter into a MenuLayout. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout layout = convertView instanceof MenuLayout ? (MenuLayout) convertView : null;
			View content = adapter.getView(position, layout == null ? null : layout.content, parent);
			if (layout != null && (layout.content != content || layout.creator != mMenuCreator)) {
				if (layout.content == content) {
					layout.removeView(content);
				}
				layout = null;
			}
			if (layout == null) {
				layout = new MenuLayout(content);
			} else if (layout.position != position) {
				layout.close();
			}
			layout.position = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
