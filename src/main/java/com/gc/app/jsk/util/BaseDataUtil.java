/*
 * Loads detection types and their items from the devicetypes.xml asset and keeps them in static
 * collections for lookup. getInstance creates the single instance on first use, and its
 * constructor runs the pull-parse once with the application context. Each device start tag sets
 * the current type and adds it to the type list. Each later model tag is filed under that type in
 * the item map, so models must follow their device in document order. Duplicate types and items
 * are dropped, and the getters hand out the stored collections themselves.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.jsk.entity.DetectionItem;
import com.gc.app.jsk.entity.DetectionType;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 基础数据
 */
public class BaseDataUtil {

	private static final String TAG = "BaseDataUtil";

	private static BaseDataUtil myInstance = null;

	/**
	 * Static and shared by every caller; the getters return these objects directly, so a caller's
	 * changes are seen by all.
	 */
	private static ArrayList<DetectionType> detectionTypes = new ArrayList<DetectionType>();
	private static Map<String, ArrayList<DetectionItem>> detectionItems = new HashMap<String, ArrayList<DetectionItem>>();

	private BaseDataUtil() {
		Context context = ApplicationBase.getContext();
		init(context);
	}

	/**
	 * Calling init again re-parses the file, but the put methods skip types and items already
	 * held, so entries are not doubled.
	 */
	public void init(Context context) {
		loadDeviceTypes(context);
	}

	private void loadDeviceTypes(Context context) {
		InputStream is = null;
		final String PATH = "devicetypes.xml";
		try {
			is = context.getAssets().open(PATH);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String viewTag = "";
			// Declared outside the loop so the type of the last device tag carries over to the
			// model tags after it; a model before any device is filed under the empty string.
			String deviceType = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // 文档开始
					break;
				case XmlPullParser.END_DOCUMENT: // 文档结束
					break;
				case XmlPullParser.START_TAG: // 开始元素事件
					viewTag = xmlPullParser.getName();
					if ("device".equals(viewTag)) {
						// Reset per device so one without a type attribute gets the empty string
						// instead of the previous device's type.
						deviceType = "";
						String description = "";
						String attName = "";
						String attValue = "";
						int len = xmlPullParser.getAttributeCount();
						for (int i = len - 1; i >= 0; i--) {
							attName = xmlPullParser.getAttributeName(i);
							attValue = xmlPullParser.getAttributeValue(i);
							// A model attribute on the device tag is read but not used.
							if (attName.equals("model")) {
							} else if (attName.equals("type")) {
								deviceType = attValue;
							} else if (attName.equals("description")) {
								description = attValue;
							}
						}
						putTypeCollection(deviceType, description);
					} else if ("model".equals(viewTag)) {
						String name = "";
						String description = "";
						String unit = "";
						float minValue = 0f;
						float maxValue = 0f;
						float perfectValue = 0f;
						// Values stay at these defaults when the attribute is absent; an
						// unparsable number also falls back to 0 and is only logged at debug
						// level.
						String normalRange = "0.0~0.0";
						String attName = "";
						String attValue = "";
						int len = xmlPullParser.getAttributeCount();
						for (int i = len - 1; i >= 0; i--) {
							attName = xmlPullParser.getAttributeName(i);
							attValue = xmlPullParser.getAttributeValue(i);
							if (attName.equals("name")) {
								name = attValue;
							} else if (attName.equals("description")) {
								description = attValue;
							} else if (attName.equals("unit")) {
								unit = attValue;
							} else if (attName.equals("minValue")) {
								try {
									minValue = Float.valueOf(attValue);
								} catch (Exception e) {
									minValue = 0;
									Log.d(TAG, "minValue:" + e.getMessage());
								}
							} else if (attName.equals("maxValue")) {
								try {
									maxValue = Float.valueOf(attValue);
								} catch (Exception e) {
									maxValue = 0;
									Log.d(TAG, "maxValue:" + e.getMessage());
								}
							} else if (attName.equals("perfectValue")) {
								try {
									perfectValue = Float.valueOf(attValue);
								} catch (Exception e) {
									perfectValue = 0;
									Log.d(TAG, "perfectValue:" + e.getMessage());
								}
							} else if (attName.equals("normalRange")) {
								normalRange = attValue;
							}
						}
						pubItemCollection(deviceType, name, description, unit, minValue, maxValue, perfectValue, normalRange);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (FileNotFoundException e) {
			// Any failure ends parsing early, and whatever was added before it stays in the
			// collections.
			Log.e(TAG, "Can't find file '" + PATH + "': ", e);
		} catch (Exception e) {
			Log.e(TAG, "Error when parse xml file '" + PATH + "': ", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 检测类型集合
	 * 
	 * @param detectionType
	 */
	private void putTypeCollection(String detectionType, String description) {
		// Linear search by type, so the first description seen for a type is kept and later ones
		// are ignored.
		if (getDetectionType(detectionType) == null) {
			detectionTypes.add(new DetectionType(detectionType, description));
		}
	}

	/**
	 * 检测条目集合
	 */
	private void pubItemCollection(String detectionType, String name, String description, String unit,
			float minValue, float maxValue, float perfectValue, String normalRange) {
		// Fetches or creates the type's list. An item is filled in only when the list has no equal
		// one yet, so the first occurrence's unit and ranges win. The put stores a newly created
		// list and re-stores an existing one.
		ArrayList<DetectionItem> detectionItemArrayList = detectionItems.get(detectionType);
		DetectionItem detectionItem = new DetectionItem(name, description); // 这样的DetectionItem就认为是相同的对象，避免重复
		if (detectionItemArrayList == null) {
			detectionItemArrayList = new ArrayList<DetectionItem>();
		}

		if (!detectionItemArrayList.contains(detectionItem)) {
			detectionItem.setMinValue(minValue);
			detectionItem.setMaxValue(maxValue);
			detectionItem.setPerfectValue(perfectValue);
			detectionItem.setNormalRange(normalRange);
			detectionItem.setUnit(unit);
			detectionItemArrayList.add(detectionItem);
		}
		detectionItems.put(detectionType, detectionItemArrayList);
	}

	public static BaseDataUtil getInstance() {
		if (myInstance == null) {
			myInstance = new BaseDataUtil();
		}
		return myInstance;
	}

	public DetectionType getDetectionType(String detectionType) {

		for (DetectionType detectionTypeItem : detectionTypes) {
			if (detectionTypeItem.getDeviceType().equals(detectionType)) {
				return detectionTypeItem;
			}
		}
		return null;
	}

	public ArrayList<DetectionType> getDetectionTypes() {

		return detectionTypes;
	}

	/**
	 * Returns null for a type that has no items.
	 */
	public ArrayList<DetectionItem> getDetectionItems(String detectionType) {

		return detectionItems.get(detectionType);
	}
}
