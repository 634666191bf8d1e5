// Stands in for the Google Maps API v1 add-on (com.google.android.maps), a plain map renderer with no tiles:
// moves the centre and sets the zoom of its MapView (levels 1 to 21).
package com.google.android.maps;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Returns the zoom level set. */
	public int setZoom(int level) {
		map.zoom = Math.max(1, Math.min(21, level));
		map.invalidate();
		return map.zoom;
	}

	public void animateTo(GeoPoint point) {
		map.centre = point;
		map.invalidate();
	}
}
