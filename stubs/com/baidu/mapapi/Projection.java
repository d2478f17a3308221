// Stand-in for the map SDK's Projection: a linear mapping around the map centre,
// 256 * 2^zoom / 360 pixels per degree.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Degrees map linearly to pixels here, unlike the SDK's Mercator projection, where latitude
 * spacing grows away from the equator.
 */
public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	public Point toPixels(GeoPoint g, Point out) {
		double s = pixelsPerDegree();
		out.x = (int) Math.round(map.getWidth() / 2.0
				+ (g.getLongitudeE6() - map.center.getLongitudeE6()) / 1e6 * s);
		out.y = (int) Math.round(map.getHeight() / 2.0
				- (g.getLatitudeE6() - map.center.getLatitudeE6()) / 1e6 * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerDegree();
		return new GeoPoint(
				(int) Math.round(map.center.getLatitudeE6() - (y - map.getHeight() / 2.0) / s * 1e6),
				(int) Math.round(map.center.getLongitudeE6() + (x - map.getWidth() / 2.0) / s * 1e6));
	}
}
