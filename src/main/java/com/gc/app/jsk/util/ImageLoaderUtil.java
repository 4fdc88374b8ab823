/*
 * Builds Universal Image Loader display options and loads images into ImageViews with one setup
 * throughout. That setup uses the same placeholder for loading, empty URI and failure, disk
 * caching without memory caching, RGB_565 bitmaps, a 100 ms fade-in, and downsampling by a
 * whole-number factor. The instance methods only return options for the caller to pass to the
 * loader, while the static displayImage methods do the loading themselves. As the library
 * requires, the global ImageLoader must already be initialized with a configuration.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.gc.app.jsk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

    /**
     * Created on the first getInstance call. It holds no state, so the instance only groups the
     * option builders.
     */
    private static ImageLoaderUtil mImageLoaderUtil;

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        if (mImageLoaderUtil == null)
            mImageLoaderUtil = new ImageLoaderUtil();

        return mImageLoaderUtil;
    }

    /**
     * imgRes is shown while loading, when the URI is empty and when loading fails.
     */
    public DisplayImageOptions getHeadImageOptions(int imgRes) {
        // With memory caching off and disk caching on, repeat displays decode from the disk cache.
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 640 by 480 image takes 614400 bytes
        // rather than 1228800.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imgRes) // resource or
                // drawable
                .showImageForEmptyUri(imgRes) // resource or drawable
                .showImageOnFail(imgRes) // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        return options;
    }


    /**
     * Same settings as getHeadImageOptions, with the local_photo_bg drawable as every placeholder.
     */
    public DisplayImageOptions getLocalSmallPhotoOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.local_photo_bg) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.local_photo_bg) // resource or drawable
                .showImageOnFail(R.drawable.local_photo_bg) // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        return options;
    }

    /**
     * Hands the view to the loader, which sets the placeholder, loads the URL and shows the result
     * in that view.
     */
    public static void displayImage(Context context, String url,
                                    final ImageView imageView, final int loadingImg) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImg) // resource or
                // drawable
                .showImageForEmptyUri(loadingImg) // resource or drawable
                .showImageOnFail(loadingImg) // resource or drawable
                .cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Loads the URL at a requested size without giving the loader the view. The four callbacks
     * below set the image themselves, showing loadingImg on start, failure and cancel.
     */
    public static void displayImage(Context context, String url,
                                    final ImageView imageView, int width, int height, final int loadingImg) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImg) // resource or
                // drawable
                .showImageForEmptyUri(loadingImg) // resource or drawable
                .showImageOnFail(loadingImg) // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The size the loader decodes toward, reducing the source by a whole-number factor.
        ImageSize mImageSize = new ImageSize(width, height);

        ImageLoader.getInstance().loadImage(url, mImageSize, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageView.setImageResource(loadingImg);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        imageView.setImageResource(loadingImg);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // Only a completed load shows the downloaded bitmap.
                        imageView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageView.setImageResource(loadingImg);
                    }
                });
    }


}
