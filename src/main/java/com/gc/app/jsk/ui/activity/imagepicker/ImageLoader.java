package com.gc.app.jsk.ui.activity.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Serializable so an implementation can travel inside an Intent or Bundle along with the picker's
 * other data.
 */
public interface ImageLoader extends Serializable{

    /**
     * 通过图片地址或图片路径,显示图片
     * @param activity
     * @param path ，图片地址
     * @param imageView ，控件
     * @param width ,压缩显示的最大宽度
     * @param height ，压缩显示的最大高度
     */
    public void displayImage(Activity activity, String path, ImageView imageView,
                             int width, int height);



    /**
     * 清除图片缓存
     */
    public void clearMemoryCache();
}
