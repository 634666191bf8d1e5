// Stands in for the Google Maps API v1 add-on (com.google.android.maps), a plain map renderer with no tiles:
// a layer drawn over the map that may take taps. This base draws nothing and takes no tap.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
