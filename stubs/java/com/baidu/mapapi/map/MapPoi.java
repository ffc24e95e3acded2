/* Stand-in for the Baidu map SDK 2.x (not the real SDK): a tapped map label; the app reads nothing from it. */
package com.baidu.mapapi.map;

public class MapPoi {
}
