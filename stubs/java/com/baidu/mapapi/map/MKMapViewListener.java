/* Stand-in for the Baidu map SDK 2.x (not the real SDK): map events; the stand-in sends onMapAnimationFinish after a move or zoom. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
