/*
 * Turns a list of ConsultBook bookings into item_my_service rows for a ListView. setList swaps in
 * the backing list and asks for a redraw. getView reuses recycled rows through an ItemView holder
 * kept in the row's tag, and ItemView.setItemView fills one row from one booking. The booking's
 * consult source code picks the title text and colour, the labels and whether the middle field can
 * be tapped. Because rows are recycled, the listener and icon on departTV are set or cleared on
 * every bind.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ConsultBook;
import com.gc.app.jsk.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务
 */
public class MyServiceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ConsultBook> doctorInfoList = new ArrayList<>();

	public MyServiceAdapter(Context context, LayoutInflater inflater) {
		super();
		this.context = context;
		this.inflater = inflater;
	}

	/**
	 * Keeps the caller's list object itself, so the fragments' later edits to their own list show
	 * up on the next notify.
	 */
	public void setList(List<ConsultBook> list) {
		this.doctorInfoList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows rather than throwing.
		return (doctorInfoList == null || doctorInfoList.size() <= 0) ? 0 : doctorInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of an exception.
		return position < doctorInfoList.size() ? doctorInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the fragments locate a booking by its position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// A row is inflated only when no recycled one is offered, and its holder is stored in the
		// tag so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_service, null);
			itemView = new ItemView(convertView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.setItemView(doctorInfoList.get(position));
		return convertView;
	}

	public class ItemView {
		private TextView titleTV;
		private TextView nameTV;
		private TextView departTV;
		private TextView hospitalTV;
		private TextView typeTV;
		private TextView dateTV;
		private TextView timeTV;
		private TextView honorTV;

		public ItemView(View convertView) {
			titleTV = (TextView) convertView.findViewById(R.id.item_my_service_title);
			nameTV = (TextView) convertView.findViewById(R.id.item_my_service_doctor_name);
			departTV = (TextView) convertView.findViewById(R.id.item_my_service_doctor_depart);
			hospitalTV = (TextView) convertView.findViewById(R.id.item_my_service_doctor_hospital);
			typeTV = (TextView) convertView.findViewById(R.id.item_my_service_type);
			dateTV = (TextView) convertView.findViewById(R.id.item_my_service_date);
			timeTV = (TextView) convertView.findViewById(R.id.item_my_service_time);
			honorTV = (TextView) convertView.findViewById(R.id.item_my_service_title_column2);
		}

		public void setItemView(final ConsultBook bean) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.consult_process_cell);
			// setCompoundDrawables draws nothing unless bounds are set, so the icon is fixed at 30
			// by 30 pixels here.
			drawable.setBounds(0, 0, 30, 30);
			String type = "";
			int color = R.color.text_color_grey;
			// Clears any call listener left from a recycled row, so only JZPT rows stay tappable.
			departTV.setOnClickListener(null);
			// JZPT rows show the contact mobile with a phone icon in departTV; ZJMZ and DBZX rows
			// show the department category name, and DBZX also hides the hospital line.
			if ("JZPT".equals(bean.getConsultFrom())) {
				type = "就诊陪同";
				color = R.color.consult_type_jzpt;
				hospitalTV.setVisibility(View.VISIBLE);
				honorTV.setText("服务人员：");
				departTV.setText(bean.getMobile());
				departTV.setCompoundDrawables(drawable, null, null, null);
				departTV.setCompoundDrawablePadding(10);

				departTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty mobile does nothing. Otherwise ACTION_CALL dials "tel:" plus
						// the mobile straight away, which Android allows only with the CALL_PHONE
						// permission.
						if (!TextUtils.isEmpty(bean.getMobile())){
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse(String.format("tel:%s", bean.getMobile())));
							context.startActivity(intent);
						}
					}
				});
			} else if ("ZJMZ".equals(bean.getConsultFrom())) {
				type = "专家面诊";
				color = R.color.consult_type_zjmz;
				hospitalTV.setVisibility(View.VISIBLE);
				honorTV.setText("专家：");
				departTV.setText(bean.getDeptCatName());
				departTV.setCompoundDrawables(null, null, null, null);
			} else if ("DBZX".equals(bean.getConsultFrom())) {
				type = "大病咨询";
				color = R.color.consult_type_dbzx;
				hospitalTV.setVisibility(View.GONE);
				honorTV.setText("专家：");
				departTV.setText(bean.getDeptCatName());
				departTV.setCompoundDrawables(null, null, null, null);
			} else {
				//其他都不显示
				type = "";
				// Unknown sources keep the grey default colour and an empty type, and honorTV is
				// not set here, so it keeps its earlier text.
				hospitalTV.setVisibility(View.GONE);
				departTV.setText("");
				departTV.setCompoundDrawables(null, null, null, null);
			}
			// For example, ZJMZ yields "【专家面诊】", while an unknown source yields "【】".
			titleTV.setText("【" + type + "】");
			// color holds a resource id, which is resolved to an actual colour value here.
			titleTV.setTextColor(context.getResources().getColor(color));
			nameTV.setText(bean.getDoctorName());
			hospitalTV.setText(bean.getHospialName());
			typeTV.setText(type);
			//格式化时间
			String timeStr = TimeTool.formatDateString(bean.getAppointmentTime(),"yyyy-MM-dd HH:mm");
			// The appointment time is shown in the "yyyy-MM-dd HH:mm" pattern; timeTV is not
			// filled by this adapter.
			dateTV.setText(timeStr);
		}
	}
}
