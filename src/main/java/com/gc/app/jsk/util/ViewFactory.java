/*
 * Creates ImageViews that fill their parent with the image stretched to fit, and starts loading a
 * network image into each through the ImageLoader singleton. When setSaveSDCard(true) was called
 * first, each getImageView call also configures the loader with stub, empty and error drawables,
 * memory and disk caching and LIFO loading before displaying.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gc.app.jsk.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ViewFactory {

    /**
     * Holds the ImageLoader singleton, fetched again on each getImageView call.
     */
    private ImageLoader loader;
    private boolean saveSDCard;

    /**
     * 获取ImageView视图的同时加载显示url指定的网络图片
     */
    public ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        loader = ImageLoader.getInstance();
        // setSaveSDCard must be called before getImageView for the configuration to apply.
        if (saveSDCard) {
            configImageLoader(context);
        }
        loader.displayImage(url, imageView);
        return imageView;
    }

    /**
     * 配置ImageLoder
     */
    private void configImageLoader(Context context) {
        // 初始化ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub).showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error).cacheInMemory(true).cacheOnDisc(true).build();
        // Lower thread priority keeps loading behind UI work, LIFO loads the most recently
        // requested images first, disk cache files are named by MD5 of the URL, and only one
        // in-memory size is kept per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // 注册ImageLoder
        loader.init(config);
    }

    /**
     * 设置图片是否缓存在SDCard
     */
    public void setSaveSDCard(boolean saveSDCard) {
        this.saveSDCard = saveSDCard;
    }
}
