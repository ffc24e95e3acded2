/*
 * Shows stores as map markers on one page and as a scrolling list on another, with a radio group
 * switching between the two pages. onCreate builds both pages and starts location updates. If no
 * city id is stored yet, it also asks the city list service (flag 8) so that dataCallBack can
 * match the saved city name to an id. The first location fix after the city id is known either
 * requests nearby stores or opens the area dialog, whose result drives onActivityResult. Each
 * store reply lands in dataCallBack, which appends rows and markers, and sendRequestIndex tells
 * loadMore which query to page.
 */
package com.weltemex.health.uil.fav;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.CommercialAdapter;
import com.weltemex.health.adapter.MyPagerAdapter;
import com.weltemex.health.bean.CityInfo;
import com.weltemex.health.common.MapBtnListener;
import com.weltemex.health.common.MapUtil;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.service.CityListService;
import com.weltemex.health.ctl.net.service.GetStoreService;
import com.weltemex.health.uil.user.LoginActivity;
import com.weltemex.health.view.CustomViewPager;
import com.weltemex.health.view.MyLocationMapView;
import com.weltemex.health.view.SelectAreaDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyMedicineActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	private static final String TAG = "BuyMedicineActivity";
	private CustomViewPager mViewPager;
	private ListView commercialList;
	private CommercialAdapter storeAdapter;
	private RadioGroup group;
	
	/**存放布局的list*/
	private List<View> listViews;
	
	/**门店坐标集合*/
	private HashMap<String, String> storePosMap = new HashMap<String, String>();
	
	/**存放门店信息的list*/
	private ArrayList<HashMap<String, String>> storeDataList = new ArrayList<HashMap<String, String>>();
	
	private LinearLayout noDataLayout;

	// ------------------------自定义底图-----------------------//
	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	private ImageButton zoomoutBtn;
	private ImageButton zoominBtn;
	
	// 百度覆盖物----存放所有销售门店的坐标
	private ItemizedOverlay<OverlayItem> mItemOverlay;
	private LocationClient mLocClient;
	private MyLocationOverlay myLocationOverlay = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Current coordinates in degrees. The follow button and every store request read them, and
	 * they are set from the first fix or from the stored preferences.
	 */
	private LocationData locData = null;
	private String locationCity;	//百度定位获取的城市

	private boolean isFirstEntry = true; // 判断是否是刚进入地图界面

	private Button customLocationBtn;
	private CheckBox isRotationCBox;

	/**
	 * Holds the reqFlag of the last query started from scratch, so that loadMore asks for the next
	 * page of that same query.
	 */
	private int sendRequestIndex = 1;	//请求网络的标记，1、发请求获取附近数据；2、查询后的药店数据请求；3、区域数据；
	/**
	 * Action string of the last dialog result. It is sent as the keyword or district argument for
	 * flags 2 and 3 and for their later pages.
	 */
	private String dialogResultAction = "";	//dialog事件返回的结果，查询网络传递使用
	private String mCurrentCity = null;	//当前定位城市
	/**
	 * -1 means no city id is known yet. While it stays -1, onReceiveLocation does nothing.
	 */
	private int mCurrentCityId = -1;	//当前定位城市的id
	/**
	 * Lets only the first non-null fix with a known city id trigger a request or the dialog. Later
	 * fixes leave locData unchanged.
	 */
	private boolean firstOpen = true;	//第一次进入地图页面

	/**
	 * Handles the same follow and traffic ids as onClick. The traffic layer follows the checkbox's
	 * checked state.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.track_is_follow_btn) {
				// GeoPoint takes microdegrees. For example, latitude 32.05 becomes 32050000.
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
			} else if (v.getId() == R.id.track_road_condition) {
				if (isRotationCBox.isChecked()) {
					mMapView.setTraffic(true);
				} else {
					mMapView.setTraffic(false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buymedicine_layout);
		initSecTitlebar("买药", true);
		// Inflates both pages, creates the map and starts the location client, so mMapView exists
		// before onResume forwards to it.
		initViewPager();
		mCurrentCityId = PreferenceUtils.getInt(this, "currentCityId");
		// When no id is stored, the saved city name is looked up in the city list. The reply with
		// reqFlag 8 saves the matching id.
		if (mCurrentCityId == -1) {
			mCurrentCity = PreferenceUtils.getString(this, "currentCity");
			// An empty saved name skips the lookup, which leaves the id at -1 so that no location
			// fix triggers a request.
			if (!mCurrentCity.equals("")) {
				sendRequest(new CityListService(), 8, "320000");
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The client is stopped before the map is destroyed, so further fixes do not reach a
		// destroyed map.
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The map view needs the activity's resume and pause forwarded to it.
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
	
	/**
	 * 初始化地图
	 * @param baseView
	 */
	private void initMapView(View baseView){
		mMapView = (MyLocationMapView)baseView.findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false);	//屏蔽百度地图自带的放大缩小控件
		zoominBtn = (ImageButton) baseView.findViewById(R.id.zoomin);
		zoomoutBtn = (ImageButton) baseView.findViewById(R.id.zoomout);
		zoominBtn.setOnClickListener(this);
		zoomoutBtn.setOnClickListener(this);
		
		// Markers are added to this overlay later, by MapUtil.createOverlayPaopao. Taps on them go
		// to PositionOverlay.onTap.
		mItemOverlay = new PositionOverlay(null, mMapView);
		
		// 首次加载地图将定位点放在上次搜索的地点
		GeoPoint p = new GeoPoint((int) (Double.parseDouble(PreferenceUtils.getString(this, "latitude")) * 1E6),
				(int) (Double.parseDouble(PreferenceUtils.getString(this, "longitude")) * 1E6));
		// The center set below is parsed just above from the stored latitude and longitude
		// strings. Double.parseDouble throws if either string is null or not numeric.
		mMapController = mMapView.getController();
		mMapController.setCenter(p);
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapController.setOverlookingGesturesEnabled(true);
		mMapController.setRotationGesturesEnabled(true);
		mMapController.setScrollGesturesEnabled(true);
		mMapController.setZoomGesturesEnabled(true);
		mMapController.setCompassMargin(40, 40);

		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 1000 ms, though the listener acts only on the first one that
		// qualifies.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// Started only after the listener and options are in place, so the first fix is handled
		// with these settings.
		mLocClient.start();
		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		// Traffic starts switched on, and the checkbox toggles it from then on.
		mMapView.setTraffic(true);
		// 修改定位数据后刷新图层生效
		mMapView.refresh();

		// Both controls route to this activity's onClick.
		customLocationBtn = (Button) baseView.findViewById(R.id.track_is_follow_btn);
		customLocationBtn.setOnClickListener(this);
		isRotationCBox = (CheckBox) baseView.findViewById(R.id.track_road_condition);
		isRotationCBox.setOnClickListener(this);

		// 初始化地图事件监听，主要是监听移动或缩放事件
		initMapListener();
	}

	/**
	 * 初始化地图监听器, 监听地图移动或缩放
	 */
	private void initMapListener() {
		// Only move-end and animation-end events are handled. Both recompute the zoom buttons
		// after a pan, pinch or button zoom.
		MKMapViewListener mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
				setZoomBtnBgAndScale();
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoi) {

			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {

			}

			@Override
			public void onMapAnimationFinish() {
				setZoomBtnBgAndScale();
			}

			@Override
			public void onMapLoadFinish() {

			}
		};
		mMapView.regMapViewListener(MyApplication.mBMapManager, mMapListener);
	}

	/**
	 * 根据当前的缩放动态设置地图上下左右缩放按钮背景，以及放大缩小的缩放比率
	 */
	private void setZoomBtnBgAndScale() {
		// Exact float checks at the limits 19 and 3. Only the button at its limit is disabled. The
		// other button keeps its state, which the else branch sets to enabled at every level in
		// between.
		if (19f == mMapView.getZoomLevel()) { // 19为地图最大缩放比率
			zoominBtn.setEnabled(false);
			zoominBtn.setBackgroundResource(R.drawable.zoomin_disable);
		} else if (3f == mMapView.getZoomLevel()) { // 3为地图最小缩放比率
			zoomoutBtn.setEnabled(false);
			zoomoutBtn.setBackgroundResource(R.drawable.zoomout_disable);
		} else {
			zoominBtn.setEnabled(true);
			zoominBtn.setBackgroundResource(R.drawable.zoomin);
			zoomoutBtn.setEnabled(true);
			zoomoutBtn.setBackgroundResource(R.drawable.zoomout);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 启用/禁用实时路况
		case R.id.track_road_condition:
			if (isRotationCBox.isChecked()) {
				mMapView.setTraffic(true);
			} else {
				mMapView.setTraffic(false);
			}
			break;
		// 以中心点显示自定义显示位置
		case R.id.track_is_follow_btn:
			// Centers on locData, which holds the first fix or the stored coordinates.
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
			break;
		// 地图放大
		case R.id.zoomin:
			mMapController.zoomIn();
			break;
		// 地图缩小
		case R.id.zoomout:
			mMapController.zoomOut();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){
		group = (RadioGroup)findViewById(R.id.drugstoretab_radiogroup);
		group.setOnCheckedChangeListener(this);
		mViewPager = (CustomViewPager)findViewById(R.id.drugstoretab_pager);
		listViews = new ArrayList<View>();
		
		//存放布局
		View mapView = LayoutInflater.from(this).inflate(R.layout.commercial_position, null);
		View listView = LayoutInflater.from(this).inflate(R.layout.commercial, null);
		
		// Both pages are wired before the adapter gets them. The map is page 0 and the list is
		// page 1, matching onCheckedChanged and mapBtnListener.
		initMapView(mapView);
		initListView(listView);
		listViews.add(mapView);
		listViews.add(listView);
		
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		// Swiping is off, so only the radio group changes pages.
		mViewPager.setScrollable(false);	//viewpager不可以滑动
	}
	/**
	 * Called from a list row's map button. It finds the store's marker, then checks radio child 0,
	 * which shows the map page through onCheckedChanged.
	 */
	MapBtnListener mapBtnListener = new MapBtnListener() {

		@Override
		public void onclick(String latitude, String longitude) {
			MapUtil.findClickStore(BuyMedicineActivity.this, mItemOverlay, mMapController, latitude, longitude);
			RadioButton currentRadio = (RadioButton)(group.getChildAt(0));
			currentRadio.setChecked(true);
		}
	};

	/**
	 * 初始化列表视图
	 * @param baseView
	 */
	private void initListView(View baseView){
		// Shown only when a reply's status is "recommend".
		noDataLayout = (LinearLayout)baseView.findViewById(R.id.layout_no_data_notify);
		commercialList = (ListView)baseView.findViewById(R.id.id_commercial_listview);
		
		storeAdapter = new CommercialAdapter(this, storeDataList, mapBtnListener);
		
		//初始化底部加载更多视图
		initFootView(commercialList, R.drawable.no_data_logo);
		
		//listview的底部加载更多
		commercialList.addFooterView(footerView);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		commercialList.setAdapter(storeAdapter);
		commercialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits at position storeDataList.size(), so that tap and any later
				// position open no store.
				if (position < storeDataList.size())	// 底部加载更多视图不是门店
					MapUtil.startCommercialDetailActivity(BuyMedicineActivity.this, storeDataList.get(position), "健康医卡通用户可至此门店消费");
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		//地图标签
		case R.id.drugstoretab_map:
			mViewPager.setCurrentItem(0);
			break;
		//列表视图
		case R.id.drugstoretab_list:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void dataCallBack(Map<String, Object> map) {
		// Every reply must carry a non-null "status". "user_invalid" opens login and finishes
		// every activity the AppManager tracks.
		if (map.get("status").equals("user_invalid")) {
			Log.e("dataCallBack", "account have failure");
			Toast.makeText(this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			finish();
		} else {
			// A "recommend" reply shows the no-data notice but still lists the stores it returned.
			if("recommend".equals(map.get("status"))){	//返回推荐门店时显示无数据提示
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			@SuppressWarnings("rawtypes")
			List stores = (List)map.get("stores");
			// reqFlag echoes the flag given to sendRequest: 1 for nearby, 2 for keyword, 3 for
			// district and 8 for the city list. Flag 1 passes false to createOverlayPaopao, while
			// flags 2 and 3 pass true.
			if(1 == (Integer)map.get("reqFlag")){	//附近数据
				String msg = String.valueOf(map.get("msg"));
				//返回的覆盖物坐标集合
				HashMap<String, String> posMap = (HashMap<String, String>)map.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg="+msg);
				// Rows are appended, not replaced. Callers clear the list before starting a fresh
				// query.
				storeDataList.addAll(stores);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				//调用网络返回的坐标点生成覆盖物数组
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay, mMapController, posMap, false);
			}else if(2 == (Integer)map.get("reqFlag")){	//关键字查询
				String msg = String.valueOf(map.get("msg"));
				//返回的覆盖物坐标集合
				HashMap<String, String> posMap = (HashMap<String, String>)map.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg="+msg);
				storeDataList.addAll(stores);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay, mMapController, posMap, true);
			}else if(3 == (Integer)map.get("reqFlag")){	//区域数据回来
				String msg = String.valueOf(map.get("msg"));
				//返回的覆盖物坐标集合
				HashMap<String, String> posMap = (HashMap<String, String>)map.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg="+msg);
				storeDataList.addAll(stores);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay, mMapController, posMap, true);
			}else if(8 == (Integer)map.get("reqFlag")){
				// Picks the first city whose name contains the saved name. For example, saved
				// "Abc" matches "Abc City", and its id "12" is stored as 12. It returns before the
				// footer update because no stores come back.
				ArrayList<CityInfo> cityList = (ArrayList<CityInfo>)map.get("cityInfoList");
				if (null != cityList) {
					for (int i = 0; i < cityList.size(); i++) {
						String cityName = cityList.get(i).getName();
						if (cityName.contains(mCurrentCity)) {
							PreferenceUtils.setInt(this, "currentCityId", Integer.parseInt(cityList.get(i).getId()));
							mCurrentCityId = Integer.parseInt(cityList.get(i).getId());
							return;
						}
					}
				}
				return;
			}
			// Reached for every reqFlag except 8. It gets the total row count and the size of this
			// page.
			changeFooterStatus(storeDataList.size(), stores.size(), commercialList, 0);
			Log.i("DrugstoreTabActivity", "dataCallBack-->stores.size()="+stores.size());
			Log.i("DrugstoreTabActivity", "dataCallBack-->storeDataList.size()="+storeDataList.size());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Code 101 is a keyword search, and code 100 is
		// the area dialog.
		if(resultCode == RESULT_OK){
			dialogResultAction = data.getAction();
			if(requestCode == 101){
				setAreaTxt("全部区域");
				//非附近查询
				storeDataList.clear();
				storeAdapter.notifyDataSetChanged();
				mItemOverlay.removeAll();
				sendRequestIndex = 2;
				sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/byword"), 2, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, 0, 10);
				// Radio child 1 shows the list page for keyword results.
				RadioButton b = (RadioButton)(group.getChildAt(1));
				b.setChecked(true);
			}else{
				if(requestCode == 100){
					// The action "0000" asks for a nearby search. Any other action is sent as the
					// district argument, with the "name" extra shown as the area text.
					if(data.getAction().equals("0000")){ //真正的附近查询
						storeDataList.clear();
						storeAdapter.notifyDataSetChanged();
						mItemOverlay.removeAll();
						sendRequestIndex = 1;
						setAreaTxt("附近");
						sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/nearby"), 1, mCurrentCityId, locData.longitude, locData.latitude, "0", 10);
					}else{
						storeDataList.clear();
						storeAdapter.notifyDataSetChanged();
						mItemOverlay.removeAll();
						//区域查询
						sendRequestIndex = 3;
						setAreaTxt(data.getStringExtra("name"));
						sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/bydistrict"), 3, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, 0, 10);
					}
				}
			}
		}
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		Log.i("BuyMedicineActivity", "loadMore-->sendRequestIndex=" + sendRequestIndex);
		String lastId;
		// Nearby pages by offset: with 20 stores loaded, the next request is offset 20 with count
		// 10. Keyword and district pages pass the id of the last loaded store, so they need
		// storeDataList to be non-empty.
		switch(sendRequestIndex){
		case 1:	//没点击按钮时候的初始列表刷新
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/nearby"), 1, mCurrentCityId, locData.longitude, locData.latitude, storeDataList.size(), 10);
			break;
		case 2:
			//关键字查询
			lastId = storeDataList.get(storeDataList.size()-1).get("id");
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/byword"), 2, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, lastId, 10);
			break;
		case 3:
			//区域查询
			lastId = storeDataList.get(storeDataList.size()-1).get("id");
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/bydistrict"), 3, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, lastId, 10);
			break;
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			// Runs only once a city id is known and only for the first such fix.
			if (firstOpen && mCurrentCityId != -1) {
				locationCity = location.getCity();
				// When the fix's city differs from the saved city, the stored coordinates are used
				// and the area dialog opens with request code 100. Its result is handled in
				// onActivityResult.
				if (!PreferenceUtils.getString(BuyMedicineActivity.this, "currentCity").equals(locationCity)) {
					locData.latitude = Double.parseDouble(PreferenceUtils.getString(BuyMedicineActivity.this, "latitude"));
					locData.longitude = Double.parseDouble(PreferenceUtils.getString(BuyMedicineActivity.this, "longitude"));
					setAreaTxt("区域");
					isNearBy = false;
					sendRequestIndex = 1;
					Intent intent = new Intent(BuyMedicineActivity.this, SelectAreaDialog.class);
					intent.putExtra("isnearby", isNearBy);
					startActivityForResult(intent, 100);
				} else {
					// When the city matches, the fix's coordinates move the location layer and the
					// map. Then the first nearby page is requested: offset "0", 10 stores.
					locData.latitude = location.getLatitude();
					locData.longitude = location.getLongitude();
					myLocationOverlay.setData(locData);
					// 更新图层数据执行刷新后生效
					mMapView.refresh();
					mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
					sendRequestIndex = 1;
					isNearBy = true;
					setAreaTxt("附近");
					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/store/nearby"), 1, mCurrentCityId, locData.longitude, locData.latitude, "0", 10);
				}
				// Cleared after either branch, so later fixes are ignored.
				firstOpen = false;
			}
		}
	}

	/**
	 * 实现自己的PositionOverLay类
	 */
	class PositionOverlay extends ItemizedOverlay<OverlayItem>{

		public PositionOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}
		/**
		 * 点击某一个覆盖物时交给MapUtil处理
		 */
		@Override  
	    protected boolean onTap(int index) {
			// Passes the tapped marker's index together with storeDataList and the pager to
			// MapUtil, then returns the superclass result.
			MapUtil.markClickPop(BuyMedicineActivity.this, index, mViewPager, mItemOverlay, mMapController, storeDataList, "健康医卡通用户可至此门店消费");
			return super.onTap(index);
		}

	}
}
