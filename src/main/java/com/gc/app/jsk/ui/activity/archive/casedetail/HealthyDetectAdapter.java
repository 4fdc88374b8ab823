/*
 * Lists detection type codes and turns a tap on one into a jump to the app's detection screen.
 * getView reuses rows through ViewHolder, and each bind sets a display label for the code plus a
 * click listener. The listener saves the code as the default detection type, broadcasts a "detect"
 * action and then starts MainActivity with the same intent.
 */
package com.gc.app.jsk.ui.activity.archive.casedetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.SharedPreferencesUtil;

import java.util.List;

public class HealthyDetectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> dataList;

    public HealthyDetectAdapter(Context context, List<String> data) {
        this.context = context;
        this.dataList = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated only when there is none to reuse, and the current item is bound in
        // both branches because a recycled row still shows its old code.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_healthy_prescription_detect, parent, false);
            viewHolder = new ViewHolder(convertView);
            viewHolder.setItem(dataList.get(position));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setItem(dataList.get(position));
        }

        return convertView;
    }

    public class ViewHolder {

        private TextView detectType;//检测类型

        public ViewHolder(View view) {
            detectType = (TextView) view.findViewById(R.id.healthy_detect_type);
        }

        /**
         * Maps six known codes to labels; an unknown code leaves the view's previous text, which
         * on a recycled row is the earlier item's label. The listener is replaced on every bind,
         * so a tap always uses this row's code.
         */
        public void setItem(final String string) {

            //设置显示字段
            if ("BP".equals(string)) {
                detectType.setText("血压");
            } else if ("BG".equals(string)) {
                detectType.setText("血糖");
            } else if ("BA".equals(string)) {
                detectType.setText("人体成分");
            } else if ("HW".equals(string)) {
                detectType.setText("体重");
            } else if ("BF".equals(string)) {
                detectType.setText("血脂");
            } else if ("ECG".equals(string)) {
                detectType.setText("心电");
            }

            detectType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    //保存到默认值
                    SharedPreferencesUtil.getInstance(context).putString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE, string);

                    //发送检测广播
                    intent.setAction("detect");
                    context.sendBroadcast(intent);
                    // 回到主界面的检测页
                    intent.setClass(context, MainActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
}
