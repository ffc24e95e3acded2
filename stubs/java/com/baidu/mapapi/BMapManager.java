/* Stand-in for the Baidu map SDK 2.x (not the real SDK): the map manager, a plain holder with nothing to start. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}
}
