/*
 * A MapView from the Baidu map library with no behaviour of its own. Both constructors pass
 * straight through, and the two-argument one lets layouts inflate it.
 */
package com.weltemex.health.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * 商户位置地图
 */
public class MyLocationMapView extends MapView {

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
