/*
 * Shows one store's details from intent extras and marks its position on a Baidu map. onCreate
 * runs initView, then initData, then initMapView: initView binds the widgets and sizes the map,
 * initData fills the text fields from the extras, and initMapView needs the latitude and longitude
 * strings initData stored in order to place the marker. The map sits inside a ScrollView, so its
 * touch listener keeps the scroll view from stealing drag gestures. Clicks on the phone icon open
 * the dialer, and clicks on the activity row open GoodsDetailActivity when the store has an
 * activity id.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.uil.fav.GoodsDetailActivity;

public class BusinessDetailActivity extends BaseActivity{

	/**地图*/
	private MapView mMapView = null;
	private MapController mMapController = null;
	private LocationClient mLocClient;
	private MyLocationOverlay mMyLocationOverlay;
	
	private int viewPagerWidth;
	private int viewPagerHeight;
	
	private String name;
	private String address;
	private String phone;
	private String summary;
	private String longitude;
	private String latitude;
	private String imageS;
	private String activityId;
	private String activityDesc;
	
	private ScrollView scroll;
	private TextView businessName;
	private TextView businessAddress;
	private TextView businessPhone;
	private ImageView phoneIcon;
	
	private RelativeLayout activitysLayout;
	private TextView activitysInstruction;
	
	private TextView companyInstruction;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_detail_layout);
		
		initView();
		initData();
		initMapView();
	}
	
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		viewPagerWidth = dm.widthPixels;
		// Map height is 9/16 of the screen width, e.g. 1080 pixels wide gives 607 pixels tall; the
		// layout params built below apply it to the map.
		viewPagerHeight = (int) (viewPagerWidth*0.5625);
		
		scroll = (ScrollView)findViewById(R.id.scroll);
		
		businessName = (TextView)findViewById(R.id.business_name);
		businessAddress = (TextView)findViewById(R.id.business_address);
		businessPhone = (TextView)findViewById(R.id.business_phone);
		phoneIcon = (ImageView)findViewById(R.id.call_icon);
		// Both listeners are this activity, so taps reach onClick below, which forwards to
		// BaseActivity before handling its own ids.
		phoneIcon.setOnClickListener(this);
		
		activitysLayout = (RelativeLayout)findViewById(R.id.activitys);
		activitysLayout.setOnClickListener(this);
		activitysInstruction = (TextView)findViewById(R.id.activitys_instruction);
		
		companyInstruction = (TextView)findViewById(R.id.company_instruction);
		
		mMapView = (MapView)findViewById(R.id.id_detail_bmapsView);
		
		LinearLayout.LayoutParams ff=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewPagerHeight);
		mMapView.setLayoutParams(ff);
		
		initSecTitlebar(R.string.store_detail_title);
		
		mMapView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸地图时禁止外层ScrollView拦截事件，抬起后恢复
                if (event.getAction()  == MotionEvent.ACTION_UP) {
                    
                    scroll.requestDisallowInterceptTouchEvent(false);
                }else {
                    scroll.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the MapView still gets it for
                // panning and zooming.
                return false;
            }
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle call to the MapView, paired with destroy in onDestroy.
		mMapView.onResume();
	}
	
	
	private void initData(){
		name = getIntent().getStringExtra("name");
		address = getIntent().getStringExtra("address");
		phone = getIntent().getStringExtra("phone");
		summary = getIntent().getStringExtra("summary");
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		imageS = getIntent().getStringExtra("imageS");
		activityId = getIntent().getStringExtra("activityId");
		activityDesc = getIntent().getStringExtra("activityDesc");
		
		businessName.setText(name);
		businessAddress.setText(address);
		businessPhone.setText(phone);
		
		// Null and empty activityId both mean no promotion; onClick uses the same test to decide
		// whether the activity row does anything.
		if(activityId == null || activityId.equals("")){
			activitysInstruction.setText("该商户近期没有优惠活动");
		}else{
			activitysInstruction.setText(activityDesc);
		}
		
		// LinkMovementMethod makes links in the HTML summary tappable; fromHtml turns the markup
		// into styled text.
		companyInstruction.setMovementMethod(LinkMovementMethod.getInstance());
		companyInstruction.setText(Html.fromHtml(summary));
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) { 
           float x = event.getX(); 
        return super.onTouchEvent(event); 
   }
	
	/**
	 * 初始化百度地图
	 */
    private void initMapView() {
    	//获取地图控制器
		mMapView.setBuiltInZoomControls(false);    		
		mMapController = mMapView.getController();
		// Level 14 is only the starting scale; the zoom gesture enabled below lets the user change
		// it.
		mMapController.setZoom(14.0f);
		
		mMapController.enableClick(true); 
		// 设置是否允许 俯视手势  
		mMapController.setOverlookingGesturesEnabled(true);  
		// 设置是否允许 旋转手势  
		mMapController.setRotationGesturesEnabled(true);   
		// 设置是否允许 平移手势  
		mMapController.setScrollGesturesEnabled(true);  
		// 设置是否允许 缩放变化  
		mMapController.setZoomGesturesEnabled(true); 
		// 设置指南针位置  
		mMapController.setCompassMargin(40, 40);
		
		mMyLocationOverlay = new MyLocationOverlay(mMapView);
		mMyLocationOverlay.enableCompass();
		mMyLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		mMapView.getOverlays().add(mMyLocationOverlay);
    	
		//动态更新点的位置
		createPaopao(Double.parseDouble(latitude)*1E6,Double.parseDouble(longitude)*1E6);
		mMapView.setTraffic(false); 		
		// Redraws the map so the overlay and traffic settings above take effect.
		mMapView.refresh();
    }
   
    /**
     * 标记点
     * @param lat
     * @param lon
     */
    private void createPaopao(double lat , double lon){
    	//用给定的经纬度构造GeoPoint，单位是微度  
		GeoPoint point = new GeoPoint((int)lat,(int)lon);  
		// lat and lon arrive already scaled by 1E6 in initMapView, e.g. a latitude string "31.5"
		// becomes 31500000 before the int cast into the GeoPoint. The overlay is built with no
		// default marker; the item below carries its own.
		ItemizedOverlay<OverlayItem> itemOverlay = new PositionOverlay(null, mMapView);	
		OverlayItem item = new OverlayItem(point, "", null);
		Drawable mark = getResources().getDrawable(R.drawable.icon_mark);
		// A Drawable draws nothing until it has bounds, so they are set to its natural size.
		mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
		item.setMarker(mark);
		
		itemOverlay.addItem(item);
		//清楚图层
		mMapView.getOverlays().clear();
		
		mMapView.getOverlays().add(itemOverlay);
		
		// Centering on the marker point puts the store in view at the zoom set in initMapView.
		mMapController.setCenter(point);
    }
    
	/**
	 * Overlay holding the store marker; both onTap overrides only delegate to ItemizedOverlay.
	 */
	class PositionOverlay extends ItemizedOverlay<OverlayItem>{

		
		public PositionOverlay(Drawable mark, MapView mapview){
			super(mark , mapview);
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
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.call_icon:
			// The number comes from the on-screen text set in initData; ACTION_DIAL only opens the
			// dialer with it filled in and does not place the call.
			Uri uri = Uri.parse("tel:" + businessPhone.getText());  
	          Intent intent = new Intent();  
	          intent.setAction(Intent.ACTION_DIAL);  
	          intent.setData(uri);  
	          startActivity(intent);  
			break;
		case R.id.activitys:
			if(activityId != null && !activityId.equals("")){
				Intent act = new Intent(this,GoodsDetailActivity.class);
				act.putExtra("id", activityId);
				startActivity(act);
			}
			break;
		}
	}

	
    @Override
	protected void onDestroy() {
		// The MapView is torn down here, matching the onResume forwarding above.
		mMapView.destroy();
		super.onDestroy();
	}
}
