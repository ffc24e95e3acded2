/* Stand-in for the Baidu map SDK 2.x (not the real SDK): keeps the user's position, mode and marker. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * No compass appears here, while Baidu's overlay draws one once it is enabled.
	 */
	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
