/*
 * Applies the app's tab-strip styling to a PagerSlidingTabStrip. Sizes are converted from dp or sp
 * to pixels with the screen's display metrics. The fixed variant uses 1dp underline, 2dp
 * indicator, 14sp text and set colors. The custom variant takes the same settings as parameters.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.gc.app.jsk.R;
import com.gc.app.jsk.ui.view.PagerSlidingTabStrip;

/**
 * 功能：PagerSlidingTabStrip引用通用工具类
 */
public class PagerSlidingTabUtil {

    /**
     * 功能：设置项目中使用的PagerSlidingTabStrip的值
     */
    public static void setTabsValue(Context context, PagerSlidingTabStrip tabs) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        tabs.setShouldExpand(true);
        tabs.setIsShowAllTabs(true);
        // Converts through the display metrics and truncates with the int cast: at density 2.0,
        // 1dp becomes 2px; at density 1.5, 1dp becomes 1.5 and is cut to 1px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // Uses sp, so the user's font scale applies: at a scaled density of 2.0, 14sp becomes
        // 28px.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(Color.parseColor("#1BBD72"));  //指示器下划线
        tabs.setTextColor(context.getResources().getColor(R.color.black));
        tabs.setSelectedTextColor(context.getResources().getColor(R.color.text_color_green_01));
    }

    /**
     * 功能：设置项目中使用的PagerSlidingTabStrip的值 （自定义）
     */
    public static void setTabsValue(Context context, PagerSlidingTabStrip tabs,
                                    boolean shouldExpand, boolean isShowAllTabs, float underlineHeight,
                                    float indicatorHeight, float TextSize, int indicatorColor, int textColor, int selectdTextColor) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        tabs.setShouldExpand(shouldExpand);
        tabs.setIsShowAllTabs(isShowAllTabs);
        // Heights are taken as dp and the text size as sp, the same units the fixed variant uses.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TextSize, dm));
        // Colors here are resolved ARGB ints, not resource ids.
        tabs.setIndicatorColor(indicatorColor);  //指示器下划线
        tabs.setTextColor(textColor);
        tabs.setSelectedTextColor(selectdTextColor);
    }

}
