/*
 * Shows doctor-visit stores on a map page and a list page inside a pager that cannot be swiped,
 * with a radio group switching between them. On create it reads the saved city ID, and when none
 * is stored it requests the city list (reqFlag 8) and matches the saved city name to fill in the
 * ID. Once an ID exists, the first location fix either opens the area dialog or requests nearby
 * stores. Results reach dataCallBack by reqFlag (1 nearby, 2 keyword, 3 district) and are appended
 * to storeDataList, storePosMap and the map overlay. sendRequestIndex records the active query so
 * loadMore pages the same endpoint.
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

/**
 * 就诊
 */
public class VisitDoctorActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = "BuyMedicineActivity";
	private RadioGroup group;
	/**
	 * Page 0 holds the map view and page 1 the store list, in the order initViewPager adds them.
	 */
	private CustomViewPager mViewPager;
	private List<View> listViews;
	private ListView commercialList;
	private LinearLayout noDataLayout;
	private CommercialAdapter storeAdapter;// 门店适配器
	/**
	 * 存放门店坐标对应就诊人信息以及门店信息
	 */
	private HashMap<String, String> storePosMap = new HashMap<String, String>();
	/**
	 * Shared by the list adapter, the overlay tap handler and loadMore, so it is cleared and
	 * refilled in place rather than replaced; the adapter keeps this same instance.
	 */
	private ArrayList<HashMap<String, String>> storeDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * 百度地图
	 */
	private MyLocationMapView mMapView = null; // 地图View
	private MapController mMapController = null; // 地图控制
	// 定位图层
	private MyLocationOverlay myLocationOverlay = null;
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Created at field initialisation, so it already exists when initMapView registers it with the
	 * location client.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Assigned in initMapView. onClick, onActivityResult and loadMore read its coordinates, so
	 * they rely on onCreate having built the map page first.
	 */
	private LocationData locData = null;
	// UI相关
	private boolean isFirstEntry = true;

	private ImageButton zoominBtn;
	private ImageButton zoomoutBtn;
	private Button customLocationBtn;
	private CheckBox isRotationCBox;
	private String locationCity;
	/**
	 * 请求门店数据序号，用于上拉加载
	 */
	private int sendRequestIndex = 1;

	/**
	 * Holds the intent action returned by the keyword or area dialog; loadMore sends it again when
	 * fetching further pages of those queries.
	 */
	private String dialogResultAction = "";// 对话框附近或选择区域回传值

	/**
	 * 当前所在的城市
	 */
	private String mCurrentCity = null;
	/**
	 * 选择的城市ID
	 */
	private int mCurrentCityId = -1;

	/**
	 * 是否是第一次打开或切换城市
	 */
	private boolean firstOpen = true;
	/**
	 * Built in initMapView with no marker drawable; every new query empties it with removeAll
	 * before new markers are added.
	 */
	private ItemizedOverlay<OverlayItem> mItemOverlay;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Acts on one fix only, because firstOpen is cleared below. Fixes that arrive before
			// the city ID is resolved are skipped, and since the client reports every 1000 ms, a
			// later fix runs this once the ID is known.
			if (location != null && firstOpen && mCurrentCityId != -1) {

				locationCity = location.getCity();
				// When the located city differs from the saved city, the saved coordinates are
				// used and the user must pick an area; the dialog's reply comes back as request
				// code 100 in onActivityResult.
				if (!(PreferenceUtils.getString(VisitDoctorActivity.this, "currentCity").equals(locationCity))) {
					locData.latitude = Double.parseDouble(PreferenceUtils.getString(VisitDoctorActivity.this, "latitude"));
					locData.longitude = Double.parseDouble(PreferenceUtils.getString(VisitDoctorActivity.this, "longitude"));

					setAreaTxt("区域");
					isNearBy = false;
					sendRequestIndex = 1;
					Intent intent = new Intent(VisitDoctorActivity.this, SelectAreaDialog.class);
					intent.putExtra("isnearby", isNearBy);
					startActivityForResult(intent, 100);
				} else {
					locData.latitude = location.getLatitude();
					locData.longitude = location.getLongitude();
					myLocationOverlay.setData(locData);
					mMapView.refresh();
					// GeoPoint takes integer microdegrees, so a latitude of 31.2 becomes 31200000.
					mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
					sendRequestIndex = 1;
					isNearBy = true;
					setAreaTxt("附近");
					// reqFlag 1 asks for the first page of nearby stores, starting at offset "0"
					// with a page size of 10.
					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/nearby"), 1, mCurrentCityId, locData.longitude, locData.latitude, "0", 10);
				}
				firstOpen = false;
			}
		}

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.track_is_follow_btn) {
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
		initSecTitlebar("就诊", true);
		initViewPager();
		// -1 is treated as no city ID resolved yet, which also holds back the location listener.
		mCurrentCityId = PreferenceUtils.getInt(this, "currentCityId");
		if (mCurrentCityId == -1) {
			mCurrentCity = PreferenceUtils.getString(this, "currentCity");
			// The city list is fetched only when a city name has been saved; dataCallBack then
			// matches that name against the returned cities.
			if (!mCurrentCity.equals("")) {
				sendRequest(new CityListService(), 8, "320000");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// initMapView runs from onCreate, so the map view is set by the time the activity is
		// destroyed.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The map view and the statistics service are each given the activity's resume and pause
		// events.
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
	 * Builds the map page: centres it on the saved coordinates at zoom 14, starts the location
	 * client and adds the location overlay and zoom controls.
	 */
	private void initMapView(View baseView) {
		mMapView = (MyLocationMapView) baseView.findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false); // 关闭内置的缩放控件
		zoominBtn = (ImageButton) baseView.findViewById(R.id.zoomin);
		zoomoutBtn = (ImageButton) baseView.findViewById(R.id.zoomout);
		zoominBtn.setOnClickListener(this);
		zoomoutBtn.setOnClickListener(this);

		// 增加覆盖物
		mItemOverlay = new PositionOverlay(null, mMapView);

		// The saved latitude and longitude strings must parse as doubles, or Double.parseDouble
		// throws here during onCreate.
		GeoPoint point = new GeoPoint((int) (Double.parseDouble(PreferenceUtils.getString(this, "latitude")) * 1e6), (int) (Double.parseDouble(PreferenceUtils.getString(this, "longitude")) * 1e6));

		mMapController = mMapView.getController();
		mMapController.setCenter(point);
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		// 设置是否开启俯视手势
		mMapController.setOverlookingGesturesEnabled(true);
		// 设置是否开启旋转手势
		mMapController.setRotationGesturesEnabled(true);
		// 设置是否开启滑动手势
		mMapController.setScrollGesturesEnabled(true);
		// 设置是否开启缩放手势
		mMapController.setZoomGesturesEnabled(true);
		mMapController.setCompassMargin(40, 40);

		// 初始化定位SDK
		mLocClient = new LocationClient(this);
		// The location data object is shared by the overlay and the listener, which writes fixes
		// into it before the overlay is refreshed.
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms; the listener ignores fixes after the first one it handles.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		// 打开实时路况开关
		mMapView.setTraffic(true);
		mMapView.refresh();
		customLocationBtn = (Button) baseView.findViewById(R.id.track_is_follow_btn);
		customLocationBtn.setOnClickListener(this);
		isRotationCBox = (CheckBox) baseView.findViewById(R.id.track_road_condition);
		isRotationCBox.setOnClickListener(this);

		// Registering the map listener keeps the zoom buttons in step after every gesture or
		// animation.
		initMapListener();
	}

	/***
	 * 初始化监听器
	 */
	private void initMapListener() {
		MKMapViewListener mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				// Both moves and animations can change the zoom level, so both refresh the zoom
				// button state.
				setZoomBtnBgAndScale();
			}

			@Override
			public void onClickMapPoi(MapPoi mappoi) {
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

	class PositionOverlay extends ItemizedOverlay<OverlayItem> {

		public PositionOverlay(Drawable markerDrawable, MapView mapView) {
			super(markerDrawable, mapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			return super.onTap(pt, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			// The tapped marker index i is handed to MapUtil along with storeDataList, so it
			// relies on overlay items being in the same order as the list rows.
			MapUtil.markClickPop(VisitDoctorActivity.this, i, mViewPager, mItemOverlay, mMapController, storeDataList, "健康医卡通用户可至此门店消费");
			return super.onTap(i);
		}
	}

	/***
	 * 设置缩放按钮的背景和可用状态
	 */
	private void setZoomBtnBgAndScale() {
		// The map zooms between levels 3 and 19. Only the button at its limit is changed: at 19
		// zoom-in is disabled, at 3 zoom-out is disabled, and any level in between re-enables
		// both.
		if (19 == mMapView.getZoomLevel()) {
			zoominBtn.setEnabled(false);
			zoominBtn.setBackgroundResource(R.drawable.zoomin_disable);
		} else if (3 == mMapView.getZoomLevel()) {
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
		// The base class handles the click first, then the map controls are matched by view ID.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.track_road_condition:
			if (isRotationCBox.isChecked()) {
				mMapView.setTraffic(true);
			} else {
				mMapView.setTraffic(false);
			}
			break;
		case R.id.track_is_follow_btn:
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
			break;
		case R.id.zoomin:
			mMapController.zoomIn();
			break;
		case R.id.zoomout:
			mMapController.zoomOut();
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		group = (RadioGroup) findViewById(R.id.drugstoretab_radiogroup);
		group.setOnCheckedChangeListener(this);
		mViewPager = (CustomViewPager) findViewById(R.id.drugstoretab_pager);
		listViews = new ArrayList<View>();
		// Both pages are inflated without a parent and then handed to the pager adapter. The map
		// page is built first, so the overlay and location data exist before the list listeners
		// can use them.
		View mapView = LayoutInflater.from(this).inflate(R.layout.commercial_position, null);
		View listView = LayoutInflater.from(this).inflate(R.layout.commercial, null);
		initMapView(mapView);
		initListView(listView);
		listViews.add(mapView);
		listViews.add(listView);
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		// Swiping is turned off, so pages change only through the radio group in onCheckedChanged.
		mViewPager.setScrollable(false);
	}

	MapBtnListener mapBtnListener = new MapBtnListener() {

		@Override
		public void onclick(String latitude, String longitude) {
			// A row's map button finds its store on the map, then checks the first radio button so
			// onCheckedChanged switches to the map page.
			MapUtil.findClickStore(VisitDoctorActivity.this, mItemOverlay, mMapController, latitude, longitude);
			((RadioButton) group.getChildAt(0)).setChecked(true);
		}

	};

	/**
	 * 初始化门店列表
	 * 
	 * @param baseView
	 */
	private void initListView(View baseView) {
		noDataLayout = (LinearLayout) baseView.findViewById(R.id.layout_no_data_notify);
		commercialList = (ListView) baseView.findViewById(R.id.id_commercial_listview);
		// The adapter is given storeDataList itself, which is why later code changes that list and
		// calls notifyDataSetChanged.
		storeAdapter = new CommercialAdapter(this, storeDataList, mapBtnListener);
		initFootView(commercialList, R.drawable.no_data_logo);
		// The footer is added before setAdapter, because older Android versions reject
		// addFooterView after an adapter is set.
		commercialList.addFooterView(footerView);
		commercialList.setAdapter(storeAdapter);
		commercialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as an index into storeDataList. The footer's
				// position is one past the last store and opens nothing.
				if (position < storeDataList.size())
					MapUtil.startCommercialDetailActivity(VisitDoctorActivity.this, storeDataList.get(position), "健康医卡通用户可至此门店消费");
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.drugstoretab_map:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.drugstoretab_list:
			mViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void dataCallBack(Map<String, Object> data) {
		// An invalid session shows a message, opens the login screen and finishes every activity
		// through AppManager, including this one.
		if (data.get("status").equals("user_invalid")) {
			Log.i("dataCallBack", "account have failure");
			Toast.makeText(VisitDoctorActivity.this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			finish();
		} else {
			// A "recommend" status shows the no-data notice, but the returned stores are still
			// appended below.
			if ("recommend".equals(data.get("status"))) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
			List<HashMap<String, String>> stores = (List<HashMap<String, String>>) data.get("stores");
			if (((Integer) data.get("reqFlag")) == 1) {
				// 当前请求为附近门店定位
				String msg = String.valueOf(data.get("msg"));
				HashMap<String, String> posMap = (HashMap<String, String>) data.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);
				storeDataList.addAll(stores);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				// Nearby results pass false as the last argument, while keyword and district
				// results pass true.
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay, mMapController, posMap, false);

			} else if (((Integer) data.get("reqFlag")) == 2) {
				// 当前请求为关键字搜索
				String msg = String.valueOf(data.get("msg"));
				HashMap<String, String> posMap = (HashMap<String, String>) data.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);
				storeDataList.addAll(stores);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay, mMapController, posMap, true);
			} else if (((Integer) data.get("reqFlag")) == 3) {
				// 当前请求为区域查询定位
				String msg = String.valueOf(data.get("msg"));
				HashMap<String, String> posMap = (HashMap<String, String>) data.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);
				storeDataList.addAll(stores);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay, mMapController, posMap, true);
			} else if (((Integer) data.get("reqFlag")) == 8) {
				// 获取城市列表
				List<CityInfo> cityList = (ArrayList<CityInfo>) data.get("cityInfoList");
				// A null city list leaves the ID at -1. Otherwise the first city whose name
				// contains the saved name wins, and its ID is stored in both the preferences and
				// the field so the next location fix can go ahead.
				if (cityList != null) {
					for (int i = 0; i < cityList.size(); i++) {
						String cityName = cityList.get(i).getName();
						if (cityName.contains(mCurrentCity)) {
							PreferenceUtils.setInt(VisitDoctorActivity.this, "currentCityId", Integer.parseInt(cityList.get(i).getId()));
							mCurrentCityId = Integer.parseInt(cityList.get(i).getId());
							break;
						}
					}

				} else {
					return;
				}
				return;
			}

			Log.i("DrugstoreTabActivity", "dataCallBack-->stores=" + stores);
			if (stores != null) {
				Log.i("DrugstoreTabActivity", "dataCallBack-->stores.size()=" + stores.size());
				Log.i("DrugstoreTabActivity", "dataCallBack-->storeDataList.size()=" + storeDataList.size());
				// The footer's load-more state is set from the list size after appending and from
				// the size of this page.
				changeFooterStatus(storeDataList.size(), stores.size(), commercialList, 0);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 comes from keyword search and 100 from the area
		// dialog; the returned action holds the chosen word or area.
		if (resultCode == RESULT_OK) {
			// The action string carries the search word or the chosen area code, depending on
			// which dialog replied.
			dialogResultAction = data.getAction();
			if (requestCode == 101) {
				setAreaTxt("全部区域");
				storeDataList.clear();
				storeAdapter.notifyDataSetChanged();
				mItemOverlay.removeAll();
				sendRequestIndex = 2;
				// A keyword search clears earlier results, requests the first page with reqFlag 2
				// and then switches to the list page.
				sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/byword"), 2, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, 0, 10);

				RadioButton b = (RadioButton) group.getChildAt(1);
				b.setChecked(true);
			} else if (requestCode == 100) {
				// 在区域对话框点击
				if (data.getAction().equals("0000")) {
					// The action "0000" from the area dialog means nearby, so the nearby query
					// restarts from offset "0".
					storeDataList.clear();
					storeAdapter.notifyDataSetChanged();
					mItemOverlay.removeAll();
					sendRequestIndex = 1;
					setAreaTxt("附近");
					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/nearby"), 1, mCurrentCityId, locData.longitude, locData.latitude, "0", 10);
				} else {
					storeDataList.clear();
					storeAdapter.notifyDataSetChanged();
					mItemOverlay.removeAll();
					sendRequestIndex = 3;

					// The label shows the area name returned in the "name" extra, while the
					// request sends the area's action string.
					setAreaTxt(data.getStringExtra("name"));

					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/bydistrict"), 3, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, 0, 10);

				}
			}
		}
	}

	/**
	 * 上拉下载更多
	 */
	@Override
	protected void loadMore() {
		super.loadMore();
		Log.i(TAG, "loadMore-->sendRequestIndex=" + sendRequestIndex);
		// Nearby paging sends the current row count as an offset, so after 20 rows the next page
		// starts at 20. Keyword and district paging instead send the last row's "id", so those two
		// cases need at least one row in the list.
		switch (sendRequestIndex) {
		case 1:// 附近
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/nearby"), 1, mCurrentCityId, locData.longitude, locData.latitude, storeDataList.size(), 10);
			break;
		case 2:// 搜索
			String lastId = storeDataList.get(storeDataList.size() - 1).get("id");// 获取列表的最后一个ID
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/byword"), 2, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, lastId, 10);
			break;
		case 3:// 区域
			String lastId1 = storeDataList.get(storeDataList.size() - 1).get("id");// 获取列表的最后一个ID
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/doctor/bydistrict"), 3, mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, lastId1, 10);
			break;
		default:
			break;
		}
	}
}
