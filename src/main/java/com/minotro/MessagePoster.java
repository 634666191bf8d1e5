/*
 * Runnable that invalidates the given MapView so it redraws.
 */
package com.minotro;

import com.google.android.maps.MapView;

class MessagePoster implements Runnable {
	
	private MapView map;

	public MessagePoster(MapView map) {
		this.map = map;
	}

	@Override
	public void run() {
		this.map.invalidate();
	}

}
