/* Stand-in for the Baidu map SDK 2.x (not the real SDK): keeps the map's centre and zoom; a move or zoom ends at once and tells the map's listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mapView;
	private GeoPoint center;
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		finished();
	}

	public void setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
	}

	public void zoomIn() {
		setZoom(zoom + 1);
		finished();
	}

	public void zoomOut() {
		setZoom(zoom - 1);
		finished();
	}

	private void finished() {
		if (mapView.listener != null) {
			mapView.listener.onMapAnimationFinish();
		}
	}

	/**
	 * The click and gesture switches do nothing here, while Baidu's controller turns these map
	 * gestures on and off.
	 */
	public void enableClick(boolean on) {
	}

	public void setOverlookingGesturesEnabled(boolean on) {
	}

	public void setRotationGesturesEnabled(boolean on) {
	}

	public void setScrollGesturesEnabled(boolean on) {
	}

	public void setZoomGesturesEnabled(boolean on) {
	}

	public void setCompassMargin(int x, int y) {
	}
}
