/*
 * Shows a location-based promotion screen: an auto-advancing image carousel with dot indicators
 * above a list of popular activities, plus two buttons that open other screens. Each onResume
 * starts a location client. The first fix that has a city saves that city, reuses a cached city id
 * or looks one up (reqFlag 0), and then requests carousel data (reqFlag 1) and list data (reqFlag
 * 2). onJsonResponse dispatches replies by reqFlag. Carousel replies pass through
 * showActivityList, which caches "adaptation" items in ActivityDao for the current day and falls
 * back to that cache when none arrive. A Timer re-requests the carousel every five minutes, and a
 * single-thread scheduler posts to the UI handler to advance pages every four seconds.
 */
package com.weltemex.health.uil.fav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.MyAdsPagerAdapter;
import com.weltemex.health.adapter.PopularActivitysAdapter;
import com.weltemex.health.bean.ActivityInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.ActivityDao;
import com.weltemex.health.ctl.net.service.QueryCityIdService;
import com.weltemex.health.ctl.net.service.QueryZuiHuiActivtyService;
import com.weltemex.health.uil.health.BusinessOutletsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FavPageActivity extends BaseActivity implements View.OnClickListener {
	/** 滑动图集 */
	private ViewPager viewPager;

	/** 图片集 */
	private List<View> imageViews;

	/** 小圆点集 */
	private List<View> dots;

	/** ViewPager高 */
	private int viewPagerHeight;

	/** ViewPager宽 */
	private int viewPagerWidth;

	/** 包含小圆点的LinearLayout */
	private LinearLayout dotsLayout;

	/** 当前位置 */
	private int currentItem = 0;
	
	/** 当前城市Id */
	private int mCurrentCityId = -1;
	/** 当前位置名称 */
	private String mCurrentCity = null;
	/** 图片数量 */
	private int count;

	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	
	/** 没有活动时显示的ImageView */
	private ImageView noActivityImg;
	/** 活动页FrameLayout */
	FrameLayout activityLayout;
	/** 定时查询活动的定时器 */
	private Timer queryTimer = null;
	/** 定时查询活动的定时器任务 */
	private TimerTask timerTask = null;

	/**
	 * A new client replaces this one on every onResume. It is stopped in onPause or as soon as a
	 * location result arrives.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();

	/** 热门活动 */
	private ListView activitysListView;
	/** 活动列表数据源 */
	private List<ActivityInfo> activityInfos;
	/** 热门活动适配器 */
	private PopularActivitysAdapter adapter;
	/** 商家网点 */
	private TextView businessPoint;

	/** 返利 */
	private TextView rebate;

	/**
	 * Null whenever auto-scrolling is not running. Every start site checks for null first, so at
	 * most one scheduler exists, and every stop site shuts it down and sets it back to null.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fav_page);
		activityInfos = new ArrayList<ActivityInfo>();
		initView();

	}

	private void initView() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewPagerWidth = dm.widthPixels;
		// Height is 9/16 of the screen width: a 1080-pixel-wide screen gives 1080 * 0.5625 =
		// 607.5, truncated to 607. addAds reuses this height for each carousel image.
		viewPagerHeight = (int) (viewPagerWidth * 0.5625);
		dotsLayout = (LinearLayout) findViewById(R.id.card_discount_dots);
		viewPager = (ViewPager) findViewById(R.id.card_discount_vp);
		noActivityImg = (ImageView) findViewById(R.id.no_activitys);
		activityLayout = (FrameLayout) findViewById(R.id.activity_layout);
		// 设置activityLayout的高度
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);
		activityLayout.setLayoutParams(layoutParams);

		businessPoint = (TextView) findViewById(R.id.business_point);
		businessPoint.setOnClickListener(this);

		rebate = (TextView) findViewById(R.id.rebate);
		rebate.setOnClickListener(this);
		activitysListView = (ListView) findViewById(R.id.activitys_lst);

		adapter = new PopularActivitysAdapter(FavPageActivity.this,
				activityInfos);
		activitysListView.setAdapter(adapter);

	}

	@Override
	public void onStart() {

		// Resumes auto-scrolling after onStop only if a carousel was already built, starting after
		// 1 second and then every 4 seconds. On the first start count is still 0, so addAds starts
		// it instead.
		if (count > 0 && scheduledExecutorService == null) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
					4, TimeUnit.SECONDS);

		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("FavPageActivity", "isRestartTimer");
		initLocation();
		// A stored day that differs from today means the cached adaptation activities came from an
		// earlier day. They are dropped so the location-failure fallback and showActivityList do
		// not reuse them.
		if (!getCurrentDay().equals(
				PreferenceUtils.getString(FavPageActivity.this, "currentDay"))) {
			ActivityDao.getInstance().deleteAll();
		}
		StatService.onResume(this);

	}

	@Override
	public void onStop() {

		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		Log.e("FavPageActivity", "onStop");
		super.onStop();
	}

	/** 每5分钟查询一次活动的定时器任务 */
	private void startTimer() {
		// Cancels any previous Timer first, so repeated location results leave only one
		// five-minute schedule. A cancelled Timer cannot be reused, which is why fresh Timer and
		// TimerTask objects are built below.
		stopTimer();
		if (timerTask == null) {
			Log.e("FavPageActivity", "t == null");
			timerTask = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
		}
		if (queryTimer == null) {
			Log.e("FavPageActivity", "queryTimer == null");
			queryTimer = new Timer();
		}
		if (queryTimer != null && timerTask != null) {
			Log.e("FavPageActivity", "queryTimer != null && t != null");
			// 300000 ms is five minutes and serves as both the initial delay and the period. The
			// task only posts message 1, so the request itself runs on the UI thread.
			queryTimer.schedule(timerTask, 300000L,
					300000L);
		}
	}

	private void stopTimer() {
		Log.e("FavPageActivity", "stopTimer");
		if (queryTimer != null) {
			queryTimer.cancel();
			queryTimer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		if (null == map) {
			return;
		}
		// reqFlag matches the third argument passed to sendRequestShowing: 0 for the city-id
		// lookup, 1 for the carousel query and 2 for the list query.
		int reqFlag = (Integer) map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			// Only a reply with status "ok" and a msg other than "0" or "null" is parsed as a city
			// id and cached under "locaCityId". Otherwise the previous mCurrentCityId is kept.
			if (map.get("status").toString().equals("ok")
					&& !map.get("msg").toString().equals("0")
					&& map.get("msg").toString() != null
					&& !map.get("msg").toString().equals("null")) {
				mCurrentCityId = Integer.parseInt(map.get("msg").toString());
				PreferenceUtils.setInt(FavPageActivity.this, "locaCityId",
						mCurrentCityId);
			} 
			// Both activity queries are sent whether or not an id was parsed above.
			sendRequestShowing(new QueryZuiHuiActivtyService(),
					false, 1, "carousel", mCurrentCityId, longitude,
					latitude);
			sendRequestShowing(new QueryZuiHuiActivtyService(),
					false, 2, "list", mCurrentCityId, longitude, latitude);
			break;

		case 1: // 轮播活动 有适配的活动就显示适配活动 没有便显示存储在本地的活动 都没有就显示no_activitys
			// showActivityList may replace the server list with cached or merged activities. An
			// empty result shows the no-activity image and leaves the previous pages in the pager.
			List<ActivityInfo> carouselInfos = showActivityList((List<ActivityInfo>) map
					.get("activityInfoList"));
			Log.i("showActivityList", "showActivityinInfos-->"
					+ carouselInfos.size());
			if (carouselInfos.size() > 0) {
				noActivityImg.setVisibility(View.GONE);
				addAds(carouselInfos);
			} else {
				noActivityImg.setVisibility(View.VISIBLE);
			}
			break;

		case 2: // 热门活动
			ArrayList<ActivityInfo> activityInfoList = (ArrayList<ActivityInfo>) map
					.get("activityInfoList");
			// Clears and refills the same list object handed to the adapter in initView, then
			// notifies it, instead of building a new adapter.
			activityInfos.clear();
			activityInfos.addAll(activityInfoList);
			adapter.notifyDataSetChanged();
			if (null != viewPager) {
				activitysListView.setFocusable(false);
				activitysListView.setFocusableInTouchMode(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化Views
	 */
	private void addAds(List<ActivityInfo> tempList) {

		// Each call rebuilds all pages and dots from scratch. dotsLayout is emptied so dots from
		// an earlier call do not accumulate.
		imageViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		dotsLayout.removeAllViews();
		count = tempList.size();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);
			imageView.setLayoutParams(layoutParams);
			// Images are CENTER-scaled while loading and switch to FIT_XY once loaded, which
			// stretches them to the full width and the computed height.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getWidth();
			ImageLoader.getInstance().displayImage(tempList.get(i).getLogo(),
					imageView,new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}});
			imageViews.add(imageView);

			ImageView dotsView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 5);
			dotsView.setLayoutParams(params);
			dotsView.setBackgroundResource(R.drawable.banner);
			// The first dot starts highlighted because the pager opens on page 0.
			// MyPageChangeListener moves the highlight after that.
			if (i == 0)
				dotsView.setBackgroundResource(R.drawable.banner_icon);
			dotsLayout.addView(dotsView);
			dots.add(dotsView);
		}

		viewPager.setAdapter(new MyAdsPagerAdapter(this, imageViews, tempList));
		// A new listener on each call resets its oldPosition to 0, which matches the freshly
		// highlighted first dot.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Starts auto-scrolling only if none is running, as when the carousel loads for the first
		// time after onStart found count at 0.
		if (count > 0 && scheduledExecutorService == null) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
					4, TimeUnit.SECONDS);

		}
	}

	/**
	 * 滑动任务
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// Runs on the scheduler thread, so it only updates the index and posts message 0,
				// and the handler changes the page on the UI thread. With 3 images, index 2 wraps
				// to (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 接收定时任务发送的信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message 0 comes from ScrollTask and message 1 from the five-minute TimerTask.
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				viewPager.setCurrentItem(currentItem);
			else if (msg.what == 1) {
				if (!getCurrentDay().equals(
						PreferenceUtils.getString(FavPageActivity.this,
								"currentDay"))) {
					// 存储的数据不是当天获取的 重新获取
					ActivityDao.getInstance().deleteAll();
				}
				// The periodic refresh re-requests only the carousel. The list is fetched only
				// after a location result or a city-id reply.
				sendRequestShowing(new QueryZuiHuiActivtyService(),
						false, 1, "carousel", mCurrentCityId, longitude, latitude);
			}
		};
	};

	/**
	 * ViewPager的监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot currently highlighted, so only that one dot is reset on the next
		 * selection.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with swipes, so the next automatic step continues from the
			// page the user chose.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.banner);
			dots.get(position).setBackgroundResource(R.drawable.banner_icon);
			oldPosition = position;

		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// Restarts auto-scrolling after any scroll-state change when none is running. The
			// first step comes after 2 seconds instead of 1.
			if (count > 0 && scheduledExecutorService == null) {
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						2, 4, TimeUnit.SECONDS);

			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Any scroll callback stops auto-scrolling. onPageScrollStateChanged creates a new
			// scheduler afterwards.
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
				scheduledExecutorService = null;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_point:
			Intent intent = new Intent(FavPageActivity.this,
					BusinessOutletsActivity.class);
			startActivity(intent);
			break;

		case R.id.rebate:
			Intent fanli = new Intent(FavPageActivity.this,
					RebateActivity.class);
			startActivity(fanli);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
		Log.e("FavPageActivity", "onPause");
		// Periodic refresh and location halt while paused; onResume locates again and the next
		// fix restarts the refresh.
		stopTimer();
		mLocationClient.stop();
	}

	/**
	 * 配置定位参数
	 */
	private void initLocation() {
		Log.e("FavPageActivity", "initLocation");

		// Each call creates a client and registers the listener again. The 5000 ms scan span
		// rarely repeats, because the listener stops the client after its first non-null result.
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mCurrentCity = location.getCity();
				// 定位失败
				if (mCurrentCity == null) {
					Toast.makeText(FavPageActivity.this, "定位失败", Toast.LENGTH_LONG)
							.show();
					// 失败也停止定位, 下次onResume再定位
					mLocationClient.stop();
					// When no city comes back, the carousel shows whatever ActivityDao holds, or
					// the no-activity image if it is empty. No network request is made.
					List<ActivityInfo> oldActivitys = ActivityDao.getInstance()
							.queryAllActivity();
					if (0==oldActivitys.size()) {
						noActivityImg.setVisibility(View.VISIBLE);
					}else{
						noActivityImg.setVisibility(View.GONE);
						addAds(oldActivitys);
					}
				} else {
					String currentCity = PreferenceUtils.getString(FavPageActivity.this, "locaCity");
					//当前城市变化时将城市Id删除  根据城市Id来查询适配的活动
					if (!mCurrentCity.equals(currentCity)&&!TextUtils.isEmpty(currentCity)) {
						PreferenceUtils.delString(FavPageActivity.this, "locaCityId");
					}
					//保存当前城市  用来与下次定位的城市进行比较 用以判断当前城市有无变化
					PreferenceUtils.setString(FavPageActivity.this, "locaCity",mCurrentCity);
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					mLocationClient.stop();
					Log.e("MyLocationListener", "onReceiveLocation");
					//启动查询活动的定时器
					startTimer();
					// startTimer runs on every successful fix, and its stopTimer call keeps only
					// one schedule running.
					mCurrentCityId = PreferenceUtils.getInt(
							FavPageActivity.this, "locaCityId");
					//本地没有存储城市Id时查询服务器
					if (-1 == mCurrentCityId) {
						// When the stored id reads as -1, the id is fetched first, and its reqFlag
						// 0 reply then sends both activity queries. An empty city name sends
						// nothing.
						if (!mCurrentCity.equals("")) {
							sendRequestShowing(new QueryCityIdService(),
									false, 0, mCurrentCity);
						}
					} else {
						sendRequestShowing(
								new QueryZuiHuiActivtyService(),
								false, 1, "carousel", mCurrentCityId, longitude,
								latitude);
						sendRequestShowing(
								new QueryZuiHuiActivtyService(),
								false, 2, "list", mCurrentCityId, longitude,
								latitude);
					}
				}
			}
		}
	}

	/**
	 * 
	 * 判断当前显示的是适配活动还是本地固定的活动
	 */
	private List<ActivityInfo> showActivityList(
			List<ActivityInfo> activityInfos) {
		// Only the first "adaptation" item clears the cache and records today's date, so
		// afterwards the cache holds the adaptation items of this reply.
		boolean first = true;// 遇到第一个适配活动
		List<ActivityInfo> adaptationActivitys = new ArrayList<ActivityInfo>();
		List<ActivityInfo> fixActivitys = new ArrayList<ActivityInfo>();
		for (int i = 0; i < activityInfos.size(); i++) {
			if (activityInfos.get(i).getActType().equals("adaptation")) {// 适配活动
				if (first) {
					// 清空数据库中旧的活动
					ActivityDao.getInstance().deleteAll();
					// 本地保存当天获取活动的日期
					PreferenceUtils.setString(FavPageActivity.this,
							"currentDay", getCurrentDay());
					Log.i("showActivityList", "first  deleteAll");
					first = false;
				}
				adaptationActivitys.add(activityInfos.get(i));
				// 存储 关闭app也应该显示适配的活动
				ActivityDao.getInstance().insertData(activityInfos.get(i));
			} else {
				fixActivitys.add(activityInfos.get(i));
			}
		}
		List<ActivityInfo> oldActivitys;
		if (adaptationActivitys.size() > 0) {
			Log.i("showActivityList", "have adaptationActivitys");
			// If any adaptation item is present, the whole server list is shown, fixed items
			// included.
			oldActivitys = activityInfos;
		}else{			
			Log.i("showActivityList", "no adaptationActivitys");
			oldActivitys = ActivityDao.getInstance().queryAllActivity();
			Log.i("showActivityList", "oldActivitys-->"+oldActivitys.size());
			// Without adaptation items, the cached ones are padded with fixed ones. Five cached
			// items are shown as they are, four get only the first fixed item, and any other count
			// gets all fixed items. For example, 0 cached and 3 fixed gives 3 pages, and 2 cached
			// and 3 fixed gives 5.
			if (5!=oldActivitys.size()) {
				if (4==oldActivitys.size()) {
					if (fixActivitys.size()>0) {
						oldActivitys.add(fixActivitys.get(0));
					}
				}else{
					oldActivitys.addAll(fixActivitys);
				}

			}
		}
		
		return oldActivitys;
	}

	/**
	 * 获得当前日期
	 */
	private String getCurrentDay() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so it is incremented. Fields are not zero-padded, so March
		// 5 gives a string ending in "-3-5". The stored "currentDay" value is compared against
		// this exact format.
		month++;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String currentDay = String.valueOf(year) + "-" + month + "-" + day;
		Log.i("getCurrentDay", "currentDay-->" + currentDay);
		return currentDay;
	}
}
