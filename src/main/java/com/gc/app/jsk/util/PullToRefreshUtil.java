/*
 * Configures pull-to-refresh widgets from the library. The configure methods turn a small integer
 * code into a refresh mode for a list or scroll view, then stamp the header's last-updated label
 * with the current time. The setEmptyListView overloads attach a freshly built EmptyListView and
 * fill it with an image and a text. No state is kept between calls, and each method acts only on
 * the widget passed in.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.gc.app.jsk.ui.view.EmptyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.swipemenulistview.PullToRefreshSwipeMenuListView;

import java.util.Date;

public class PullToRefreshUtil {

    // mode: 1 禁用, 2 仅下拉, 3 仅上拉, 其他 双向
    public static void configure(PullToRefreshListView listView, int mode) {
        // Codes 1, 2 and 3 select disabled, pull-from-start and pull-from-end. Every other value
        // falls through to BOTH, including 0 and negatives, so a mode of 0 enables pulling in both
        // directions.
        if (mode == 1) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (mode == 2) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (mode == 3) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // getLoadingLayoutProxy(true, false) addresses only the start (header) loading layout, so
        // the timestamp appears on pull-down and the footer keeps its own label. The time shown is
        // when configure ran, not when a refresh last happened.
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(TimeTool.getDateTimeString(new Date()));
    }

    /**
     * 设置空的数据展示
     *
     * @param context
     * @param listView
     * @param imgId
     * @param contentId
     */
    public static void setEmptyListView(Context context, PullToRefreshListView listView, Bitmap imgId, String contentId) {
        // A new EmptyListView is created on every call and replaces whatever empty view the list
        // had before. It is installed as the empty view first, then its image and text are filled
        // in.
        EmptyListView emptyListView = new EmptyListView(context);
        listView.setEmptyView(emptyListView);
        emptyListView.setEmptyImg(imgId);
        emptyListView.setEmptyContent(contentId);
    }

    /**
     * The overloads differ only in whether the image is a Bitmap or an int and the content a
     * String or an int. Each forwards its values to the matching EmptyListView setter.
     */
    public static void setEmptyListView(Context context, PullToRefreshListView listView, Bitmap imgId, int contentId) {
        EmptyListView emptyListView = new EmptyListView(context);
        listView.setEmptyView(emptyListView);
        emptyListView.setEmptyImg(imgId);
        emptyListView.setEmptyContent(contentId);
    }

    public static void setEmptyListView(Context context, PullToRefreshListView listView, int imgId, String contentId) {
        EmptyListView emptyListView = new EmptyListView(context);
        listView.setEmptyView(emptyListView);
        emptyListView.setEmptyImg(imgId);
        emptyListView.setEmptyContent(contentId);
    }

    public static void setEmptyListView(Context context, PullToRefreshListView listView, int imgId, int contentId) {
        EmptyListView emptyListView = new EmptyListView(context);
        listView.setEmptyView(emptyListView);
        emptyListView.setEmptyImg(imgId);
        emptyListView.setEmptyContent(contentId);
    }

    /**
     * 设置空的数据展示
     *
     * @param context
     * @param listView
     * @param imgId
     * @param contentId
     */
    public static void setEmptyListView(Context context, PullToRefreshSwipeMenuListView listView, int imgId, String contentId) {
        EmptyListView emptyListView = new EmptyListView(context);
        listView.setEmptyView(emptyListView);
        emptyListView.setEmptyImg(imgId);
        emptyListView.setEmptyContent(contentId);
    }

    /**
     * Same mode mapping and header timestamp as the list-view configure, applied to a scroll view.
     */
    public static void configure(PullToRefreshScrollView scrollView, int mode) {
        if (mode == 1) {
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (mode == 2) {
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (mode == 3) {
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        scrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(TimeTool.getDateTimeString(new Date()));
    }
}
