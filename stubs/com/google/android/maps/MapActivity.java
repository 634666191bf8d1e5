// Stands in for the Google Maps API v1 add-on (com.google.android.maps), a plain map renderer with no tiles:
// the activity that shows a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
