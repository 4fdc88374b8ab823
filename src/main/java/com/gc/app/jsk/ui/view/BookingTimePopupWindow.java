/*
 * Popup that pages through booking dates and shows one date's time slots in a grid. setData
 * supplies parallel lists, where timeList entry i holds the slots for dateList entry i.
 * currentPage indexes both lists; the arrows move it and resetData rebinds the date label and
 * adapter. Tapping a slot reports the date and time to BookingTimeListener and closes the popup,
 * and tapping the failure text asks the listener to reload. switchViewByRequest switches between
 * the loading, loaded and failed layouts.
 */
package com.gc.app.jsk.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.adapter.BookingTimeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约时间弹出界面
 *
 */
public class BookingTimePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Activity activity;
    private BookingTimeListener listener;

    private LinearLayout contentLayout;
    private ImageView leftImg, rightImg;
    private AutoGridView autoGridView;
    private RelativeLayout emptyLayout;
    private TextView dateTV;
    private TextView emptyTV;
    private ProgressBar progressBar;

    private BookingTimeAdapter adapter;
    /**
     * Starting with empty lists lets resetData return early until setData supplies real data.
     */
    private List<String> dateList = new ArrayList<String>();
    private List<List<String>> timeList = new ArrayList<List<String>>();

    private String currentDate;
    private int currentPage = 0;// 标识当前显示页
    /**
     * Mirrors the list handed to the adapter, so a grid position in onItemClick indexes the same
     * slots.
     */
    private List<String> currentTimeList = new ArrayList<String>();

    public BookingTimePopupWindow(final Activity activity, BookingTimeListener listener) {
        this.activity = activity;
        this.listener = listener;

        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_booking_time, null);
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // PopupWindow needs a background drawable to dismiss on outside touches, so an empty
        // BitmapDrawable is set.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        initView(view);
    }

    private void initView(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.booking_content_layout);
        leftImg = (ImageView) view.findViewById(R.id.booking_left);
        leftImg.setOnClickListener(this);
        rightImg = (ImageView) view.findViewById(R.id.booking_right);
        rightImg.setOnClickListener(this);
        dateTV = (TextView) view.findViewById(R.id.booking_date);

        autoGridView = (AutoGridView) view.findViewById(R.id.booking_gridView);
        autoGridView.setOnItemClickListener(this);
        adapter = new BookingTimeAdapter(activity);
        autoGridView.setAdapter(adapter);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.booking_empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.booking_progressBar);
        emptyTV = (TextView) view.findViewById(R.id.booking_text);
        emptyTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftImg) {
            // On the first page, pressing left keeps the page at 0 and shows a toast instead of
            // moving.
            if (currentPage <= 0) {
                currentPage = 0;
                Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT).show();
            } else {
                currentPage--;
                resetData();
            }
        } else if (v == rightImg) {

            // Clamps the page to the last date (or 0 with an empty dateList) and shows a toast
            // instead of going past the last date.
            if (currentPage >= dateList.size() - 1) {
                currentPage = Math.max(dateList.size() - 1, 0);
                Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT).show();
            } else {
                currentPage++;
                resetData();
            }
        } else if (v == emptyTV) {
            listener.reLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the date label currently shown together with the tapped slot, then closes the
        // popup.
        String currentTime = currentTimeList.get(position);
        listener.getCurrentTime(currentDate, currentTime);
        dismiss();
    }

    /**
     * Does not reset currentPage, so new data opens on the page index shown before; timeList needs
     * an entry at that index.
     */
    public void setData(List<String> dateList, List<List<String>> timeList) {
        this.dateList = dateList;
        this.timeList = timeList;
        resetData();
    }

    private void resetData() {
        // If either list is empty, nothing is rebound and the previous date and slots stay
        // visible.
        if (dateList.size() == 0 || timeList.size() == 0) {
            return;
        }
        // Example: on page 1, dateList[1] becomes the label and timeList[1] fills the grid.
        currentDate = dateList.get(currentPage);
        currentTimeList = timeList.get(currentPage);

        dateTV.setText(currentDate);
        adapter.setList(currentTimeList);
    }

    /**
     * Only mode 3 shows the retry text, whose click calls reLoad; values other than 1 to 3 leave
     * visibility unchanged.
     */
    public void switchViewByRequest(int mode) {
        switch (mode) {
            case 1:// 正在获取数据
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                emptyTV.setVisibility(View.GONE);
                break;

            case 2:// 获取数据成功
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyTV.setVisibility(View.GONE);
                break;

            case 3:// 获取数据失败
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyTV.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * The host receives the chosen date and time through getCurrentTime, and gets reLoad when the
     * failure text is tapped.
     */
    public interface BookingTimeListener {
        void getCurrentTime(String date, String time);

        void reLoad();

        void requestNextGroupData();
    }
}
