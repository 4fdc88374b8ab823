/*
 * Holds one process-wide, mutable list of image items, shared through static access.
 */
package com.gc.app.jsk.util;

import com.gc.app.jsk.ui.activity.imagepicker.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class LocalCache {

	public static List<ImageItem> mBitmaps = new ArrayList<ImageItem>();

}
