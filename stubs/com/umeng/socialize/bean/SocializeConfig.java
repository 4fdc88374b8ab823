// Stand-in for the Umeng social SDK: which entries the share board shows, and in what order.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {

	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
	private final Map<String, CustomPlatform> customs = new LinkedHashMap<String, CustomPlatform>();
	private List<String> order = new ArrayList<String>();

	public void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	public void addCustomPlatform(CustomPlatform platform) {
		customs.put(platform.mKeyword, platform);
	}

	/** Keys: SHARE_MEDIA.toString() or a CustomPlatform keyword; entries not named follow in their own order. */
	public void setPlatformOrder(String... keys) {
		order = new ArrayList<String>(Arrays.asList(keys));
	}

	/** The board's entries, each a SHARE_MEDIA or a CustomPlatform. */
	public List<Object> getBoardEntries() {
		List<Object> all = new ArrayList<Object>();
		for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
			if (!removed.contains(media)) {
				all.add(media);
			}
		}
		all.addAll(customs.values());
		List<Object> sorted = new ArrayList<Object>();
		for (String key : order) {
			for (Object entry : all) {
				if (key.equals(keyOf(entry)) && !sorted.contains(entry)) {
					sorted.add(entry);
				}
			}
		}
		for (Object entry : all) {
			if (!sorted.contains(entry)) {
				sorted.add(entry);
			}
		}
		return sorted;
	}

	private static String keyOf(Object entry) {
		return entry instanceof CustomPlatform ? ((CustomPlatform) entry).mKeyword : entry.toString();
	}
}
