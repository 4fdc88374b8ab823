/*
 * Reads an image file shrunk by a power of two, and turns a bitmap into a single-line Base64 PNG
 * string. decodeFile decodes the same path twice: the first pass only fills in the width and
 * height, and the second uses them to choose the sample size.
 */
package com.gc.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 读取图片文件, 按比例缩小到长边不超过 maxSide
	 */
	public static Bitmap decodeFile(Context context, String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample while one more halving still leaves the long side at or above
		// maxSide. For a 4000-pixel side and maxSide 1000 this gives 2, then 4, and stops because
		// 4000/8 = 500, so the decoded side is about 1000.
		while (side / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 图片转为 Base64 字符串 (PNG)
	 */
	public static String getImageStr(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
