/*
 * Shows one store's details passed in as intent extras: name, address, phone, notice, summary, an
 * optional clickable website, and a map centered on the store's coordinates. A click on the call
 * area opens the dialer, and first offers a choice when the phone extra holds several
 * space-separated numbers. onCreate fills the views and then calls initMapView, which configures
 * the controller, starts the location client and places the store marker. The lifecycle methods
 * then drive the map and the location client through to onDestroy.
 */
package com.weltemex.health.uil.fav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

import java.util.ArrayList;

public class CommercialDetailActivity extends BaseActivity {
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyLocationOverlay mMyLocationOverlay;

	private LocationClient mLocClient;
	/**
	 * Registered with the location client in initLocation; it is created with the field so it
	 * exists before onCreate runs.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commercial_detail);
		
		initSecTitlebar(R.string.detail);
		
		TextView storeName = (TextView) findViewById(R.id.id_store_name);
		TextView storeAddress = (TextView) findViewById(R.id.id_store_address);
		TextView storePhone = (TextView) findViewById(R.id.id_store_telphone);
		LinearLayout storeUrlLayout = (LinearLayout) findViewById(R.id.layout_store_url);
		TextView storeUrl = (TextView) findViewById(R.id.id_store_url);
		TextView storeNotice = (TextView) findViewById(R.id.id_store_notice);
		TextView summary = (TextView) findViewById(R.id.id_store_summary);

		LinearLayout mapButton = (LinearLayout) findViewById(R.id.layout_call_right);

		storeName.setText(getIntent().getStringExtra("name"));
		storeAddress.setText(getIntent().getStringExtra("address"));
		storePhone.setText(getIntent().getStringExtra("phone"));
		storeNotice.setText(getIntent().getStringExtra("notice"));
		// With no summary extra, Java string concatenation shows the literal text null after the
		// label.
		summary.setText("简介：" + getIntent().getStringExtra("summary"));
		
		String storeUrlStr = getIntent().getStringExtra("website");
		// A missing or empty website hides the whole row, so no blank link line is shown.
		if(storeUrlStr == null || storeUrlStr.equals("")) {
			storeUrlLayout.setVisibility(View.GONE);
		} else {
			storeUrlLayout.setVisibility(View.VISIBLE);
			SpannableString spStr = new SpannableString(storeUrlStr);
			ClickableSpan clickSpan = new NoLineClickSpan(storeUrlStr);//设置文本点击的响应事件
			spStr.setSpan(clickSpan, 0, storeUrlStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//整个网址都可点击
			// Clearing and then appending puts the spanned text in the view; the movement method
			// below is what routes touches to the span's onClick.
			storeUrl.setText("");
			storeUrl.append(spStr);
			storeUrl.setMovementMethod(LinkMovementMethod.getInstance());//设置事件可以响应
		}
		
		mapButton.setOnClickListener(new View.OnClickListener() {
			// This lives on the listener so the confirm button reads the latest radio choice. It
			// is set to 0 on each opening to match the preselected first item.
			int selectPhoneIndex = 0;
			
			@Override
			public void onClick(View v) {
				String phoneStr = getIntent().getStringExtra("phone");
				// Several numbers arrive as one space-separated string; a single number goes
				// straight to the dialer in the else branch.
				if(phoneStr.contains(" ")) {
					String[] allArr = phoneStr.split(" ");
					ArrayList<String> phoneList = new ArrayList<String>();
					for(int i=0; i<allArr.length; i++) {
						// Pieces of three characters or fewer are dropped, including the empty
						// strings that split yields between doubled spaces: "010 12345678
						// 87654321" keeps only the two eight-digit numbers.
						if(allArr[i].length() > 3) {
							phoneList.add(allArr[i]);
						}
					}
					final String[] phoneArr = new String[phoneList.size()];
					for(int j=0; j<phoneList.size(); j++) {
						phoneArr[j] = phoneList.get(j);
					}
					
					// If every piece was dropped, no dialog opens and the click does nothing.
					if(phoneArr != null && phoneArr.length > 0) {
						selectPhoneIndex = 0;
						AlertDialog.Builder builder = new AlertDialog.Builder(CommercialDetailActivity.this);  
						builder.setTitle("选择号码");
						builder.setSingleChoiceItems(phoneArr, 0, new DialogInterface.OnClickListener() {//设置默认选中的选项  
							public void onClick(DialogInterface dialog, int which) {  
								selectPhoneIndex = which;  
							}  
						});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {//添加确定按钮
								dialog.cancel();
								// ACTION_DIAL only fills in the dialer with the chosen number; the
								// user still places the call.
								Uri uri = Uri.parse("tel:" + phoneArr[selectPhoneIndex]);
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(uri);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int whichButton) {//添加取消
								dialog.cancel();
							}
						});
						builder.create().show();
					}
				} else {
					Uri uri = Uri.parse("tel:" + getIntent().getStringExtra("phone"));  
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});
		
		initMapView();
	}
	
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.id_detail_bmapsView);
		
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
        mMapController.enableClick(true);
        mMapController.setOverlookingGesturesEnabled(true);//设置地图是否允许俯视
        mMapController.setRotationGesturesEnabled(true);
        mMapController.setScrollGesturesEnabled(true);//设置地图是否允许移动
        mMapController.setZoomGesturesEnabled(true);//设置地图是否允许手势缩放
        mMapController.setCompassMargin(40, 40);//设置指南针离屏幕左上角的距离
        
        mMyLocationOverlay = new MyLocationOverlay(mMapView);
        mMyLocationOverlay.enableCompass();
        mMyLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
        mMapView.getOverlays().add(mMyLocationOverlay);
        
        //定位
        initLocation();
        //生成商家位置标记
        createPaopao(Double.parseDouble(getIntent().getStringExtra("latitude")) * 1e6,
				Double.parseDouble(getIntent().getStringExtra("longitude")) * 1e6);

		// This runs after initLocation, which had switched traffic on, so the map ends with the
		// traffic layer off.
		mMapView.setTraffic(false);
		mMapView.refresh();
	}
	
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms in bd09ll coordinates with GPS allowed; each fix is
		// delivered to myListener.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
    	mLocClient.start();
        
        // This adds another location overlay after the one initMapView added; the clear() in
        // createPaopao later removes both.
        mMyLocationOverlay = new MyLocationOverlay(mMapView);
        mMyLocationOverlay.enableCompass();
        mMyLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
        mMapView.getOverlays().add(mMyLocationOverlay);

		mMapView.setTraffic(true);
		mMapView.refresh();
	}
	
	private void createPaopao(double latitude, double longitude) {
		// The callers pass degrees already multiplied by 1e6, and the int cast truncates them to
		// the microdegree integers GeoPoint takes: a latitude extra of "30.25" becomes 30250000.
		GeoPoint point = new GeoPoint((int) latitude, (int) longitude);

		// A null default marker is passed, so the item gets its own marker drawable below.
		ItemizedOverlay<OverlayItem> itemOverlay = new PositionOverlay(null, mMapView);
		OverlayItem item = new OverlayItem(point, "", null);
		Drawable mark = getResources().getDrawable(R.drawable.icon_mark);
		// Bounds set to the intrinsic size give the drawable a non-empty area to draw in at its
		// natural dimensions.
		mark.setBounds(0, 0, mark.getIntrinsicWidth(),mark.getIntrinsicHeight());
		item.setMarker(mark);
		itemOverlay.addItem(item);
		
		// Clearing first leaves this store marker as the only overlay on the map.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(itemOverlay);
		
		mMapController.setCenter(point); 
	}

	@Override
	protected void onResume() {
		// The map view needs its own resume and pause calls alongside the activity's, and the
		// statistics service is told of the same start and end.
		mMapView.onResume();
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic location requests started in initLocation before the map is
		// destroyed.
		mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Both tap handlers only forward to the base class, so marker taps get the default handling.
	 */
	class PositionOverlay extends ItemizedOverlay<OverlayItem> {

		@SuppressWarnings("deprecation")
		public PositionOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			return super.onTap(index);
		}

	}
	
	private class NoLineClickSpan extends ClickableSpan {
		String urlString;

		public NoLineClickSpan(String text) {
			super();
			urlString = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the theme's link color but drops the underline that ClickableSpan draws by
			// default.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false); // 去掉下划线
		}

		@Override
		public void onClick(View widget) {
			// Opens the website with whichever app handles ACTION_VIEW for this URI.
			Uri uri = Uri.parse(urlString);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	/**
	 * 實現BDLocationListener的位置監聽程式
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Fixes from the client arrive here about every second, and nothing in the activity reads
		 * them.
		 */
		public void onReceiveLocation(BDLocation location) {
		}
	}

}
