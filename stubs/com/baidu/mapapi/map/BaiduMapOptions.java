// Stand-in for the Baidu map SDK: how a MapView starts.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	MapStatus mapStatus = new MapStatus.Builder().build();

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
