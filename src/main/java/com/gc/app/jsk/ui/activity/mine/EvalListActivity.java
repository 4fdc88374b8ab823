/*
 * Shows the list of available health evaluations and opens one when it is tapped. initData sends
 * an "evaluateList" request. The reply, under what code 0, is parsed with Gson into EvalEntityRef,
 * and its data replaces the contents of list. The anonymous adapter then redraws the ListView from
 * that same list. Tapping a row passes the chosen EvalEntity as the extra "evalEntity" to
 * EvaluationActivity. Both the back button and the back key close the screen.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.EvalEntity;
import com.gc.app.jsk.entity.EvalEntityRef;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 评估列表
 *
 */
public class EvalListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lv;
	
	//可评估列表
    private ArrayList<EvalEntity> list = new ArrayList<EvalEntity>();
	//控件绑定数据适配器
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView only asks for positions from 0 to getCount()-1, so the entity is read
			// straight from list.
			final EvalEntity evalEntity = list.get(position);
			
			ViewHolder holder;
			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when no convertView is given. A reused row just gets its holder back, so
			// findViewById is not run again.
			if (convertView == null) {
				//新建item布局
				convertView = LayoutInflater.from(EvalListActivity.this).inflate(R.layout.item_eval_list, null);
				//初始化句柄
				holder = new ViewHolder();
				//标签
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_icon);
				//名称
				holder.textView = (TextView) convertView.findViewById(R.id.item_title);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//图标
			if(evalEntity.getImage() != null && evalEntity.getImage().length() > 0){
				ImageLoaderUtil.displayImage(EvalListActivity.this, evalEntity.getImage(), holder.imageView, R.drawable.sign_head_default);
			} else {
				holder.imageView.setImageResource(R.drawable.sign_head_default);
			}
			//名称
			holder.textView.setText(evalEntity.getTitle());
			//返回view
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			// The row id is simply the list position.
			return position;
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
	};
	
	@Override
	protected void initComponent() {
		//初始化布局文件
		setContentView(R.layout.activity_eval_list);
		//初始化标题
		((TextView)findViewById(R.id.text_title)).setText("健康评估");
		//可评估列表
		lv = (ListView) findViewById(R.id.eval_listview);
		//数据绑定适配器
		lv.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		//请求列表
		evaluateList();
	}
	/**
	 * 请求可评估列表
	 */
	private void evaluateList() {
		//请求消息
		RequestMessage reqMsg = new RequestMessage("evaluateList");
		//请求
		request(handler, reqMsg, 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		//接收评估列表
		case 0:
			if(msg.arg1 == 1){
				//json字符串转换成EvalEntityRef对象
				EvalEntityRef evalEntityRef = gson.fromJson(msg.obj.toString(), EvalEntityRef.class);
				Log.i("JSK", msg.obj.toString());
				// When the reply has no data array, the list already on screen is left as it is.
				if(evalEntityRef.data != null){
					//清空列表
					list.clear();
					//添加评估列表
					list.addAll(evalEntityRef.data);
					//数据绑定适配器刷新，列表重新绑定数据显示
					adapter.notifyDataSetChanged();
				}
			}
			break;
		//接收评估列表2
		case 1:
			if(msg.arg1 != 1){
				//json字符串转换成EvalEntityRef对象
				EvalEntityRef evalEntityRef = gson.fromJson(msg.obj.toString(), EvalEntityRef.class);
				//清空列表
				list.clear();
				//添加评估列表
				list.addAll(evalEntityRef.data);
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Every message, whether handled above or not, is also passed to BaseActivity, and its
		// result is what this method returns.
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//后退操作
		case R.id.btn_back:
			finish();
			// Called right after finish so that the closing screen slides out to the right.
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;

		default:
			break;
		}
	}

	@Override
	protected void registerListener() {
		//注册可评估列表点击监听器
		lv.setOnItemClickListener(this);
	}
	
	/**
	 * 可评估列表点击监听器
	 *
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//根据下标获取点击的item中的评估对象
		EvalEntity evalEntity = (EvalEntity) parent.getAdapter().getItem(position);
		if(evalEntity != null){
			//新建跳转到评估的意图对象
			Intent intent = new Intent(this,EvaluationActivity.class);
			//设置传递评估对象数据
			intent.putExtra("evalEntity", evalEntity);
			//跳转到评估
			startActivity(intent);
		}
	}
	
	/**
	 * 可评估列表适配器控件句柄
	 *
	 */
	class ViewHolder{
		//标签
		ImageView imageView;
		//名称
		TextView textView;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//后退键
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	//结束活动
			finishActivity();
            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
