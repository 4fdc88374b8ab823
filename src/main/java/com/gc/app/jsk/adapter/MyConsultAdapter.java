/*
 * Fills each row of a consultation list with the doctor's name and avatar, a coloured label for
 * the consult source, a one-line preview of the last chat message, the order time and, only when
 * type is 1, an unread badge. getView reuses row views by keeping a ViewHolder in each view's tag,
 * and setItem then sets every widget of that holder on every call, so nothing from a recycled row
 * survives. The list is held by reference, so changes to it show after the adapter is notified.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.constant.ImConstant;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ConsultingInfo;
import com.gc.app.jsk.entity.Record;
import com.gc.app.jsk.ui.activity.consult.util.SmileUtils;
import com.gc.app.jsk.ui.view.CircleImageView;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.TimeTool;

import java.util.List;

/**
 * 我的会诊管理,与我的远程咨询,共用
 *
 */
public class MyConsultAdapter extends BaseAdapter {

	/** 上下文 */
	private Context context;
	/** 数据源 */
	private List<ConsultingInfo> mList;
	/**
	 * Built once from the context passed to the constructor and reused for every row inflated in
	 * getView.
	 */
	private LayoutInflater inflater;
	// 1 for 远程咨询
	private int type;

	public MyConsultAdapter(Context context, List<ConsultingInfo> list, int type) {
		super();
		this.context = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getView is not asked for any position.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; for any other list an out-of-range position
		// throws from List.get.
		return mList != null && mList.size() > 0 ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout_* attributes on the root of the row
			// XML are not applied.
			convertView = inflater.inflate(R.layout.item_consult_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads mList directly, so position must be below its size; getCount keeps it there.
		holder.setItem(mList.get(position));
		return convertView;
	}

	/**
	 * 
	 * 咨询列表的 Cell,ViewHolder
	 */
	private class ViewHolder {
		private CircleImageView headImg;
		private TextView doctorName;
		private TextView consultType;
		private TextView timeTV;
		private TextView contentTV;
		private TextView unreadCount;// 未读数量

		public ViewHolder(View view) {
			super();
			headImg = (CircleImageView) view.findViewById(R.id.mine_iv_doctor_head);
			unreadCount = (TextView) view.findViewById(R.id.mine_tv_unread_count);
			doctorName = (TextView) view.findViewById(R.id.mine_tv_doctor_name);
			consultType = (TextView) view.findViewById(R.id.mine_tv_deptcat);
			timeTV = (TextView) view.findViewById(R.id.mine_tv_consult_time);
			contentTV = (TextView) view.findViewById(R.id.mine_tv_consult_content);
		}

		public void setItem(ConsultingInfo bean) {
			// record is read below without a null check, so it must be non-null; message may be
			// null and is handled below.
			ChatMessage message = bean.message;
			Record record = bean.record;

			// 设置医生名称与头像
			String deptCatName = record.ConsultFrom;//MFZX:免费；SRYS:私人； ZJMZ：专家
			// Only a free consult (MFZX) with doctor type DC10 shows the fixed assistant name and
			// bundled head image; every other case loads the doctor's own name and photo.
			if ("MFZX".equals(deptCatName) && "DC10".equals(record.DoctorType)) {// 免费咨询 && 助理
				doctorName.setText("安和医生助理");
				headImg.setImageResource(R.drawable.consult_assistant_head_default);
			} else {
				doctorName.setText(record.DoctorName);
				ImageLoaderUtil.displayImage(context, record.Photo, headImg, R.drawable.sign_head_default);
			}
			// consultType
			String consultTypeTitle = "";
			// Holds a colour resource id, not a colour value; an unmatched source such as ABCD
			// keeps the empty title and this grey.
			int titleColor = R.color.text_color_grey;
			if ("MFZX".equals(deptCatName)) {
				consultTypeTitle = "免费咨询";
				titleColor = R.color.text_color_green_02;
			} else if ("ZJMZ".equals(deptCatName)) {
				consultTypeTitle = "专家面诊咨询";
				titleColor = R.color.text_color_green_2;
			} else if ("DBZX".equals(deptCatName)) {
				consultTypeTitle = "大病咨询";
				titleColor = R.color.main_blue;
			} else if ("JZPT".equals(deptCatName)) {
				consultTypeTitle = "就诊陪同咨询";
				titleColor = R.color.text_other_rule;
			} else if ("QYFW".equals(deptCatName)) {
				consultTypeTitle = "企业服务咨询";
				titleColor = R.color.text_color_orange_low;
			} else if ("SRYS".equals(deptCatName)) {
				consultTypeTitle = "私人医生咨询";
				titleColor = R.color.text_color_green_02;
			} else if ("YZ33".equals(deptCatName)) {
				consultTypeTitle = "报告解读咨询";
				titleColor = R.color.text_color_green_2;
			} else if ("YZ31".equals(deptCatName)) {
				consultTypeTitle = "中医理疗咨询";
				titleColor = R.color.main_blue;
			} else if ("YZ32".equals(deptCatName)) {
				consultTypeTitle = "营养咨询";
				titleColor = R.color.text_other_rule;
			}
			consultType.setText(consultTypeTitle);
			// Resolves the resource id chosen above into an actual colour.
			consultType.setTextColor(context.getResources().getColor(titleColor));

			// content
			if (message != null) {
				// Only text messages go through SmileUtils to turn emoticon codes into spans;
				// picture, voice and the other types show a fixed label.
				if (ImConstant.IM_MESSAGE_TYPE_PICTURE.equals(message.getMsgType())) {
					contentTV.setText("图片消息");
				} else if (ImConstant.IM_MESSAGE_TYPE_TEXT.equals(message.getMsgType())) {
					Spannable span = SmileUtils.getSmiledText(context, message.getContent());
					contentTV.setText(span, TextView.BufferType.SPANNABLE);
				} else if (ImConstant.IM_MESSAGE_TYPE_VOICE.equals(message.getMsgType())) {
					contentTV.setText("语音消息");
				} else if ("msg".equals(message.getMsgType())) {// 健康小贴士
					contentTV.setText("健康小贴士消息");
				} else if ("audio".equals(message.getMsgType())) {// 养生音乐
					contentTV.setText("养生音乐消息");
				} else if ("video".equals(message.getMsgType())) {
					contentTV.setText("养生音乐消息");
				} else if ("doctor".equals(message.getMsgType())) {// 医生详情
					contentTV.setText("医生详情消息");
				} else if ("monitor".equals(message.getMsgType())) {// 检测记录
					contentTV.setText("检测消息");
				} else if ("expert".equals(message.getMsgType()) 
						|| "consult".equals(message.getMsgType())
						|| "accompany".equals(message.getMsgType())) {// 预约类消息
					contentTV.setText("预约消息");
				} else {
					// Clearing the preview stops a recycled row from keeping the previous row's
					// text.
					contentTV.setText("");
				}
			} else {
				contentTV.setText("");
			}

			timeTV.setText(TimeTool.formatDisplayTime(record.OrderDate, null));
			if (type == 1) {
				// The count is a string, so null, empty and "0" hide the badge; "3" shows a badge
				// reading 3.
				if(bean.count == null || bean.count.length() == 0 || "0".equals(bean.count)){
					unreadCount.setVisibility(View.GONE);
				}
				else{
					unreadCount.setVisibility(View.VISIBLE);
					unreadCount.setText(bean.count);
				}
			} else {
				// Any type other than 1 hides the badge, even when a count is present.
				unreadCount.setVisibility(View.GONE);
			}
		}
	}
}
