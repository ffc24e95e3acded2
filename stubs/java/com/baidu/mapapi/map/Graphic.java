/* Stand-in for the Baidu map SDK 2.x (not the real SDK): a shape with its style. */
package com.baidu.mapapi.map;

public class Graphic {
	private Geometry geometry;
	private Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
