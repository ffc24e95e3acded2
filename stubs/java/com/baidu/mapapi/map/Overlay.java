/* Stand-in for the Baidu map SDK 2.x (not the real SDK): the type of what MapView.getOverlays() holds. */
package com.baidu.mapapi.map;

public class Overlay {
}
