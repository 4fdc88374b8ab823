/*
 * Holds one image folder's name, path, cover image and images; two folders are equal when both
 * path and name match, ignoring case.
 */
package com.gc.app.jsk.ui.activity.imagepicker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
* @ClassName: ImageFolder 
* @Description: 文件夹的model类
*
 */
public class ImageFolder implements Serializable {
	public String name;// 当前文件夹的名字
	public String path;// 当前文件夹的路径
	public ImageItem cover;// 封面图片
	public ArrayList<ImageItem> images;// 当前文件夹下所有图片的集合

	/**
	 * Arguments that are not ImageFolder instances fall back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			ImageFolder other = (ImageFolder) o;
			return path.equalsIgnoreCase(other.path)
					&& name.equalsIgnoreCase(other.name);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
}
