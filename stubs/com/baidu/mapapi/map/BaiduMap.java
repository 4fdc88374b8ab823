// Stand-in for the Baidu map SDK: the map of a MapView; it keeps the markers added and has the view redraw them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	private final MapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private MapStatus status;

	BaiduMap(MapView view, MapStatus status) {
		this.view = view;
		this.status = status;
	}

	/**
	 * Returns nothing, unlike Baidu's, which returns the Overlay.
	 */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			markers.add((MarkerOptions) options);
			view.invalidate();
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** The markers on the map, oldest first. */
	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	void clear() {
		markers.clear();
		view.invalidate();
	}
}
