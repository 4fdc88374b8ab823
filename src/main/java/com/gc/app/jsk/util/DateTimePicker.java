/*
 * Shows a dialog with a date picker and a 24-hour time picker, keeps the chosen moment in the
 * shared Calendar time, and on confirm writes it to the given TextView as text. Building the
 * object is enough to open the dialog, because the constructor calls dateTimePickerDialog. The
 * change listeners update time while the user scrolls, and the confirm button reads both pickers
 * again before formatting, so time matches what was on screen when the button was pressed.
 */
package com.gc.app.jsk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gc.app.jsk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimePicker {
    /**
     * Starts at the moment of construction. Only year, month, day, hour and minute are changed
     * later, so seconds and milliseconds stay as they were at construction, and those seconds
     * appear in the formatted text.
     */
    public Calendar time;
    public static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private Context mContext;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView mTvShowTime;
    private AlertDialog dialog;

    /**
     * Opens the dialog at once, so callers need no separate show call.
     */
    public DateTimePicker(Context context, TextView showTime) {
        time = Calendar.getInstance(Locale.CHINA);
        this.mContext = context;
        this.mTvShowTime = showTime;
        // 调用显示
        dateTimePickerDialog();
    }

    /**
     * 弹出日期时间选择框方法
     *
     * @return AlertDialog
     */
    public AlertDialog dateTimePickerDialog() {
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(
                mContext).inflate(R.layout.activity_date_time_picker, null);
        // 日期控件
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        // 时间控件
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);
        // 最大可选日期为今天
        Date d = new Date();
        // Dates after the current moment cannot be chosen, but times later today are not limited.
        datePicker.setMaxDate(d.getTime());
        TimePicker.OnTimeChangedListener listener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                // Keeps time in step while the user scrolls, and these values stay in time even if
                // the dialog is cancelled.
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
            }
        };
        timePicker.setOnTimeChangedListener(listener);
        DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                time.set(Calendar.YEAR, year);
                time.set(Calendar.MONTH, monthOfYear);
                time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };

        // Seeds the picker from time and registers the listener in one call. Month is zero-based
        // in both Calendar and DatePicker, so no shift is needed.
        datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                time.get(Calendar.DAY_OF_MONTH), dateListener);
        // 设置当前小时
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        // 设置当前分钟
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));

        // 跳出日期时间选择框
        dialog = new AlertDialog.Builder(mContext)
                .setTitle("设置日期时间").setView(dateTimeLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 得到年月日 时分
                        datePicker.clearFocus();
                        // Clearing focus ends any text entry still being typed, so the getters
                        // below return the shown values. The fields are then read again rather
                        // than relying on the listeners having fired.
                        timePicker.clearFocus();
                        time.set(Calendar.YEAR, datePicker.getYear());
                        time.set(Calendar.MONTH, datePicker.getMonth());
                        time.set(Calendar.DAY_OF_MONTH,
                                datePicker.getDayOfMonth());
                        time.set(Calendar.HOUR_OF_DAY,
                                timePicker.getCurrentHour());
                        time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        getDateString();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Closes the dialog without writing to the TextView.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

        // The builder's show call has already displayed this dialog.
        return dialog;
    }

    /**
     * 设置界面显示日期格式
     */
    public void getDateString() {
        // Formats time with the pattern yyyy-MM-dd HH:mm:ss, so hours run 0 to 23. For example,
        // 9:05 PM appears as 21:05, followed by the seconds kept from construction.
        mTvShowTime.setText(format.format(time.getTime()));
    }

}
