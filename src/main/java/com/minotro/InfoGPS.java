/*
 * Holds a list of map markers and draws them as a Google Maps overlay, with each marker centred on
 * its point by the bottom of its image. Adding or removing an element rebuilds the overlay, and
 * tapping a marker shows its extra text in a long toast.
 */
package com.minotro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class InfoGPS extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items=new ArrayList<OverlayItem>();
	Context context;
	Handler handler;
	
	public InfoGPS(Drawable defaultmarker, Context context, Handler handler) {
		super(boundCenterBottom(defaultmarker));
		this.context = context;
		this.handler = handler;
		// populate() has to run after every change to items, because the overlay reads its markers
		// back through size() and createItem(). Without it, added or removed elements would not
		// show.
		populate();
	}

	public void AjouterElement(GeoPoint location, String Titre, String InformationSupplementaire){
		items.add(new OverlayItem(location, Titre, InformationSupplementaire));
		populate();
    }
	
	public void SupprimerElement(int index){
		items.remove(index);
		populate();
	}
	GeoPoint GetGeoPoint(int index) {
		OverlayItem item = items.get(index);
		return item.getPoint();
	}
	@Override
	protected OverlayItem createItem(int i) {
		return(items.get(i));
	}
	
	@Override
	public int size() {
		return(items.size());
	}

	@Override
	protected boolean onTap(int i) {
		OverlayItem item = items.get(i);
		Toast.makeText(context, item.getSnippet(), Toast.LENGTH_LONG).show();
		return(true);
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapview) {
		// The superclass finds the marker under the tap and calls onTap(int). Returning true
		// claims every tap on the map, whether or not it hit a marker.
		super.onTap(p, mapview);
	    return (true);
	}
}
