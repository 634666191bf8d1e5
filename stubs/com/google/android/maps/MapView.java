// Stands in for the Google Maps API v1 add-on (com.google.android.maps), a plain map renderer with no tiles:
// the map view. It keeps its centre, zoom and overlays and paints a plain background (darker for satellite)
// with the overlays over it. Projection: a point is (longitude - centre longitude) * s pixels right of the
// view's middle and (latitude - centre latitude) * s pixels above it, s = 256 * 2^zoom / 360 pixels per
// degree. A tap (touch up) becomes the GeoPoint under it and goes to the overlays, topmost first, until
// one takes it. The built-in zoom controls, once displayed, zoom in and out by one level.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	GeoPoint centre = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			zoomControls.setVisibility(GONE);
			addView(zoomControls);
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	/** Shows the built-in zoom controls, focused when takeFocus. */
	public void displayZoomControls(boolean takeFocus) {
		if (zoomControls == null)
			return;
		zoomControls.setVisibility(VISIBLE);
		if (takeFocus)
			zoomControls.requestFocus();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	private double pixelsPerDegree() {
		return 256.0 * (1 << zoom) / 360.0;
	}

	Point toPixels(GeoPoint p) {
		double s = pixelsPerDegree() / 1e6;
		return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - centre.getLongitudeE6()) * s),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - centre.getLatitudeE6()) * s));
	}

	GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerDegree() / 1e6;
		return new GeoPoint(centre.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / s),
				centre.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / s));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(48, 56, 48) : Color.rgb(242, 239, 233));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (zoomControls == null)
			return;
		int w = zoomControls.getMeasuredWidth();
		int h = zoomControls.getMeasuredHeight();
		zoomControls.layout((r - l - w) / 2, b - t - h, (r - l + w) / 2, b - t);
	}
}
