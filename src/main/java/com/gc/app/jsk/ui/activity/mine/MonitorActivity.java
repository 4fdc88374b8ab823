/*
 * Lists a fixed set of health measurement types, each with an icon, name and description, and
 * opens MyDeviceActivity for the tapped type. initData builds the icon map and the item list once,
 * and the adapter reads both while drawing rows. The click handler uses the row position to look
 * up the type code in that same list and passes it on as the deviceType extra.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的设备界面
 *
 */
public class MonitorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The order of the items fixes the row positions, and so decides which type code onItemClick
     * sends.
     */
    private ArrayList<MonitorItem> galleryList = new ArrayList<MonitorItem>();

    private TextView text_title;
    private Button btn_right;
    private ListView device_listview;
    private BaseAdapter<MonitorItem> mAdapter;
    /**
     * Maps a type code to its drawable and is looked up for every row in convert; each code added
     * in initData has an entry.
     */
    private Map<String, Integer> icons;

    @Override
    protected void initComponent() {
        setContentView(R.layout.hc_device_list);
        text_title = (TextView) findViewById(R.id.text_title);
        btn_right = (Button) findViewById(R.id.btn_right);
        device_listview = (ListView) findViewById(R.id.hc_devices);
    }

    @Override
    protected void initData() {

        text_title.setText("我的设备");
        icons = new HashMap<String, Integer>();
        icons.put("BG", R.drawable.sign_head_bg);
        icons.put("BP", R.drawable.sign_head_bp);
        icons.put("BF", R.drawable.sign_head_bf);
        icons.put("BA", R.drawable.sign_head_ba);
        icons.put("HW", R.drawable.sign_head_hw);
        galleryList.add(new MonitorItem("血糖", "BG", "血糖"));
        galleryList.add(new MonitorItem("血压", "BP", "血压"));
        galleryList.add(new MonitorItem("体重", "HW", "身高体重"));
        galleryList.add(new MonitorItem("血脂", "BF", "血脂"));
        galleryList.add(new MonitorItem("人体成分", "BA", "人体成分"));

        mAdapter = new BaseAdapter<MonitorItem>(this, galleryList, R.layout.item_record_main) {
            @Override
            public void convert(ViewHolder holder, MonitorItem item) {
                // A type code with no icon entry gets no setImageResource call for its row.
                if (icons.get(item.healthType) != null) {
                    holder.setImageResource(R.id.item_icon, icons.get(item.healthType));
                }
                holder.setText(R.id.item_title, item.name);
                holder.setText(R.id.item_content, item.description);
            }
        };

        device_listview.setAdapter(mAdapter);
    }

    @Override
    protected void registerListener() {

        device_listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                // The right-hand button only shows a notice.
                showToast("功能正在优化升级中，敬请期待");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(MonitorActivity.this, MyDeviceActivity.class);
        // The position indexes galleryList directly; this matches the rows because the adapter is
        // built from the same list and no header is added.
        intent.putExtra("deviceType", galleryList.get(position).healthType);
        startActivity(intent);
    }

    /**
     * Row holder whose constructor sets only name, healthType and description; deviceModel and
     * btAddress stay null.
     */
    class MonitorItem {

        String name, description, deviceModel, healthType, btAddress;

        public MonitorItem(String name, String type, String description) {
            this.name = name;
            this.healthType = type;
            this.description = description;
        }
    }
}
