// Stand-in for the map SDK's MapController: moves and zooms its MapView (no animation).
package com.baidu.mapapi;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public int setZoom(int zoom) {
		map.zoom = zoom;
		map.refresh();
		return zoom;
	}

	public void setCenter(GeoPoint p) {
		map.center = p;
		map.refresh();
	}

	public void animateTo(GeoPoint p) {
		setCenter(p);
	}
}
