// Stand-in for the AMap maps SDK: turns map points into view pixels and back, for the camera the
// map had when the projection was taken (spherical Mercator, 256-pixel tiles).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {

	private final double centerX;
	private final double centerY;
	private final double worldSize;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.width = width;
		this.height = height;
		worldSize = AMap.TILE_SIZE * Math.pow(2, zoom);
		centerX = AMap.worldX(target.longitude) * worldSize;
		centerY = AMap.worldY(target.latitude) * worldSize;
	}

	public Point toScreenLocation(LatLng point) {
		double x = AMap.worldX(point.longitude) * worldSize - centerX + width / 2.0;
		double y = AMap.worldY(point.latitude) * worldSize - centerY + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = (point.x - width / 2.0 + centerX) / worldSize;
		double y = (point.y - height / 2.0 + centerY) / worldSize;
		return new LatLng(AMap.latitudeOf(y), AMap.longitudeOf(x));
	}
}
