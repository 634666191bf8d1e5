// Stands in for the Google Maps API v1 add-on (com.google.android.maps), a plain map renderer with no tiles:
// an overlay of items, each drawn with the default marker at its point. populate() takes the items from
// size() and createItem(). A tap hits the topmost item whose marker (its bounds around the point, in
// pixels) holds the tapped pixel, and goes to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that the middle of its bottom edge is on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p);
		Rect b = defaultMarker.getBounds();
		for (int i = items.size() - 1; i >= 0; i--) {
			Point pt = mapView.toPixels(items.get(i).getPoint());
			int x = tap.x - pt.x;
			int y = tap.y - pt.y;
			if (x >= b.left && x <= b.right && y >= b.top && y <= b.bottom)
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		for (Item item : items) {
			Point pt = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(pt.x, pt.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
