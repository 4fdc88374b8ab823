// Stand-in for the Baidu map SDK's MapView: no map tiles here; it draws a plain grid around the centre and each
// marker's icon where it lies (Web Mercator at the status' zoom level).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map;
	private final Paint gridPaint = new Paint();

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("SDKInitializer.initialize() must be called before a MapView is made");
		}
		map = new BaiduMap(this, options.mapStatus);
		gridPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These do nothing here, unlike the Baidu SDK, where they pause and resume map drawing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	/** x, y in px of a point on a world map worldSize px wide. */
	private double[] project(LatLng p, double worldSize) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		double x = (p.longitude + 180) / 360 * worldSize;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
		return new double[] { x, y };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF5, 0xF3, 0xEE));
		float step = 64 * getResources().getDisplayMetrics().density;
		for (float x = 0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = 0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		MapStatus status = map.getMapStatus();
		double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, status.zoom);
		double[] center = project(status.target, worldSize);
		for (MarkerOptions marker : map.getMarkers()) {
			if (marker.position == null || marker.icon == null) {
				continue;
			}
			Bitmap icon = marker.icon.getBitmap(getContext());
			if (icon == null) {
				continue;
			}
			double[] p = project(marker.position, worldSize);
			float x = (float) (getWidth() / 2.0 + p[0] - center[0]);
			float y = (float) (getHeight() / 2.0 + p[1] - center[1]);
			// the icon's bottom centre is the point
			canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
		}
	}
}
