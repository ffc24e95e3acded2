/*
 * Pager adapter for ad banners that reuses MyPagerAdapter's page handling for the given views.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.View;

import com.weltemex.health.bean.ActivityInfo;

import java.util.List;

/**
 * 广告轮播的ViewPager适配器，每个广告一页，页数与圆点数相同（不循环）
 */
public class MyAdsPagerAdapter extends MyPagerAdapter {

	/**
	 * infos may be null (a product's picture pages). Nothing in the app opens an ad's detail, so
	 * a page does nothing on tap.
	 */
	public MyAdsPagerAdapter(Context context, List<View> views, List<ActivityInfo> infos) {
		// Pages come from views alone, so the page count is views.size().
		super(views);
	}
}
