// Stands in for the Google Maps API v1 add-on (com.google.android.maps), a plain map renderer with no tiles:
// one point of an ItemizedOverlay with its text.
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}
}
