/*
 * Shows care stores on a map page and a list page, switched by a radio group, and fills both from
 * paged store requests whose replies come back through dataCallBack. The first location fix, once
 * a city id is known, chooses between a nearby search and an area dialog whose result picks the
 * nearby, all-areas or district request. sendRequestIndex records which of the three searches is
 * current, so loadMore asks the same endpoint for the next page. storeDataList is shared by the
 * list adapter, the map popups and item taps, and is cleared before every new search.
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

public class HealthCareActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "BuyMedicineActivity";

	/**
	 * Page that lists the loaded stores, with a footer that the base class updates after each page
	 * arrives.
	 */
	private ListView commercialList;
	private CommercialAdapter storeAdapter;

	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	private MyLocationOverlay myLocationOverlay = null;
	private LocationClient mLocClient;
	private BDLocationListener myListener = new MyLocationListener();
	private LocationData locData = null;

	private List<View> listViews;
	private CustomViewPager mViewPager;
	private RadioGroup group;

	private ImageButton zoominBtn;
	private ImageButton zoomoutBtn;

	/**
	 * Holds the store markers; it is emptied together with storeDataList whenever a new search
	 * starts.
	 */
	private ItemizedOverlay<OverlayItem> mItemOverlay;
	private boolean isFirstEntry = true;
	/**
	 * 1 is the nearby search, 2 the all-areas search and 3 the district search; the same numbers
	 * are the reqFlag values handled in dataCallBack.
	 */
	private int sendRequestIndex = 1;
	/**
	 * Action string returned by the area dialog, reused as a request argument when loadMore
	 * fetches later pages of the all-areas or district search.
	 */
	private String dialogResultAction = "";
	private String mCurrentCity = null;
	/**
	 * -1 means the city id is still unknown; while it stays -1 the location listener ignores every
	 * fix.
	 */
	private int mCurrentCityId = -1;
	private String locationCity;
	/**
	 * Cleared after the first fix that is acted on, so later fixes change nothing.
	 */
	private boolean firstOpen = true;
	/**
	 * Gathers the marker positions of every page loaded so far.
	 */
	private HashMap<String, String> storePosMap = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> storeDataList = new ArrayList<HashMap<String, String>>();
	private LinearLayout noDataLayout;
	private CheckBox isRotationCBox;
	private Button customLocationBtn;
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
		initSecTitlebar("保健", true);

		initViewPager();
		// The location client has already started inside initViewPager; fixes arrive later on
		// their own, so reading the id here still comes before the first one is handled.
		mCurrentCityId = PreferenceUtils.getInt(this, "currentCityId");
		// With no stored id, the city list is requested (reqFlag 8); dataCallBack then matches the
		// cached city name against it and saves the id, which lets the location listener act on
		// its next fix.
		if (mCurrentCityId == -1) {
			mCurrentCity = PreferenceUtils.getString(this, "currentCity");
			if (!mCurrentCity.equals("")) {
				sendRequest(new CityListService(), 8, "320000");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed, so no further fix can reach the
		// listener, which refreshes the map and moves it.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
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

	private void initMapView(View baseView) {
		mMapView = (MyLocationMapView) baseView.findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false);
		zoominBtn = (ImageButton) baseView.findViewById(R.id.zoomin);
		zoomoutBtn = (ImageButton) baseView.findViewById(R.id.zoomout);

		zoominBtn.setOnClickListener(this);
		zoomoutBtn.setOnClickListener(this);

		mItemOverlay = new PositionOverlay(null, mMapView);
		// Map points are stored as integer microdegrees, so a saved latitude of 31.5 becomes
		// 31500000; the stored strings must parse as doubles.
		GeoPoint point = new GeoPoint((int) (Double.parseDouble(PreferenceUtils.getString(this,
				"latitude")) * 1e6), (int) (Double.parseDouble(PreferenceUtils.getString(this,
				"longitude")) * 1e6));
		mMapController = mMapView.getController();
		mMapController.setCenter(point);
		mMapController.setZoom(14.0f);
		mMapController.enableClick(true);
		mMapController.setOverlookingGesturesEnabled(true);
		mMapController.setRotationGesturesEnabled(true);
		mMapController.setScrollGesturesEnabled(true);
		mMapController.setZoomGesturesEnabled(true);
		mMapController.setCompassMargin(40, 40);

		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//坐标类型
		// A fix is requested every 1000 ms, yet only the first fix handled by MyLocationListener
		// has any effect.
		option.setScanSpan(1000);//定位请求间隔(毫秒)
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// The overlay keeps this same LocationData object, and the listener later writes
		// coordinates into it and then refreshes the map.
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.setTraffic(true);
		mMapView.refresh();

		customLocationBtn = (Button) baseView.findViewById(R.id.track_is_follow_btn);
		customLocationBtn.setOnClickListener(this);
		isRotationCBox = (CheckBox) baseView.findViewById(R.id.track_road_condition);
		isRotationCBox.setOnClickListener(this);

		initMapListener();
	}

	/**
	 * Acts only on the first fix that comes after the city id is known. If the city from the fix
	 * differs from the cached city, the cached coordinates are used instead and the area dialog
	 * opens with request code 100. Otherwise the map moves to the fix and the first nearby page is
	 * requested, at offset "0" with 10 stores.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && firstOpen && mCurrentCityId != -1) {
				locationCity = location.getCity(); // 当前定位城市
				if (!PreferenceUtils.getString(HealthCareActivity.this,
						"currentCity").equals(locationCity)) {
					//locationCity的值与缓存中CurrentCity不相等
					locData.latitude = Double.parseDouble(PreferenceUtils.getString(HealthCareActivity.this,
							"latitude"));// 中心地带纬度
					locData.longitude = Double.parseDouble(PreferenceUtils.getString(HealthCareActivity.this,
							"longitude")); // 中心地带经度
					setAreaTxt("区域");

					isNearBy = false;
					sendRequestIndex = 1;
					Intent intent = new Intent(HealthCareActivity.this, SelectAreaDialog.class);
					intent.putExtra("isnearby", isNearBy);
					startActivityForResult(intent, 100);
				} else {
					//locationCity的值与缓存中CurrentCity相等
					locData.latitude = location.getLatitude();
					locData.longitude = location.getLongitude();
					myLocationOverlay.setData(locData);
					mMapView.refresh();
					mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));

					sendRequestIndex = 1;
					isNearBy = true;
					setAreaTxt("附近");
					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/nearby"), 1, 
							mCurrentCityId, locData.longitude, locData.latitude, "0", 10);
				}
				firstOpen = false;
			}
		}
	}

	/**
	 * Both the end of a drag and the end of an animation can change the zoom level, so each one
	 * updates the zoom buttons.
	 */
	private void initMapListener() {
		MKMapViewListener mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				setZoomBtnBgAndScale();
			}

			@Override
			public void onClickMapPoi(MapPoi mappoi) {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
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
	 * At level 19 only the zoom-in button is disabled, and at level 3 only the zoom-out button.
	 * Any other level enables both again, so a button disabled at one end returns once the zoom
	 * moves back.
	 */
	private void setZoomBtnBgAndScale() {
		if (19.0f == mMapView.getZoomLevel()) {
			zoominBtn.setEnabled(false);
			zoominBtn.setBackgroundResource(R.drawable.zoomin_disable);
		} else if (3.0f == mMapView.getZoomLevel()) {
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
		case R.id.track_road_condition:
			if (isRotationCBox.isChecked()) {
				mMapView.setTraffic(true);
			} else {
				mMapView.setTraffic(false);
			}
			break;
		case R.id.track_is_follow_btn:
			// Centres the map on the coordinates held in locData, which are either the last fix
			// used or the cached city centre.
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
	 * Builds the map page as page 0 and the list page as page 1. Swiping is turned off, so only
	 * onCheckedChanged moves between pages.
	 */
	private void initViewPager() {
		group = (RadioGroup) findViewById(R.id.drugstoretab_radiogroup);
		group.setOnCheckedChangeListener(this);
		mViewPager = (CustomViewPager) findViewById(R.id.drugstoretab_pager);

		listViews = new ArrayList<View>();
		View mapView = LayoutInflater.from(HealthCareActivity.this).inflate(
				R.layout.commercial_position, null);
		View listView = LayoutInflater.from(HealthCareActivity.this).inflate(
				R.layout.commercial, null);
		initMapView(mapView);
		initListView(listView);
		listViews.add(mapView);
		listViews.add(listView);

		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		mViewPager.setScrollable(false);
	}

	private void initListView(View baseView) {
		noDataLayout = (LinearLayout) baseView.findViewById(R.id.layout_no_data_notify);
		commercialList = (ListView) baseView
				.findViewById(R.id.id_commercial_listview);
		storeAdapter = new CommercialAdapter(this, storeDataList, mapBtnListener);
		initFootView(commercialList, R.drawable.no_data_logo);
		commercialList.addFooterView(footerView);
		commercialList.setAdapter(storeAdapter);

		commercialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no header view, the tap position indexes storeDataList directly. The footer's
				// position is one past the last store and opens nothing.
				if (position < storeDataList.size())
					MapUtil.startCommercialDetailActivity(HealthCareActivity.this, storeDataList.get(position), 
							"健康医卡通用户可至此门店消费");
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

	/**
	 * Called by the list adapter's map button. It finds the store on the overlay, then checks the
	 * first radio button, which makes onCheckedChanged show the map page.
	 */
	MapBtnListener mapBtnListener = new MapBtnListener() {
		@Override
		public void onclick(String latitude, String longitude) {
			MapUtil.findClickStore(HealthCareActivity.this, mItemOverlay,
					mMapController, latitude, longitude);
			RadioButton b = (RadioButton) group.getChildAt(0);
			b.setChecked(true);
		}
	};

	/**
	 * Built with a null marker drawable. A tap on item index opens a popup through MapUtil using
	 * the entry at the same index in storeDataList.
	 */
	class PositionOverlay extends ItemizedOverlay<OverlayItem> {//继承ItemizedOverlay来实现一组定义的item

		public PositionOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);//ItemizedOverlay中的构造方法
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			MapUtil.markClickPop(HealthCareActivity.this, index, mViewPager,
					mItemOverlay, mMapController, storeDataList, "健康医卡通用户可至此门店消费");
			return super.onTap(index);
		}
	}

	/**
	 * A "user_invalid" status sends the user to login and finishes every activity. Any other reply
	 * is either a page of stores for reqFlag 1, 2 or 3, which is appended to the list and the
	 * markers, or the city list for reqFlag 8.
	 */
	@Override
	public void dataCallBack(Map<String, Object> data) {
		if (data.get("status").equals("user_invalid")) {
			Log.e("dataCallBack", "account have failure");
			Toast.makeText(this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			finish();
		} else {
			//推荐
			if ("recommend".equals(data.get("status"))) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
			List store = (List) data.get("stores");//storDataList存储一页的数据
			if (((Integer) data.get("reqFlag")).intValue() == 1) {
				String msg = String.valueOf(data.get("msg"));
				HashMap<String, String> posMap = (HashMap<String, String>) data.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);
				storeDataList.addAll(store);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				// Nearby pages pass false as the last argument; the all-areas and district pages
				// pass true.
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay,
						mMapController, posMap, false);
			} else if (((Integer) data.get("reqFlag")).intValue() == 2) {
				String msg = String.valueOf(data.get("msg"));
				HashMap<String, String> posMap = (HashMap<String, String>) data
						.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);
				storeDataList.addAll(store);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay,
						mMapController, posMap, true);
			} else if (((Integer) data.get("reqFlag")).intValue() == 3) {
				String msg = String.valueOf(data.get("msg"));
				HashMap<String, String> posMap = (HashMap<String, String>) data
						.get("posMap");
				Log.i("DrugstoreTabActivity", "dataCallBack-->msg=" + msg);
				storeDataList.addAll(store);
				storeAdapter.notifyDataSetChanged();
				storePosMap.putAll(posMap);
				MapUtil.createOverlayPaopao(this, mMapView, mItemOverlay,
						mMapController, posMap, true);
			} else if (((Integer) data.get("reqFlag")).intValue() == 8) {
				ArrayList<CityInfo> cityList = (ArrayList<CityInfo>) data.get("cityInfoList");
				//获取城市ID
				if (cityList != null) {
					for (int i = 0; i < cityList.size(); i++) {
						String cityName = cityList.get(i).getName();
						// Matches by substring and keeps the first hit, so a cached name that is
						// contained in a longer city name still resolves. It returns before the
						// footer update, because this reply carries no stores.
						if (cityName.contains(mCurrentCity)) {
							PreferenceUtils.setInt(this, "currentCityId",
									Integer.parseInt(cityList.get(i).getId()));
							mCurrentCityId = Integer.parseInt(cityList.get(i).getId());
							return;
						}
					}
				}
				return;
			}
			// Given the total loaded and the size of this page, the base class updates the footer,
			// for example 20 in total with a last page of 10.
			changeFooterStatus(storeDataList.size(), store.size(), commercialList, 0);
			Log.i("DrugstoreTabActivity", "dataCallBack-->stores.size()=" + store.size());
			Log.i("DrugstoreTabActivity", "dataCallBack-->storeDataList.size()=" + storeDataList.size());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each accepted choice clears the list and the markers, records the search type in
		// sendRequestIndex, and requests the first page of 10.
		if (resultCode == RESULT_OK) {
			dialogResultAction = data.getAction();
			if (requestCode == 101) {
				//所有区域
				setAreaTxt("全部区域");
				storeDataList.clear();
				storeAdapter.notifyDataSetChanged();
				mItemOverlay.removeAll();
				sendRequestIndex = 2;
				sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/byword"), 2, 
						mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, 0, 10);
				RadioButton b = (RadioButton) group.getChildAt(1);
				b.setChecked(true);
			} else if (requestCode == 100) {
				// The action "0000" selects the nearby search. Any other action is used as the
				// district argument, and the name extra becomes the area label.
				if (data.getAction().equals("0000")) {
					//附近
					storeDataList.clear();
					storeAdapter.notifyDataSetChanged();
					mItemOverlay.removeAll();
					sendRequestIndex = 1;
					setAreaTxt("附近");
					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/nearby"), 1, mCurrentCityId, locData.longitude,
							locData.latitude, "0", 10);
				} else {
					//选定区域
					storeDataList.clear();
					storeAdapter.notifyDataSetChanged();
					mItemOverlay.removeAll();
					sendRequestIndex = 3;
					setAreaTxt(data.getStringExtra("name"));
					sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/bydistrict"), 3, 
							mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, 0, 10);
				}
			}
		}
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		Log.i(TAG, "loadMore-->sendRequestIndex=" + sendRequestIndex);
		// Nearby pages are fetched by offset, so with 20 stores loaded the next request starts at
		// 20. All-areas and district pages instead send the "id" of the last loaded store as the
		// cursor, which needs at least one store in storeDataList.
		switch (sendRequestIndex) {
		case 1:
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/nearby"), 1, 
					mCurrentCityId, locData.longitude,locData.latitude, storeDataList.size(), 10);
			break;
		case 2:
			String lastId = storeDataList.get(storeDataList.size() - 1).get(
					"id");
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/byword"), 2, 
					mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, lastId, 10);
			break;
		case 3:
			String lastId3 = storeDataList.get(storeDataList.size() - 1).get(
					"id");
			sendRequest(new GetStoreService("http://" + URLs.HOST + "/api/care/bydistrict"), 3, 
					mCurrentCityId, dialogResultAction, locData.longitude, locData.latitude, lastId3, 10);
			break;

		}
	}
}
