/*
 * Serializable holder for a picture's local path and, after upload, its server image id and path.
 * Instances travel between activities inside intents.
 */
package com.gc.app.jsk.ui.activity.imagepicker;

import java.io.Serializable;

/**
 * 图片的model类 (本地路径, 或上传后的图像ID和地址)
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageId;
	private String imagePath;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 没有图像ID (未上传) 时为空项
	 */
	public boolean isNull() {
		// Treats an empty id, a null id and the literal text "null" alike, since a missing objKey
		// is stored as "null".
		return imageId == null || imageId.length() == 0 || "null".equals(imageId);
	}
}
