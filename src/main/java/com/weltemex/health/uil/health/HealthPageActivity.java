/*
 * Runs the home health page: an ad banner that advances every four seconds and shows dot
 * indicators, the current solar-term card and tips, the user's constitution type with a panel that
 * expands for details, shortcut buttons to other screens, and the located city. Requests go out
 * through sendRequest with a numeric flag, and onJsonResponse switches on the "reqFlag" entry to
 * update the matching section. A Baidu LocationClient started from initView reports to
 * MyLocationListener. The listener compares the city with the one stored in preferences and either
 * saves it or asks through showConfirm before replacing it. The banner timer is a single-thread
 * scheduled executor that onStart, addAds or a page-scroll-state change creates when ads exist and
 * no timer is running, and that onStop or any page scroll shuts down.
 */
package com.weltemex.health.uil.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.MyAdsPagerAdapter;
import com.weltemex.health.bean.ActivityInfo;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.ActivityService;
import com.weltemex.health.ctl.net.service.HealthTipService;
import com.weltemex.health.ctl.net.service.QueryHealthDataService;
import com.weltemex.health.uil.fav.BuyMedicineActivity;
import com.weltemex.health.uil.fav.CityListActivity;
import com.weltemex.health.uil.fav.HealthCareActivity;
import com.weltemex.health.uil.fav.VisitDoctorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HealthPageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "HealthPageActivity";
	
	private ViewPager viewPager;//广告
	private LinearLayout dotsLayout;
	/**
	 * Number of banner pages, set by addAds; it stays 0 until the ad response arrives, so onStart
	 * cannot start the timer before then.
	 */
	private int count;
	/**
	 * Index of the banner page to show; ScrollTask advances it on the executor thread and
	 * onPageSelected overwrites it on the main thread.
	 */
	private int currentItem = 0;
	/**
	 * Dot indicator views, kept in the same order as imageViews so a page position indexes both.
	 */
	private List<View> dots;
	private List<View> imageViews;// 滚动的图片视图
	/**
	 * Null means no auto-advance is running; every place that starts one checks for null first,
	 * and every place that stops one sets it back to null.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	private FrameLayout goods;
	private FrameLayout solarTerms;
	private TextView solarTermTxt;
	private TextView bodyTitle;
	private TextView bodyType;
	private ImageView noActivityImg;
	private Button detailBtn;
	private TextView careful;
	private TextView address;
	private String currentCity;
	private double longitude;
	private double latitude;
	private LinearLayout bodyDetailLayout;
	private LinearLayout goTestLayout;
	private LinearLayout btnLayout;
	private RelativeLayout positionLayout;//用于定位的布局
	private Button goBtn;
	
	private Button buyMedicine; //买药
	private Button treatment; //就诊
	private Button healthcare; //体检
	/**
	 * Filled by the solar-term response and passed to SolarTermActivity; it is still empty if the
	 * card is tapped before that response arrives.
	 */
	private String picUrl = "";//节气图片
	
	private FrameLayout activityLayout; //设置高度
	private int viewPagerWidth;
	private int viewPagerHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.health_page_layout);		
		initView();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Flags 0 and 3 are how onJsonResponse tells these replies apart; sending them on every
		// resume refreshes the solar term and body type each time the page returns to the front.
		sendRequest(new HealthTipService(), 0);
		sendRequest(new QueryHealthDataService(), 3);
		
		//统计
		StatService.onResume(this);		
	}
	
	private void initView() {		
		//设置图片的高度和控件一致
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		viewPagerWidth = dm.widthPixels;  	
		// 0.5625 is 9/16, so a 1080 px wide screen gives 1080 * 0.5625 = 607.5, truncated by the
		// cast to a 607 px banner.
		viewPagerHeight = (int) (viewPagerWidth *0.5625);//16:9	 	
		
		solarTerms = (FrameLayout)findViewById(R.id.solar_term);
		solarTerms.setOnClickListener(this);	
		solarTermTxt = (TextView)findViewById(R.id.solar_term_txt);
		goods = (FrameLayout)findViewById(R.id.goods_img);
		goods.setOnClickListener(this);	
		
		bodyTitle = (TextView)findViewById(R.id.body_type_title);
		// Both body type views stay hidden until setBodyType finds a non-zero constitution.
		bodyTitle.setVisibility(View.GONE);
		bodyType = (TextView)findViewById(R.id.body_type);		
		bodyType.setVisibility(View.GONE);
		detailBtn = (Button)findViewById(R.id.detail);	
		careful = (TextView)findViewById(R.id.prompt);		
		bodyDetailLayout = (LinearLayout)findViewById(R.id.body_detail_layout);
		goTestLayout = (LinearLayout)findViewById(R.id.go_test);
		btnLayout = (LinearLayout)findViewById(R.id.button);
		goBtn = (Button)findViewById(R.id.go_test_btn);	
		
		positionLayout = (RelativeLayout)findViewById(R.id.position);
		positionLayout.setOnClickListener(this);
		address = (TextView)findViewById(R.id.address_txt);
						
		detailBtn.setOnClickListener(this); 
		goBtn.setOnClickListener(this);
		buyMedicine = (Button)findViewById(R.id.buy_medicine);
		buyMedicine.setOnClickListener(this);
		treatment = (Button)findViewById(R.id.visit);
		treatment.setOnClickListener(this);
		healthcare = (Button)findViewById(R.id.health_care);
		healthcare.setOnClickListener(this);
		
		noActivityImg = (ImageView)findViewById(R.id.no_activitys);
		activityLayout = (FrameLayout)findViewById(R.id.activity_layout);
		dotsLayout = (LinearLayout)findViewById(R.id.card_discount_dots);
		viewPager = (ViewPager)findViewById(R.id.card_discount_vp);
		LinearLayout.LayoutParams ff = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewPagerHeight);
		// Gives the banner container the full width and the 16:9 height computed above, matching
		// the height addAds gives each page.
		activityLayout.setLayoutParams(ff); 
		//定位位置
		initLocation();
		//获取广告信息
		sendRequest(new ActivityService(), 5, "ad", 0, 5);		
	}

	/**
	 * 点击事件：
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail: //查看体质详情
			// The button label doubles as the toggle state: "详情" expands and "收起" collapses, so
			// both labels must match the strings set below exactly.
			if(detailBtn.getText().equals("详情")){
				setBodyDetailInfo();
				detailBtn.setText("收起");
			} else if(detailBtn.getText().equals("收起")){//收起
				// Clearing the panel is what keeps the next expand from appending a second copy,
				// since setBodyDetailInfo only adds views.
				bodyDetailLayout.removeAllViews();
				detailBtn.setText("详情");
			}
			break;
		case R.id.goods_img: //商品
			Intent goodsIntent=new Intent(this, AllGoodsActivity.class); 
			startActivity(goodsIntent);
			break;
		case R.id.solar_term: //节气
			Intent solarTermIntent=new Intent(this, SolarTermActivity.class); 
			solarTermIntent.putExtra("picUrl", picUrl);
			startActivity(solarTermIntent);
			break;
		case R.id.go_test_btn: //进入测试
			Intent testIntent = new Intent(this, MyHealthActivity.class);
			startActivity(testIntent);
			break;
		case R.id.position: //选择定位城市
			goToCityList();
			break;
		case R.id.buy_medicine: //买药
			Intent buyMedicineIntent = new Intent(this, BuyMedicineActivity.class);
			startActivity(buyMedicineIntent);
			break;
		case R.id.visit: //就诊
			Intent visitIntent = new Intent(this, VisitDoctorActivity.class);
			startActivity(visitIntent);
			break;
		case R.id.health_care: //体检
			Intent healthCareIntent = new Intent(this, HealthCareActivity.class);
			startActivity(healthCareIntent);
			break;
		default:
			break;
		}		
	}	
	
	/**
	 * Inflates one detail_layout per constitution into bodyDetailLayout. A secondary constitution
	 * of 0 means there is none: one panel shows the primary text and its title stays hidden.
	 * Otherwise two titled panels are added, primary first and secondary second. It only appends,
	 * so the panel must be empty before it is called.
	 */
	private void setBodyDetailInfo(){
		if(MyApplication.getInstance().getHealthMessage().getConsitution2() == 0){
			View view = getPartView(R.layout.detail_layout);
			TextView bodyDetailTxt = (TextView)view.findViewById(R.id.body_detail);
			bodyDetailTxt.setText(BodyTypeInfo.getBodyInfo(MyApplication.getInstance().getHealthMessage()
					.getConstitution()).get("info"));
			
			bodyDetailLayout.addView(view);
		} else {
			for (int i = 0; i < 2; i++) {
				View view = getPartView(R.layout.detail_layout);
				TextView bodyDetailType = (TextView)view.findViewById(R.id.body_detail_title);
				bodyDetailType.setVisibility(View.VISIBLE);
				TextView bodyDetailTxt = (TextView)view.findViewById(R.id.body_detail);
				if(i == 0){
					bodyDetailType.setText(AnalysisUtil.getBodyType(MyApplication.getInstance().getHealthMessage().getConstitution()));
					bodyDetailTxt.setText(BodyTypeInfo.getBodyInfo(MyApplication.getInstance().getHealthMessage().getConstitution()).get("info"));
				} else {
					bodyDetailType.setText(AnalysisUtil.getBodyType(MyApplication.getInstance().getHealthMessage().getConsitution2()));
					bodyDetailTxt.setText(BodyTypeInfo.getBodyInfo(MyApplication.getInstance().getHealthMessage().getConsitution2()).get("info"));
				}				
				bodyDetailLayout.addView(view);
			}
		}
		
	}

	/**
	 * A primary constitution of 0 means no test has been taken, and only the go-test prompt is
	 * shown. Otherwise it shows the type text and buttons and hides the prompt.
	 */
	private void setBodyType(){
		//判断是否做过测试
		if(MyApplication.getInstance().getHealthMessage().getConstitution() != 0){			
			bodyTitle.setVisibility(View.VISIBLE);
			bodyType.setVisibility(View.VISIBLE);
			if(MyApplication.getInstance().getHealthMessage().getConsitution2() != 0){					
				// With primary type A and secondary type B the label reads "A  兼向于  B"; without a
				// secondary it is just "A".
				bodyType.setText(AnalysisUtil.getBodyType(MyApplication.getInstance().getHealthMessage().getConstitution()) + "  兼向于  " 
						+ AnalysisUtil.getBodyType(MyApplication.getInstance().getHealthMessage().getConsitution2()));
			} else {
				bodyType.setText(AnalysisUtil.getBodyType(MyApplication.getInstance().getHealthMessage().getConstitution()));
			}							
			bodyTitle.setVisibility(View.VISIBLE);
			bodyType.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
			goTestLayout.setVisibility(View.GONE);
		} else {
			goTestLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		if (map != null) {
			// Every reply must carry "reqFlag"; the cast unboxes it to pick the section to update.
			int reqFlag = (Integer) map.get("reqFlag");		
			switch (reqFlag) {
			case 0: //节气
				picUrl = map.get("picUrl").toString();
				// Fields arriving as the text "null" are skipped, so the card keeps its previous
				// text.
				if(!map.get("solarName").toString().equals("null")){
					solarTermTxt.setText(map.get("solarName").toString());
				}				
				if(!map.get("solarTips").toString().equals("null")){
					((TextView)findViewById(R.id.solar_term_tip)).setText(map.get("solarTips").toString().replace(" ", ""));
				}
				//提示语
				if(!map.get("constitutionTips").toString().equals("null") && !map.get("constitutionTips").toString().equals("")){
					careful.setText(map.get("constitutionTips").toString());
					careful.setVisibility(View.VISIBLE);
				} else {
					careful.setVisibility(View.GONE);
				}
				break;
			case 3: //健康数据
				setBodyType();
				break;
			// Flag 2 refreshes the body type in the same way as flag 3.
			case 2:
				setBodyType();
				break;
			case 5: //广告
				List<ActivityInfo> activityInfoList = (ArrayList<ActivityInfo>)map.get("activityInfoList");
				int size = activityInfoList.size();
				// An empty list shows the no-activity image, and addAds then builds no pages, so
				// count stays 0 and no timer starts.
				if(size == 0){//无活动
					noActivityImg.setVisibility(View.VISIBLE);
				} else {
					noActivityImg.setVisibility(View.GONE);
				}				
				// 加入广告信息
				List<ActivityInfo> tempList = new ArrayList<ActivityInfo>();
				
				// Copies every entry, in order, into the list handed to addAds.
				for (int i = 0; i < size; i++) {
					activityInfoList.get(i).getType();
					tempList.add(activityInfoList.get(i));
				}				
				
				addAds(tempList);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 获取layout中的view
	 * @param layoutId
	 */
	public View getPartView(int layoutId) {
		// Inflates with no parent, so the caller must attach the view itself, as setBodyDetailInfo
		// does with addView.
		View mainView = null;
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);				  
		mainView = mInflater.inflate(layoutId, null);	
		
		return mainView;
	}
	
	@Override
	protected void onPause() {
		//统计
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * 当Activity显示出来后，每四秒钟切换一次图片显示
	 */
	@Override
	public void onStart() {
		// Restarts auto-advance after onStop, with a 1 s delay and a 4 s period. On the first
		// start count is still 0, so addAds starts the timer instead.
		if (count > 0 && scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		}
		super.onStart();
	}
	
	/**
	 * 当Activity不可见的时候停止切换
	 */
	@Override
	public void onStop() {
		if (scheduledExecutorService != null) {
			// Shutting down and nulling lets the next onStart create a fresh executor, since a
			// shut-down executor cannot be reused.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		//停止定位
		mLocationClient.stop();
		super.onDestroy();
	}
	
	/**
	 * Builds one full-width ImageView per ad at the banner height, plus a dot for each with the
	 * first dot highlighted. It then installs the adapter and page listener and starts the timer
	 * if none is running.
	 */
	private void addAds(List<ActivityInfo> tempList) {
		count = tempList.size();
		imageViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, viewPagerHeight);	
			imageView.setLayoutParams(layoutParams);
			// CENTER applies while the image loads; onLoadingComplete switches to FIT_XY so the
			// loaded image stretches to fill the 16:9 frame.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);					
			wm.getDefaultDisplay().getWidth();
			
			ImageLoader.getInstance().displayImage(
					tempList.get(i).getLogo(), imageView,  new ImageLoadingListener() {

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
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.FIT_XY);
						}

						@Override
						public void onLoadingCancelled(
								String imageUri, View view) {
						}
						
					});			
			
			imageViews.add(imageView);
			
			ImageView dotsView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 5);
			dotsView.setLayoutParams(params);
			dotsView.setBackgroundResource(R.drawable.banner);
			if (i == 0) {
				dotsView.setBackgroundResource(R.drawable.banner_icon);
			}
			dotsLayout.addView(dotsView);
			dots.add(dotsView);
		}
		// The adapter receives the views and the ad list, whose positions match one to one.
		viewPager.setAdapter(new MyAdsPagerAdapter(this, imageViews, tempList));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		if (count > 0 && scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		}
	}
	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				// Wraps around: with 3 pages the index goes 0, 1, 2, 0. This runs off the main
				// thread, so it only posts a message and the handler moves the page.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage()
						.sendToTarget();
			}
		}

	}

	/**
	 * 在主线程中切换到当前页
	 * 
	 * 
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The message carries nothing; the handler always jumps to the latest currentItem.
			viewPager.setCurrentItem(currentItem);
		}

	};
	
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Last highlighted dot; it starts at 0 to match the first dot highlighted in addAds.
		 */
		private int oldPosition = 0;

		public void onPageSelected(int position) {					
			// Keeps currentItem in step so auto-advance continues from a page the user swiped to.
			currentItem = position;		
			dots.get(oldPosition).setBackgroundResource(R.drawable.banner);
			dots.get(position).setBackgroundResource(R.drawable.banner_icon);
			oldPosition = position;
		}
		
		/**
		 * Together with onPageScrolled this pauses auto-advance while a page moves. Any scroll,
		 * whether from a swipe or from setCurrentItem, shuts the timer down, and the next state
		 * change starts a new one with a 2 s delay.
		 */
		public void onPageScrollStateChanged(int state) {
			/**
			 * 开始
			 */
			if (count > 0 && scheduledExecutorService == null) {
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2,
						4, TimeUnit.SECONDS);
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			/**
			 * 中间暂停
			 */
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
				scheduledExecutorService = null;
			}
		}

	}
	
	/**
	 * Creates the location client, registers MyLocationListener and starts periodic requests. The
	 * client is stopped by the listener after a fix with a city, or by onDestroy.
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		//修改定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开GPS
		option.setAddrType("all");//设置地址信息
		option.setCoorType("bd09ll");//设置返回坐标类型
		// Requests repeat every 5 s until a fix with a city arrives. onReceiveLocation stops the
		// client only in that case, so a null city keeps it retrying until onDestroy stops it.
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		// Address details are requested so that the fix carries the city name the listener depends
		// on.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * 定位SDK监听函数
	 */  
	public class MyLocationListener implements BDLocationListener {
		
	    @Override      
	    public void onReceiveLocation(BDLocation location) {
	    	// Null reports are ignored and the client keeps retrying.
	    	if (location != null) {
	    		currentCity = location.getCity();
		    	latitude = location.getLatitude();
		    	longitude = location.getLongitude();
		    	// With no city the user sees a failure toast and the no-activity image, and the
		    	// client is not stopped, so it tries again in 5 s.
		    	if(currentCity == null){
		    		Toast.makeText(HealthPageActivity.this, "定位失败", Toast.LENGTH_LONG).show();
		    		noActivityImg.setVisibility(View.VISIBLE);
		    	} else{
		    		//截取到市为止
		    		String showCity = currentCity;
			    	// showCity keeps the text before 市, or the whole name when it has no 市. The
			    	// full name is what gets stored.
			    	if(currentCity.contains("市")){
			    		// For example "杭州市" is shown as "杭州", while the full "杭州市" is what gets
			    		// compared and saved.
			    		showCity = currentCity.substring(0, currentCity.indexOf("市"));
			    	}
			    	
			    	String savedCity = PreferenceUtils.getString(HealthPageActivity.this, "currentCity");
			    	// On a first run (nothing saved) or when the city is unchanged, the city and
			    	// coordinates are saved silently; a different city waits for the user to
			    	// confirm.
			    	if(currentCity.equals(savedCity) || TextUtils.isEmpty(savedCity)){
			    		address.setText(showCity);
			    		PreferenceUtils.setString(HealthPageActivity.this, "currentCity", currentCity);
			    		PreferenceUtils.setString(HealthPageActivity.this, "longitude", String.valueOf(longitude));
			    		PreferenceUtils.setString(HealthPageActivity.this, "latitude", String.valueOf(latitude));
			    	} else{
			    		showConfirm("当前城市已变更,是否替换？", 0);
			    	}
		    	          
		    		// Stops after any fix with a city, even while the dialog is open; okBtnClick
		    		// later reads the city and coordinates this fix left in the fields.
		    		mLocationClient.stop();
		    	}
	    	}	 	        
	    }
	}	
	/**
	 * The type is passed through to okBtnClick. Cancel puts the stored city back into the label as
	 * stored, without trimming 市.
	 */
	public void showConfirm(String msg,final int type) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).
		setPositiveButton("确定", new DialogInterface.OnClickListener() {                                                
			public void onClick(DialogInterface dialog, int whichButton) {
			okBtnClick(type);
		}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//上次已定位城市显示
		    		address.setText(PreferenceUtils.getString(HealthPageActivity.this, "currentCity"));
					dialog.dismiss();
				}
			}).show();
	}
	/**
	 * 确认按钮的点击事件
	 */
	private void okBtnClick(int type) {
		// Type 0 adopts the located city. The stored currentCityId, which onActivityResult sets
		// for a city picked from the list, is removed so it no longer pairs with the new name.
		switch (type) {
		case 0:
    		//截取到市为止
    		String showCity = currentCity;
	    	if(currentCity.contains("市")){
	    		showCity = currentCity.substring(0, currentCity.indexOf("市"));
	    	}
	    	address.setText(showCity);
			PreferenceUtils.setString(HealthPageActivity.this, "currentCity", currentCity);
			PreferenceUtils.delString(HealthPageActivity.this, "currentCityId");
			PreferenceUtils.setString(HealthPageActivity.this, "longitude", String.valueOf(longitude));
			PreferenceUtils.setString(HealthPageActivity.this, "latitude", String.valueOf(latitude));
			break;
		}	
	}	
	@Override
	protected void goToCityList() {
		// Passes the stored city if there is one, otherwise the located one, which is still null
		// before any fix.
		Intent intent = new Intent(this, CityListActivity.class);
		if(!TextUtils.isEmpty(PreferenceUtils.getString(HealthPageActivity.this, "currentCity"))){
			intent.putExtra("currentCity", PreferenceUtils.getString(HealthPageActivity.this, "currentCity"));
		} else {
			intent.putExtra("currentCity", currentCity);
		}		
		startActivityForResult(intent, 100);		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 means a city was picked, and the extras then must hold "city". The
		// stored coordinates are left as the last located fix.
		if(resultCode == 1){
			String tempCity = data.getExtras().getString("city");
			//截取到市为止
    		if(tempCity.contains("市")){
    			String showCity = tempCity.substring(0, tempCity.indexOf("市"));	
    			address.setText(showCity);
	    	} else {
	    		address.setText(tempCity);
	    	}
			// A missing "cityId" reads as 0, and that 0 is stored as the id.
			int cityId = data.getExtras().getInt("cityId");
			PreferenceUtils.setString(HealthPageActivity.this, "currentCity", tempCity);
			PreferenceUtils.setInt(HealthPageActivity.this, "currentCityId", cityId);
		}
	}
}
