/*
 * Shows the server's FAQ list as a tree and returns the picked entry to the caller. initData sends
 * the faqList request and binds an adapter over the still-empty mFAQTrees; when the reply arrives,
 * handleMessage passes it to dealRequestFAQ, which rebuilds the tree list and pushes it into the
 * adapter. The commit button looks up the selected node's entry by label and finishes with it as
 * the "question" result.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.SimpleTreeListViewAdapter;
import com.gc.app.jsk.constant.HandlerConstant;
import com.gc.app.jsk.entity.ConsultFAQ;
import com.gc.app.jsk.entity.ConsultFAQTree;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.Node;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速提问 
 * 
 *
 */
public class ConsultQuestionActivity extends BaseActivity {
	private TextView titleTV;
	// 问题列表
	private ListView mLvTree;
	private SimpleTreeListViewAdapter<ConsultFAQTree> mTreeAdapter;// 树形菜单适配器
	private List<ConsultFAQTree> mFAQTrees = new ArrayList<ConsultFAQTree>();	// 当前阶段的问题树形集合

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_consult_question);
		// 初始化标题
		titleTV = (TextView) findViewById(R.id.text_title);
		// 问题列表
		mLvTree = (ListView) findViewById(R.id.consult_lv_question);

	}

	@Override
	protected void initData() {
		titleTV.setText("快速提问");
		// 请求问题集
		requestFAQ();
		try {					
			// The adapter is bound to the still-empty list; dealRequestFAQ fills it when the reply
			// arrives.
			mTreeAdapter = new SimpleTreeListViewAdapter<ConsultFAQTree>(
					mLvTree, this, mFAQTrees, 0);
			mLvTree.setAdapter(mTreeAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void registerListener() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回，关闭提问界面
			finish();
			break;
		case R.id.consult_btn_question_commit:// 提交选择的问题
			commitQuestion();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean flag = true;
		// The loading dialog closes for any message.
		dismissProgressDialog();
		switch (msg.what) {
		case HandlerConstant.MSG_WHAT_CONSULT_FAQ:// 处理问题集请求
			// A failed FAQ reply falls through to default and reports the message as unhandled.
			if (msg.arg1 == 1) {
				dealRequestFAQ(msg);
				break;
			}
			// 请求失败时按未处理返回
		default:
			flag = false;
			break;
		}
		return flag;
	}

	// ---------------------------------------网络请求组件:网络请求方法区--------------------------------------------------|
	/**
	 * 请求问题集
	 */
	private void requestFAQ() {
		showProgressDialog("加载中...");
		RequestMessage params = new RequestMessage("faqList");
		request(handler, params, HandlerConstant.MSG_WHAT_CONSULT_FAQ);

	}

	// ---------------------------------------数据处理方法和委托方法:方法区----------------------------------------------|
	/**
	 * 处理当前问题集请求
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void dealRequestFAQ(Message msg) {
		// 问题集
		List<ConsultFAQ> data = (List<ConsultFAQ>) StringUtil
				.getJSONObjFromString(msg.obj.toString(),
						new TypeToken<List<ConsultFAQ>>() {
						}.getType());
		// 转换为树形结构
		if (data != null) {
			// Clearing first makes a repeat reply replace the tree instead of adding to it.
			mFAQTrees.clear();
			List<ConsultFAQTree> list = ConsultFAQTree.consultFAQToTree(data);
			mFAQTrees.addAll(list);
			mTreeAdapter.setData(mFAQTrees);
		}
	}
    /**
     * 传递当前选择的问题
     */
	private void commitQuestion() {
		Node node = mTreeAdapter.getSelectedItem();
		ConsultFAQTree faq = null;
		if (node != null) {
			// Matches on a label equal to the node name; with duplicate labels the last match
			// wins, because the loop does not stop early.
			for (ConsultFAQTree tree : mFAQTrees) {
				if (tree.getLabel() != null
						&& tree.getLabel().equals(node.getName())) {
					faq = tree;
				}
			}
		}
		if (faq != null) {
			Intent intent = new Intent();
			intent.putExtra("question", faq);
			// The caller receives the whole tree entry under the "question" extra with RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, "未选择任何项", Toast.LENGTH_SHORT).show();
		}
	}

}
