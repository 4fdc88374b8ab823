/*
 * Shows a flat ListView as an indented tree built by reflection from annotated entity fields.
 * buildTree groups nodes by parent id, gives each node a depth and the expanded state up to the
 * default level, then fills the visible list. Clicking a row toggles expansion or selects a leaf,
 * then rebuilds the visible list. getView indents each row by its depth and highlights the
 * selected node.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.common.annotation.TreeNodeId;
import com.gc.app.common.annotation.TreeNodeLabel;
import com.gc.app.common.annotation.TreeNodePid;
import com.gc.app.jsk.R;
import com.gc.app.jsk.util.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 树形列表：节点取自实体上 @TreeNodeId/@TreeNodePid/@TreeNodeLabel 标注的字段（pId 为 0 的是根）。
 * 点有子节点的行展开或收起，点叶子行选中它。
 */
public class SimpleTreeListViewAdapter<T> extends android.widget.BaseAdapter {
	private final Context mContext;
	private final int mDefaultExpandLevel;
	private final List<Node> mAllNodes = new ArrayList<Node>();
	/**
	 * Children grouped by parent id, in input order. Key 0 holds the roots.
	 */
	private final Map<Integer, List<Node>> mChildren = new HashMap<Integer, List<Node>>();
	/**
	 * Ids of the nodes whose children are currently shown.
	 */
	private final Set<Integer> mExpanded = new HashSet<Integer>();
	/**
	 * The rows in display order, in depth-first order. ListView positions index into this list.
	 */
	private final List<Node> mVisibleNodes = new ArrayList<Node>();
	private final Map<Node, Integer> mLevels = new HashMap<Node, Integer>();
	private Node mSelected;

	public SimpleTreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		mDefaultExpandLevel = defaultExpandLevel;
		buildTree(datas);
		tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions map directly to entries of the visible list.
				Node node = mVisibleNodes.get(position);
				List<Node> children = mChildren.get(node.getId());
				if (children != null && !children.isEmpty()) {
					// remove returns false if the id was not expanded, so the id is then added.
					// One click toggles the node.
					if (!mExpanded.remove(node.getId())) {
						mExpanded.add(node.getId());
					}
					refreshVisible();
				} else {
					// A node without children becomes the selection, and getView then draws it
					// highlighted.
					mSelected = node;
				}
				notifyDataSetChanged();
			}
		});
	}

	public void setData(List<T> datas) {
		try {
			// A reflection failure is only logged. The tree may then be partly built, because the
			// old state has already been cleared.
			buildTree(datas);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public Node getSelectedItem() {
		return mSelected;
	}

	private void buildTree(List<T> datas) throws IllegalAccessException {
		mAllNodes.clear();
		mChildren.clear();
		mExpanded.clear();
		mLevels.clear();
		// Rebuilding discards any previous selection and expansion.
		mSelected = null;
		for (T data : datas) {
			// Fields not found keep 0. An entity without a @TreeNodePid field therefore becomes a
			// root.
			int id = 0, pId = 0;
			String label = null;
			// getDeclaredFields covers only the entity's own class. Annotated fields inherited
			// from a superclass are not read.
			for (Field field : data.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				if (field.getAnnotation(TreeNodeId.class) != null) {
					// getInt requires an int-compatible field, otherwise it throws
					// IllegalArgumentException.
					id = field.getInt(data);
				} else if (field.getAnnotation(TreeNodePid.class) != null) {
					pId = field.getInt(data);
				} else if (field.getAnnotation(TreeNodeLabel.class) != null) {
					label = (String) field.get(data);
				}
			}
			Node node = new Node(id, pId, label);
			mAllNodes.add(node);
			List<Node> siblings = mChildren.get(pId);
			if (siblings == null) {
				siblings = new ArrayList<Node>();
				mChildren.put(pId, siblings);
			}
			siblings.add(node);
		}
		// Depths are assigned by walking down from the roots. A node whose non-zero parent id
		// matches no node is never reached, so it gets no depth and never becomes visible.
		expandTo(mChildren.get(0), 0);
		refreshVisible();
	}

	private void expandTo(List<Node> nodes, int level) {
		if (nodes == null) {
			return;
		}
		for (Node node : nodes) {
			mLevels.put(node, level);
			// Nodes shallower than the default level start expanded. With level 1, roots (depth 0)
			// are open, so their children show, but those children start closed.
			if (level < mDefaultExpandLevel) {
				mExpanded.add(node.getId());
			}
			expandTo(mChildren.get(node.getId()), level + 1);
		}
	}

	private void refreshVisible() {
		mVisibleNodes.clear();
		addVisible(mChildren.get(0));
	}

	private void addVisible(List<Node> nodes) {
		if (nodes == null) {
			return;
		}
		for (Node node : nodes) {
			// Each node is followed by its subtree only while it is expanded, giving depth-first
			// display order.
			mVisibleNodes.add(node);
			if (mExpanded.contains(node.getId())) {
				addVisible(mChildren.get(node.getId()));
			}
		}
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_tree_node, null);
		}
		Node node = mVisibleNodes.get(position);
		TextView label = (TextView) convertView.findViewById(R.id.item_tree_label);
		// A node with no recorded depth is drawn at depth 0.
		int level = mLevels.containsKey(node) ? mLevels.get(node) : 0;
		// The indent is 30 pixels per level plus 30, so depth 2 gives 90 pixels of left padding.
		label.setPadding((level + 1) * 30, label.getPaddingTop(), label.getPaddingRight(), label.getPaddingBottom());
		label.setText(node.getName());
		// Rows are matched to the selection by reference. Every other row resets to transparent,
		// which clears colour left on recycled views.
		label.setBackgroundColor(node == mSelected ? Color.parseColor("#D6F2E5") : Color.TRANSPARENT);
		return convertView;
	}
}
