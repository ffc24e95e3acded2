/*
 * Static helpers for a Baidu map screen of stores. Markers are built from coordinate strings and
 * held in an ItemizedOverlay, and each OverlayItem's title records whether it is selected: "true"
 * while highlighted, "false" once cleared. findClickStore and markClickPop both switch the chosen
 * marker to the selected icon and restore any other marker that was selected. markClickPop also
 * opens the bottom popup, and tapping that popup launches the detail screen with the store's
 * fields. Points are compared as integer microdegrees, so a store's map point and its data entry
 * match only when both strings truncate to the same values; GetShortDistance is separate from the
 * map and returns meters.
 */
package com.weltemex.health.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.R;
import com.weltemex.health.uil.fav.CommercialDetailActivity;
import com.weltemex.health.view.MyLocationMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapUtil {
	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI = 6.28318530712; // 2*PI
	static double DEF_PI180 = 0.01745329252; // PI/180.0
	static double DEF_R = 6370693.5; // radius of earth
	
	/**
	 * Adds one marker per posMap entry. The key is "latitude,longitude" and the value the longitude,
	 * as decimal strings, so a point can appear only once. HashMap order is unspecified, so
	 * which point gets centered as "first" is not fixed.
	 */
	public static void createOverlayPaopao(Context context , MyLocationMapView mapView ,ItemizedOverlay<OverlayItem> itemOverlay , MapController mapController , HashMap<String , String> posMap , boolean isSetFirstPosCenter){
		boolean isFirstPos = true;
		for(Map.Entry<String, String> entry : posMap.entrySet()){
			double latitude = Double.parseDouble(entry.getKey().split(",")[0]);
			double longitude = Double.parseDouble(entry.getValue());
			// Coordinates become microdegrees truncated toward zero; for example, latitude
			// 39.9151234 gives 39915123. findClickStore and markClickPop use the same conversion,
			// which is what lets them find these points again.
			GeoPoint poi = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			OverlayItem item = new OverlayItem(poi , "" , null);
			Drawable marker = context.getResources().getDrawable(R.drawable.icon_mark);
			// A new Drawable has empty bounds, so without this step the marker would have no size
			// to draw at.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			item.setMarker(marker);
			itemOverlay.addItem(item);
			// Only the first entry the loop reaches is centered, and only when isSetFirstPosCenter
			// is true.
			if(isFirstPos && isSetFirstPosCenter){
				isFirstPos = false;
				mapController.setCenter(poi);
			}
		}
		if (itemOverlay != null && mapView != null && context != null && mapView.getOverlays() != null) {
			// Removing before adding keeps the overlay in the list only once, even when this is
			// called again with the same overlay, and moves it to the end of the list.
			mapView.getOverlays().remove(itemOverlay);
			mapView.getOverlays().add(itemOverlay);
		}
	}
	
	/**
	 * 地图专用的popwindow
	 * @param context
	 * @param viewPager
	 * @param dataMap
	 * @param notice
	 */
	public static void popWindow(final Context context , View viewPager , final HashMap<String , String> dataMap , final String notice){
		Log.i("MapUtil" , "popWindow-->dataMap="+dataMap);
		// The height comes from a dimension resource converted to pixels, while the width fills
		// the parent.
		int height = (int) context.getResources().getDimension(R.dimen.map_popwin_height);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent because the PopupWindow becomes its container.
		View baseView =  layoutInflater.inflate(R.layout.my_pop_view, null);
		TextView name = (TextView) baseView.findViewById(R.id.id_drugstore_name);
		TextView address = (TextView) baseView.findViewById(R.id.id_drugstore_address);
		RelativeLayout popWin = (RelativeLayout) baseView.findViewById(R.id.id_my_pop_win);
		// A missing "name" or "address" key gives null, which the TextView shows as empty text.
		name.setText(dataMap.get("name"));
		address.setText(dataMap.get("address"));
		popWin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap passes the same dataMap and notice on, so the detail screen receives the
				// fields shown here plus phone, summary and coordinates.
				startCommercialDetailActivity(context , dataMap , notice);
			}
		});
		
		final PopupWindow popWindow = new PopupWindow(baseView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		// The colour 0x000000 has zero alpha, so the background is fully transparent. Having a
		// background drawable, together with outside-touchable and focusable, lets a touch outside
		// the popup or the back key close it.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popWindow.setBackgroundDrawable(cd);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.update();
		popWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
	}
	
	// 判断点击的是否是商家的定位点
	public static void findClickStore(Context context , ItemizedOverlay<OverlayItem> itemOverlay, MapController mapController , String latitude, String longitude){
		// This uses the same truncating microdegree conversion as createOverlayPaopao. A string
		// that does not parse throws NumberFormatException.
		int iLat = (int) (Double.parseDouble(latitude) * 1E6);
		int iLong = (int) (Double.parseDouble(longitude) * 1E6);
		for(int i=0;i<itemOverlay.size();i++){
			OverlayItem item = itemOverlay.getItem(i);
			GeoPoint poi = item.getPoint();
			// Every item with exactly these coordinates is selected and centered, so with
			// duplicates the map ends centered on the last one. Items that were never selected are
			// left untouched.
			if(iLat == poi.getLatitudeE6() && iLong == poi.getLongitudeE6()){
				Drawable marker = context.getResources().getDrawable(R.drawable.icon_mark_selected);
	    		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
	    		item.setMarker(marker);
	    		// The title serves as the selection flag that both click handlers read.
	    		item.setTitle("true");
				itemOverlay.updateItem(item);
				mapController.setCenter(poi);
			}else if(item.getTitle() != null && item.getTitle().equals("true")){
				Drawable marker = context.getResources().getDrawable(R.drawable.icon_mark);
	    		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
	    		item.setMarker(marker);
	    		item.setTitle("false");
				itemOverlay.updateItem(item);
			}
		}
	}
	
	// 点击每一个商家，弹出它的那一项信息
	public static void markClickPop(Context context , final int position , View view, ItemizedOverlay<OverlayItem> itemOverlay, MapController mapController , ArrayList<HashMap<String , String>> dataList , final String notice){
		// position is an index into the overlay. If it falls outside 0..size-1, no item matches,
		// every selected marker is cleared and no popup opens.
		for(int i=0;i<itemOverlay.size();i++){
			OverlayItem item = itemOverlay.getItem(i);
			GeoPoint poi = item.getPoint();
			if(position == i){
				mapController.animateTo(poi);
				//第一次点击的情况
				if(item.getTitle() == null || !item.getTitle().equals("true")){
					Drawable marker = context.getResources().getDrawable(R.drawable.icon_mark_selected);
		    		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		    		item.setMarker(marker);
		    		item.setTitle("true");
					itemOverlay.updateItem(item);
				}
				// The popup's data is found by coordinates, not by index, so dataList need not
				// follow the overlay's order. A popup opens for each entry that matches, and an
				// entry lacking "latitude" or "longitude" makes parseDouble throw.
				for(int j=0; j<dataList.size(); j++){
					final HashMap<String , String> dataMap = dataList.get(j);
					String longitude = dataList.get(j).get("longitude");
					String latitude = dataList.get(j).get("latitude");
					int iLat = (int) (Double.parseDouble(latitude) * 1E6);
					int iLong = (int) (Double.parseDouble(longitude) * 1E6);
					if(iLat == poi.getLatitudeE6() && iLong == poi.getLongitudeE6()){
						popWindow(context , view , dataMap , notice);
					}
				}
			}else{
				if(item.getTitle() != null && item.getTitle().equals("true")){
					Drawable marker = context.getResources().getDrawable(R.drawable.icon_mark);
		    		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		    		item.setMarker(marker);
		    		item.setTitle("false");
					itemOverlay.updateItem(item);
				}
			}
		}
	}
	
	/**
	 * Keys absent from dataMap become null extras; notice comes from the caller rather than from
	 * the map.
	 */
	public static void startCommercialDetailActivity(Context context , HashMap<String, String> dataMap , String notice){
		Intent intent = new Intent(context ,CommercialDetailActivity.class);
		intent.putExtra("name", dataMap.get("name"));
		intent.putExtra("address", dataMap.get("address"));
		intent.putExtra("phone", dataMap.get("phone"));
		intent.putExtra("notice", notice);
		intent.putExtra("summary", dataMap.get("summary"));
		intent.putExtra("longitude", dataMap.get("longitude"));
		intent.putExtra("latitude", dataMap.get("latitude"));
		context.startActivity(intent);
	}
	
    /**
     * 获取两个经纬度坐标之间的地图短距离(单位:米)
     * 
     * @param lon1
     *            点1的经度
     * @param lat1
     *            点1的纬度
     * @param lon2
     *            点2的经度
     * @param lat2
     *            点2的纬度
     * @return 返回上述两点之间的短距离
     */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2)
	{
		double ew1, ns1, ew2, ns2;
	    double dx, dy, dew;
	    double distance;
	    // 角度转换为弧度
	    ew1 = lon1 * DEF_PI180;
	    ns1 = lat1 * DEF_PI180;
	    ew2 = lon2 * DEF_PI180;
	    // Worked case for the wrap below: lon1 179 and lon2 -179 give a dew of 358 degrees, which
	    // becomes 2 degrees, so the shorter way round is measured. The sign does not matter
	    // because dx is squared.
	    ns2 = lat2 * DEF_PI180;
	    // 经度差
	    dew = ew1 - ew2;
	    // 若跨东经和西经180 度，进行调整
	    if (dew > DEF_PI)
	        dew = DEF_2PI - dew;
	    else if (dew < -DEF_PI)
	        dew = DEF_2PI + dew;
	    // This is a flat approximation scaled by the first point's latitude. On the equator, one
	    // degree of longitude gives a dew of 0.01745329252 and a dx of about 111190 m.
	    dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
	    dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
	    // 勾股定理求斜边长
	    distance = Math.sqrt(dx * dx + dy * dy);
	    // The result is in meters because DEF_R is.
	    return distance;
	}
}
