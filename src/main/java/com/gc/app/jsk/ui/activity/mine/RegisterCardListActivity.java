/*
 * Lists the health card bound to the account, read from the personinfo reply, and opens
 * ResumeCardActivity when a row is tapped. The request is sent in onResume so that coming back
 * from re-binding reloads the card. The list holds at most one entry, and while it is empty the
 * empty view is shown instead.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 注册卡列表: 显示账号绑定的卡, 点击进入重新绑卡
 */
public class RegisterCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The "what" code of the personinfo request, matched in handleMessage.
	 */
	private static final int MSG_PERSON_INFO = 0;
	private TextView mTvTitle;
	private ListView mListView;
	private TextView mTvEmpty;

	private List<String> mList = new ArrayList<String>();
	private BaseAdapter<String> mAdapter;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_register_card_list);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.register_card_lv);
		mTvEmpty = (TextView) findViewById(R.id.register_card_tv_empty);
		mAdapter = new BaseAdapter<String>(this, mList, R.layout.item_text_only) {
			@Override
			public void convert(ViewHolder holder, String item) {
				holder.setText(R.id.tv_item_list, "卡号：" + item);
			}
		};
	}

	@Override
	protected void initData() {
		mTvTitle.setText("注册卡");
		mListView.setAdapter(mAdapter);
		// The empty view shows while mList has no rows, including before the first reply arrives.
		mListView.setEmptyView(mTvEmpty);
	}

	@Override
	protected void registerListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新绑卡后回到本页时刷新
		getPersonInfo();
	}

	/**
	 * 获取个人信息中的卡号
	 */
	private void getPersonInfo() {
		RequestMessage reqMsg = new RequestMessage("personinfo");
		reqMsg.put("userID", getUserID());
		request(handler, reqMsg, MSG_PERSON_INFO);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row opens the same page, and neither the position nor the card number is passed.
		startActivity(new Intent(this, ResumeCardActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PERSON_INFO:
			if (msg.arg1 == 1) {
				// The reply is read as a map. If healthCard is missing or blank, the list ends up
				// empty.
				Map<String, Object> person = gson.fromJson(msg.obj.toString(), Map.class);
				Object card = person.get("healthCard");
				// The list is cleared before adding, so each resume does not add the card again.
				mList.clear();
				if (card != null && !TextUtils.isEmpty(card.toString())) {
					mList.add(card.toString());
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
