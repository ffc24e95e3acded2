/* Stand-in for the Baidu map SDK 2.x (not the real SDK): keeps the last graphic it is given. */
package com.baidu.mapapi.map;

public class GraphicsOverlay extends Overlay {
	private Graphic graphic;

	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic graphic) {
		this.graphic = graphic;
	}
}
