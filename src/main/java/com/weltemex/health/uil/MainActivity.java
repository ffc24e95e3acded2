/*
 * Hosts the app's five bottom tabs as embedded activities under a title bar and a right-side slide
 * menu, and keeps the menu's badges and bracelet binding state current. onCreate builds the drawer
 * before the tabs, then starts the Baidu location client, the phone step service, a new-message
 * request and the push service, and registers a broadcast receiver. Bracelet connection news
 * arrives on handler as a GATT action string and switches step counting between the phone service
 * and the bracelet; switching Bluetooth on reruns autoBunding after a 3 second delay. Badge state
 * is shared in faceNew, reportNew, messageNew and the cardRed preference, and is recomputed in
 * onResume, the receiver and dataCallBack. The located city in currentCity is matched against the
 * stored wholeCurrentCity preference when tab1 is shown or the city list returns.
 */
package com.weltemex.health.uil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.weltemex.health.AppManager;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.SlideMenuAdapter;
import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.ToastUtil;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.service.IsHaveNewMessageService;
import com.weltemex.health.ctl.net.task.Task;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.lcl.RefreshDataInterface;
import com.weltemex.health.uil.analyze.AnalyzePageActivity;
import com.weltemex.health.uil.fav.AllCityActivity;
import com.weltemex.health.uil.fav.FavPageActivity;
import com.weltemex.health.uil.health.HealthPageActivity;
import com.weltemex.health.uil.home.HomePageActivity;
import com.weltemex.health.uil.myview.TitleView;
import com.weltemex.health.uil.service.StepService;
import com.weltemex.health.uil.sport.SportsGPSActivity;
import com.weltemex.health.uil.sport.SportsPageActivity;
import com.weltemex.health.uil.user.ConsultActivity;
import com.weltemex.health.uil.user.MyAccountActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

@SuppressLint("NewApi")
public class MainActivity extends ActivityGroup implements Task.DataCallBack{
	
	/**
	 * 定位实例对象
	 */
	private LocationClient mLocationClient = null;
	
	/**
	 * 定位监听器
	 */
	private BDLocationListener myListener = new MyLocationListener();
	
	/**
	 * Last city from the location listener; empty until a fix arrives and possibly null when a fix
	 * names no city, which the tab1 logic treats as empty through TextUtils.isEmpty.
	 */
	private String currentCity = "";
	private double latitude;
	private double longitude;
	/**
	 * A face or report flag counts as new only while the preference of the same name is false;
	 * messageNew comes from the isHaveMessage broadcast or the flag-21 reply.
	 */
	private boolean faceNew = false;
	private boolean reportNew = false;
	private boolean messageNew = false;
	
	/**
	 * True until tab1 is first shown, so the city-change prompt can appear at most once per
	 * activity instance.
	 */
	private boolean isfirstEnter = true;
	
	private MenuDrawer mMenuDrawer = null;
	
	private TabHost tabHost;
	private TitleView ttV;
	private ListView slideMenuList;
	private SlideMenuAdapter adapter;
	private TextView nickName;
	private Handler mHandler;
	/**
	 * Created in onCreate and reused, so the same step service is started and stopped as the
	 * bracelet disconnects or connects.
	 */
	private Intent stepService;
	/*主线程的handler，手环连接状态*/
	private Handler handler = new Handler(){
        public void handleMessage(Message msg){
        	String action = (String) msg.obj;
    		if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
    			Log.i("MainActivity", "切换至手环计步");
    			//与手环连接成功，关闭手机计步
    			stopService(stepService);
    			adapter.setBindFlag(BLEManager.getInstance().getConnected());
    			adapter.notifyDataSetChanged();
    			
    			if(MyApplication.getInstance().sportRefreshData != null){
    				
    				MyApplication.getInstance().sportRefreshData.tranmitBundingState(true);
    			}
    		} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
    			Log.i("MainActivity", "切换至手机计步");
    			//与手环断开，开启手机计步
    			startService(stepService);
    			adapter.setBindFlag(BLEManager.getInstance().getConnected());
    			adapter.notifyDataSetChanged();
    			
    			if(MyApplication.getInstance().sportRefreshData != null){
    				
    				MyApplication.getInstance().sportRefreshData.tranmitBundingState(false);
    			}
    		}
        	super.handleMessage(msg);
        }
    };
	
    /**
     * Static, so its value is shared by every instance; onDestroy stops the BLE scan only when it
     * is true.
     */
    public static boolean isHandOpenBluetooth = false ;
    
    /**
     * Receives the delayed message posted on the first back press and clears the exit flag, which
     * closes the double-press window.
     */
    private Handler timeHandler = new Handler(){
        public void handleMessage(Message msg){
        	exiteFlag = false ;
            super.handleMessage(msg);
        }
    };
    private boolean exiteFlag = false ;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The drawer must be built first: it sets the content view, so findViewById in iniView
		// finds the tab host and title only after this, and it creates the adapter used below.
		iniRightOrLeftView();
        
        // Extras default to false, so a plain launch shows no face or report badge.
        faceNew = getIntent().getBooleanExtra("faceFlag",false);
        reportNew = getIntent().getBooleanExtra("reportFlag",false);
        
		iniView();
		initLocation();
		// Face takes precedence: when both are new, only the face badge is shown in the menu.
		if(faceNew && !PreferenceUtils.getBoolean(this,"faceFlag") 
				|| reportNew && !PreferenceUtils.getBoolean(this,"reportFlag")){
			if(faceNew && !PreferenceUtils.getBoolean(this,"faceFlag")){
	        	adapter.setIsNewMessage(true,false);
	        }else{
	        	adapter.setIsNewMessage(false,true);
	        }
			ttV.setNewMessage(true);
		}
		
		// When the cardRed preference is not true, the pay red dot and the title badge are shown.
		if(!PreferenceUtils.getBoolean(this,"cardRed")){
			
			ttV.setNewMessage(true);
			adapter.setIsShowPayRed(true);
	        adapter.notifyDataSetChanged();
		}
		
		mHandler = new Handler();
		stepService = new Intent(this,StepService.class);
		// Phone step counting starts here; handler stops it again once the bracelet connects.
		startService(stepService);
		
		// The 21 is the reqFlag value that dataCallBack checks for.
		sendRequest(new IsHaveNewMessageService(),21);
		
		registerBroadcastReceiver();//注册广播接收器
		PushManager.stopWork(this);
        PushManager.startWork(this,  
                PushConstants.LOGIN_TYPE_API_KEY,  
                "YOUR_BAIDU_PUSH_API_KEY"); 
	    }
	 
    /**
     * Starts a scan only when a bracelet was saved before; stopping needs no such check.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
        	BraceletDevice temp = Util.getBraceletDevice(this);
        	if(temp != null){
        		Log.i("MainActivity", "startLeScan");
        		BLEManager.getInstance().getBluetoothAdapter().startLeScan(BLEManager.getInstance().mLeScanCallback);
        	}else{
        		Log.i("scanLeDevice", "temp == null");
        	}
        } else {
        	Log.i("MainActivity", "stopLeScan");
        	BLEManager.getInstance().getBluetoothAdapter().stopLeScan(BLEManager.getInstance().mLeScanCallback);
        }
    }
    
    /**
     * Registers handler with the manager first so connection messages reach this activity. With
     * the adapter off it asks the user to enable Bluetooth using RESULT_FIRST_USER as the request
     * code, whose refusal onActivityResult handles; switching on later reaches here again through
     * the receiver and blueHandler.
     */
    private void autoBunding(){
    	BLEManager manager = BLEManager.getInstance();
    	manager.setMainHandler(handler);
    	//判断蓝牙是否开启
       if(!manager.getBluetoothAdapter().isEnabled()){
    	   manager.phoneBlueToothFlag = false;
        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		startActivityForResult(enableBtIntent,Activity.RESULT_FIRST_USER);
        }else{
        	manager.phoneBlueToothFlag = true;
        	scanLeDevice(true);
        }
    }	
	
     /**
      * Recomputes the title badge and menu indicators from the four badge sources on each return,
      * so they match the preferences as they stand now.
      */
     protected void onResume() {
    	 if(nickName != null){
    		 nickName.setText(PreferenceUtils.getString(MainActivity.this, "nickname"));
    	 }
    	 
    	 if(!faceNew && !reportNew && PreferenceUtils.getBoolean(this,"cardRed") && !messageNew){
 	    	ttV.setNewMessage(false);
 	    	adapter.setIsShowPayRed(false);
 	    	adapter.notifyDataSetChanged();
    	} 
 	// Any source pending: title badge on, then each menu indicator follows its own source, with
 	// face preferred over report as in onCreate.
 	if(faceNew && !PreferenceUtils.getBoolean(this,"faceFlag") 
 			|| reportNew && !PreferenceUtils.getBoolean(this,"reportFlag") 
		|| !PreferenceUtils.getBoolean(this,"cardRed") || messageNew){
 		
		ttV.setNewMessage(true);//top消息
		if(faceNew && !PreferenceUtils.getBoolean(this,"faceFlag") 
				|| reportNew && !PreferenceUtils.getBoolean(this,"reportFlag")){
        	if(faceNew && !PreferenceUtils.getBoolean(this,"faceFlag")){
        		adapter.setIsNewMessage(true,false);
	        }else{
	        	adapter.setIsNewMessage(false,true);
	        }
        }else{
        	adapter.setIsNewMessage(false,false);
        }
		if(messageNew){
			adapter.setIsHaveNewMessage(true);
		}else{
			adapter.setIsHaveNewMessage(false);
		}
		// The pay dot is only cleared here; onCreate is where it is set when cardRed is not true.
		if(PreferenceUtils.getBoolean(this,"cardRed")){
			
			adapter.setIsShowPayRed(false);
		}
    }else{
    	ttV.setNewMessage(false);
		adapter.setIsNewMessage(false,false);
		adapter.setIsShowPayRed(false);
    }
    	super.onResume();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void iniView(){
		tabHost = (TabHost) findViewById(R.id.function_tabhost);
		ttV = (TitleView) findViewById(R.id.title_tv);
		ttV.setMenuDrawer(mMenuDrawer);
		// Setup with the local activity manager must come before addTab, because each tab's
		// content is an Intent run as an embedded activity.
		tabHost.setup(this.getLocalActivityManager());
		
		// Tabs are added in the order tab3, tab4, tab5, tab2, tab1, so index 0 is the home tab and
		// index 3 is tab2, the index onActivityResult selects.
		installBottomTab("tab3", R.string.home_str, HomePageActivity.class);
		installBottomTab("tab4", R.string.sport_str, SportsPageActivity.class);
		installBottomTab("tab5", R.string.analyze_str, AnalyzePageActivity.class);
		installBottomTab("tab2", R.string.heath_str, HealthPageActivity.class);
		installBottomTab("tab1", R.string.fav_str, FavPageActivity.class);
		
		ttV.setLeftVisible(false);
		ttV.leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCityList();
			}
		});
		ttV.gpsTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gpsIntent = new Intent(MainActivity.this, SportsGPSActivity.class);
				startActivity(gpsIntent);
			}
		});
		ttV.doctorTxt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent consultIntent = new Intent(MainActivity.this, ConsultActivity.class);
				startActivity(consultIntent);
			}
		});
		// Each tab sets which title bar controls show; only tab1 uses the city button and
		// location, so each other tab stops the location client.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				if(tabId.equals("tab1")){
					ttV.changeTitleName(R.string.fav_str);
					ttV.setTitleVisibility(View.VISIBLE);
					ttV.setLeftVisible(true);
					ttV.setGPSVisible(false);
					ttV.setDoctorTxtVisible(false);
					
					String temp = PreferenceUtils.getString(MainActivity.this, "wholeCurrentCity");
					// 还没定到城市时重新开始定位（其他页签会停掉它）
					if(mLocationClient != null && TextUtils.isEmpty(currentCity)){
						mLocationClient.start();
					}
					
					// Located city differs from the stored one on the first visit: the stored city
					// is shown and the user is asked whether to replace it, which okBtnClick does.
					if(!TextUtils.isEmpty(currentCity) && !currentCity.equals(temp) 
							&& !TextUtils.isEmpty(temp)&& isfirstEnter){
						String showCity;
						// Shows the name cut before the first 市, e.g. a three-character name
						// ending in 市 shows its first two characters.
						if(temp.contains("市")){
							showCity = temp.substring(0, temp.indexOf("市"));
							ttV.changeCity(showCity);
						}else{
							ttV.changeCity(temp);
						}
						showConfirm("当前城市已变更,是否替换？",0);
						
					}else if(TextUtils.equals(currentCity, temp) && !TextUtils.isEmpty(temp)){
							
						// Located and stored city agree, so the name is shown and the latest
						// coordinates are stored with it.
						if(currentCity.contains("市")){
							String showCity = currentCity.substring(0, currentCity.indexOf("市"));
							ttV.changeCity(showCity);
						}else{
							ttV.changeCity(currentCity);
						}
						PreferenceUtils.setString(MainActivity.this, 
								"wholeCurrentCity", currentCity);
						PreferenceUtils.setString(MainActivity.this, 
								"wholeCurrentLongitude", String.valueOf(longitude));
						PreferenceUtils.setString(MainActivity.this, 
								"wholeCurrentLatitude", String.valueOf(latitude));
						
					}else if(!TextUtils.isEmpty(currentCity) && TextUtils.isEmpty(temp)){//定位成功但缓存为空
						
						if(currentCity.contains("市")){
							String showCity = currentCity.substring(0, currentCity.indexOf("市"));
							ttV.changeCity(showCity);
						}else{
							ttV.changeCity(currentCity);
						}
						PreferenceUtils.setString(MainActivity.this, 
								"wholeCurrentCity", currentCity);
						PreferenceUtils.setString(MainActivity.this, 
								"wholeCurrentLongitude", String.valueOf(longitude));
						PreferenceUtils.setString(MainActivity.this, 
								"wholeCurrentLatitude", String.valueOf(latitude));
					}
					// Cleared after each tab1 visit whichever branch ran, so later visits do not
					// prompt.
					isfirstEnter = false;
				}else if(tabId.equals("tab2")){
					if(mLocationClient != null){
						mLocationClient.stop();
					}
					ttV.setLeftVisible(false);
					ttV.setTitleVisibility(View.VISIBLE);
					ttV.changeTitleName(R.string.heath_str);
					ttV.setGPSVisible(false);
					ttV.setDoctorTxtVisible(false);
				}else if(tabId.equals("tab3")){
					if(mLocationClient != null){
						mLocationClient.stop();
					}
					ttV.setLeftVisible(false);
					ttV.setTitleVisibility(View.VISIBLE);
					ttV.changeTitleName(R.string.home_str);
					ttV.setGPSVisible(false);
					ttV.setDoctorTxtVisible(true);
				}else if(tabId.equals("tab4")){
					if(mLocationClient != null){
						mLocationClient.stop();
					}
					ttV.setLeftVisible(false);
					ttV.changeTitleName(R.string.sport_str);
					ttV.setTitleVisibility(View.VISIBLE);
					ttV.setGPSVisible(true);
					ttV.setDoctorTxtVisible(false);
				}else if(tabId.equals("tab5")){
					if(mLocationClient != null){
						mLocationClient.stop();
					}
					ttV.setGPSVisible(false);
					ttV.setLeftVisible(false);
					ttV.setDoctorTxtVisible(false);
					ttV.setTitleVisibility(View.VISIBLE);
					ttV.changeTitleName(R.string.analyze_str);
				}
			}
		});
		ttV.setTitleVisibility(View.VISIBLE);
		
		// Only the binding-state callback acts: it marks the menu as bound and redraws it; the
		// other callbacks do nothing.
		MyApplication.getInstance().refreshMainData = new RefreshDataInterface() {
			
			@Override
			public void tranmitStringData(String data) {
			}
			
			@Override
			public void tranmitBundleData(Bundle bundle) {
			}
			
			@Override
			public void sportStatus(boolean isPhone) {
			}
			
			@Override
			public void tranmitBundingState(boolean state) {
				
				adapter.setBindFlag(true);
				adapter.notifyDataSetChanged();
				
			}
		};
		
	}
	
	/**
	 * @param tab tab标签
	 * @param tabName 标签名称资源id
	 * @param act 对应页面
	 */
	private void installBottomTab(String tab, int tabName, Class<?> act){
		// A tab id other than tab1 to tab5 leaves the icon without a background.
		LinearLayout tabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_menu, null);
		ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_iv);
		if (tab.equals("tab1")){
			tabIcon.setBackgroundResource(R.drawable.fav_selected_state);
		}else if (tab.equals("tab2")){
			tabIcon.setBackgroundResource(R.drawable.health_selected_state);
		}else if (tab.equals("tab3")){
			tabIcon.setBackgroundResource(R.drawable.home_selected_state);
		}else if (tab.equals("tab4")){
			tabIcon.setBackgroundResource(R.drawable.sport_selected_state);
		}else if(tab.equals("tab5")){
			tabIcon.setBackgroundResource(R.drawable.analyze_selected_state);
		}

        Intent contentIntent = new Intent(this, act);
		
		// The id given here is what onTabChanged receives.
		tabHost.addTab(tabHost.newTabSpec(tab).setIndicator(tabView).setContent(contentIntent));
	}
	
	private void iniRightOrLeftView(){
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,Position.RIGHT,0);
		// Menu width is three quarters of the screen in integer steps: 1080 / 4 = 270, times 3 =
		// 810 pixels; 1081 also gives 810 because the division truncates first.
		mMenuDrawer.setMenuSize(Position.RIGHT, MyApplication.screenWidth / 4 * 3);
		// Bezel mode opens the drawer only by a swipe from the screen edge, so swipes inside the
		// tab pages stay with them.
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		mMenuDrawer.setContentView(R.layout.layout_main_page);
		mMenuDrawer.setDropShadowEnabled(false);
		View rightView = LayoutInflater.from(this).inflate(R.layout.layout_right_menu, null);
		slideMenuList = (ListView) rightView.findViewById(R.id.menu_list);
		adapter = new SlideMenuAdapter(this);
		// The initial bind icon reflects the connection right now; handler and onActivityResult
		// keep it current.
		adapter.setBindFlag(BLEManager.getInstance().getConnected());
		slideMenuList.setAdapter(adapter);
		mMenuDrawer.setRMenuView(rightView);
		
		ImageView userPhoto = (ImageView) rightView.findViewById(R.id.user_photo);
		userPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,MyAccountActivity.class);
				startActivity(intent);
			}
		});
		nickName = (TextView) rightView.findViewById(R.id.user_name);
		nickName.setText(PreferenceUtils.getString(MainActivity.this, "nickname"));
		// Binding is attempted only where BLEManager reports support; otherwise no scan or enable
		// prompt happens.
		if(BLEManager.getInstance().isSupportServiceFlag()){
			autoBunding();
		}
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // Branches test resultCode first, so 101 and 102 are handled whatever request opened
		    // the screen. For 101, data must be non-null and carry city and cityId extras.
		    if(resultCode == 101){
		    	
		    	String tempCity = data.getExtras().getString("city");
		    	String showCity;
				
				if(tempCity.contains("市")){
					showCity = tempCity.substring(0, tempCity.indexOf("市"));
					ttV.changeCity(showCity);
				}else{
					ttV.changeCity(tempCity);
				}
		    	int cityId = data.getExtras().getInt("cityId");
		    	//将城市信息更新
		    	PreferenceUtils.setString(this, "wholeCurrentCity", tempCity);
		    	// Stored under wholecurrentCityId, the key okBtnClick deletes when the located
		    	// city is adopted.
		    	PreferenceUtils.setInt(this, "wholecurrentCityId", cityId);
		    	}else if(resultCode == 102){
		    		boolean check = data.getBooleanExtra("check", false);
		    		if(check){
		    			if(mMenuDrawer != null){
		    				mMenuDrawer.closeMenu();
		    			}
		    			// Index 3 is tab2, the fourth tab added in iniView.
		    			tabHost.setCurrentTab(3);
		    		}
		    	}else if(requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_CANCELED){
		    		BLEManager.getInstance().phoneBlueToothFlag = false;
		    		ToastUtil.getInstance().showLongToast(R.string.open_bluetooth_prompt);
		    	}else if(requestCode == 2000 && resultCode == 2001){
		    		Log.i("MainActivity", "蓝牙绑定成功");
		    		adapter.setBindFlag(BLEManager.getInstance().getConnected());
		    		adapter.notifyDataSetChanged();
		    	}else if(requestCode == 2000 && resultCode == 2002){
		    		Log.i("MainActivity", "蓝牙绑定失败");
		    		adapter.setBindFlag(BLEManager.getInstance().getConnected());
		    		adapter.notifyDataSetChanged();
		    		if(MyApplication.getInstance().sportRefreshData != null){
		    			MyApplication.getInstance().sportRefreshData.tranmitBundingState(false);
		    		}
		    	}else if(resultCode == 2014){
		    		// Rescans with the manager's toastMessageFlag set, and only when a bracelet is
		    		// saved.
		    		BraceletDevice temp = Util.getBraceletDevice(this);
		        	if(temp != null){
		        		BLEManager.getInstance().toastMessageFlag = true;
		        		BLEManager.getInstance().getBluetoothAdapter().startLeScan(BLEManager.getInstance().mLeScanCallback);
		        	}
		    	}
	    }
		@Override
		protected void onDestroy() {
			// The scan is stopped only when isHandOpenBluetooth is set. The receiver unregistered
			// below is the one registered in onCreate.
			if(BLEManager.getInstance().isSupportServiceFlag()){
				BLEManager manager = BLEManager.getInstance();
				manager.unbindService();
				if(isHandOpenBluetooth){
					scanLeDevice(false);
				}
			}
			unregisterReceiver(mBroadcastReceiver);
			// The location client may still be running if no fix ever named a city, so it is
			// stopped here.
			mLocationClient.stop();
			super.onDestroy();
		}
	    @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// The back key is handled on ACTION_UP only, and both its events are consumed. Other
			// keys go on to the views and the default handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// An open or opening drawer is closed first, so back never exits while the menu
				// shows.
				int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState == MenuDrawer.STATE_OPEN
						|| drawerState == MenuDrawer.STATE_OPENING) {
					mMenuDrawer.closeMenu();
				} else {
					// The first press arms a three-second window and a second press inside it
					// exits; presses at 0 s and 2 s exit, presses at 0 s and 4 s only show the
					// prompt twice.
					if (!exiteFlag) {
						exiteFlag = true;
						ToastUtil.getInstance().showLongToast(R.string.again_press_exite_str);
						// 3秒后重置退出标志
						timeHandler.sendEmptyMessageDelayed(0,
								3000L);
					} else {
						// The step service is stopped explicitly because System.exit ends the
						// process without onDestroy running.
						stopService(stepService);
						MainLogicManager.getInstance().exiteLogic(this);
						ImageLoader.getInstance().clearMemoryCache();
						System.exit(0);
					}
				}
			}
			return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
		}
	    
	    /**
	     * 初始化BDLocationListener,
	     *   在启动与百度定位服务连接 
		 *   在启动与百度定位服务连接失败或使用结束后要记得调用stop方法，不然会一直连接百度的定位服务 
	     */
	    private void initLocation(){
	    	 //初始化定位
	        mLocationClient = new LocationClient(getApplicationContext());
			//注册监听器
	    	mLocationClient.registerLocationListener(myListener);
			//配置定位SDK各配置参数
	    	 LocationClientOption option = new LocationClientOption();
	    	 option.setOpenGps(true);
	    	 option.setAddrType("all");//返回的定位结果包含地址信息
	    	 option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
	    	 option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
	    	 option.setIsNeedAddress(true);//返回的定位结果包含地址信息
	    	 option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
	    	 mLocationClient.setLocOption(option);
	    	 // Started at creation; the listener stops it once a fix names a city, and tab1
	    	 // restarts it while none has.
	    	 mLocationClient.start();
	    }
	    
	    /**
	     * 实现实位回调监听
	     *
	     */
		public class MyLocationListener  implements BDLocationListener{
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return ;
				// Overwritten on every fix, so these fields hold the latest one.
				currentCity = location.getCity();
				latitude = location.getLatitude();
				longitude = location.getLongitude();	
				Log.e("onReceiveLocation", "latitude-->"+latitude+"--longitude-->"+longitude);
				String showCity = "";
				String temp = PreferenceUtils.getString(MainActivity.this, "wholeCurrentCity");
				// A fix without a city leaves the client running at the 5000 ms span and shows the
				// stored city cut before 市; a named city stops further fixes.
				if(currentCity == null){
					
					if(temp.contains("市")){
						showCity = temp.substring(0, temp.indexOf("市"));
					}
					ttV.changeCity(showCity);
				}else{
					mLocationClient.stop();
				}
			}}
		
		/**
    	 * 提示当前城市变更 
    	 * @param message
    	 */
		public void showConfirm(String message,final int type ){
			// The type goes to okBtnClick on confirmation; cancel leaves the preferences untouched
			// and shows the stored city cut before 市.
			new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					okBtnClick(type);
					
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String temp = PreferenceUtils.getString(MainActivity.this, 
							"wholeCurrentCity");
					String showCity ;
					if(temp.contains("市")){
						showCity = PreferenceUtils.getString(MainActivity.this,
						"wholeCurrentCity").substring(0, temp.indexOf("市"));
					}else{
						showCity = temp;
					}
					ttV.changeCity(showCity);
					dialog.dismiss();
				}
			}).show();
		}
		
		private void okBtnClick(int type){
			
			String showCity = "";
			
			// Type 0 adopts the located city: it replaces the stored name and coordinates and
			// deletes the stored city id, so an id picked earlier from the city list does not stay
			// beside the new name. Other types do nothing.
			if(type == 0){
				//当前城市变更
				if(currentCity.contains("市")){
					showCity = currentCity.substring(0, currentCity.indexOf("市"));
				}
				ttV.changeCity(showCity);
				PreferenceUtils.setString(MainActivity.this, 
						"wholeCurrentCity", currentCity);
				PreferenceUtils.delString(MainActivity.this, 
						"wholecurrentCityId");
				PreferenceUtils.setString(MainActivity.this, 
						"wholeCurrentLongitude", String.valueOf(longitude));
				PreferenceUtils.setString(MainActivity.this, 
						"wholeCurrentLatitude", String.valueOf(latitude));
			}
		}
		
		protected void goToCityList() {
			Intent intent = new Intent(MainActivity.this,
					AllCityActivity.class);
			// Prefers the stored city and falls back to the located one; the chosen city comes
			// back through onActivityResult with resultCode 101.
			if(!TextUtils.isEmpty(PreferenceUtils.getString(this, 
					"wholeCurrentCity"))){
				intent.putExtra("wholeCurrentCity", PreferenceUtils.getString(this, 
						"wholeCurrentCity"));
			}else{
				intent.putExtra("wholeCurrentCity", currentCity);
			}
			startActivityForResult(intent, 100);
		}
		
		/**
		 * 注册广播接收器
		 */
		public void registerBroadcastReceiver() {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.weltemex.health.refreshMessage");
			// 注册广播  
			myIntentFilter.addAction("com.weltemex.health.isHaveMessage");
			//广播监听蓝牙状态
			myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// The same receiver instance is unregistered in onDestroy.
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
        /**
         *  广播接收器
         * 
         */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.weltemex.health.refreshMessage")) { 
					// Missing extras keep the current value, so a broadcast may update just one of
					// the two flags.
					faceNew = intent.getBooleanExtra("faceFlag",faceNew);
					reportNew = intent.getBooleanExtra("reportFlag",reportNew);
					// Same decision as onResume: all clear hides every badge, otherwise each
					// indicator follows its own source.
					if(!faceNew  && !reportNew && 
		        			PreferenceUtils.getBoolean(MainActivity.this,"cardRed")
		        			&& !messageNew){
		        			ttV.setNewMessage(false);
		        			adapter.setIsNewMessage(false,false);
		        			adapter.setIsHaveNewMessage(false);
		        			adapter.notifyDataSetChanged();
		        		}else{
		        		Log.e("hwp", "onReceive--faceNew-->"+faceNew+"--reportNew+-->"+reportNew);
		        		ttV.setNewMessage(true);
		        		if(faceNew || reportNew){
		            		if(faceNew){
		            			adapter.setIsNewMessage(true,false);
		    	        	}else{
		    	        		adapter.setIsNewMessage(false,true);
		    	        	}
		            	}else{
		            		adapter.setIsNewMessage(false,false);
		            	}
						if(PreferenceUtils.getBoolean(MainActivity.this,"cardRed")){
							
							adapter.setIsShowPayRed(false);
						}
						if(messageNew){
							adapter.setIsHaveNewMessage(true);
						}else{
							adapter.setIsHaveNewMessage(false);
						}
						}
				} else if (action.equals("com.weltemex.health.isHaveMessage")) { 
		        	// A missing extra means no new message.
		        	messageNew = intent.getBooleanExtra("messageFlag",false);
		        	if(!faceNew  && !reportNew && PreferenceUtils.getBoolean(MainActivity.this, "cardRed") && !messageNew){
			        	ttV.setNewMessage(false);
	    				adapter.setIsNewMessage(false,false);
	    				adapter.setIsHaveNewMessage(false);
			        	adapter.notifyDataSetChanged();
		        	}else{
		        		ttV.setNewMessage(true);
						if(faceNew || reportNew){
		            		if(faceNew){
		            			adapter.setIsNewMessage(true,false);
		    	        	}else{
		    	        		adapter.setIsNewMessage(false,true);
		    	        	}
		            	}else{
		            		adapter.setIsNewMessage(false,false);
		            	}
						if(PreferenceUtils.getBoolean(MainActivity.this, "cardRed")){
							adapter.setIsShowPayRed(false);
						}
						if(messageNew){
							adapter.setIsHaveNewMessage(true);
						}else{
							adapter.setIsHaveNewMessage(false);
						}
	        	}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {//onReceive callback thread
					BLEManager manager = BLEManager.getInstance();
					if(manager.isSupportServiceFlag()){
						// isEnabled is true only when the adapter is fully on, so intermediate
						// states such as turning on take the else branch.
						if (manager.getBluetoothAdapter().isEnabled()) {
			            	Log.i("MainActivity", "蓝牙打开");
			            	// Waits on a plain thread so the receiver returns at once; after 3000
			            	// ms blueHandler runs autoBunding on the main thread.
			            	new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										//延迟3秒后再自动绑定
										Thread.sleep(3000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									blueHandler.sendEmptyMessage(0);
								}
							}).start();
			            	manager.phoneBlueToothFlag = true;
		            	} else {
		            		Log.i("MainActivity", "蓝牙关闭");
		            		manager.phoneBlueToothFlag = false;
		            		// With Bluetooth off, any running scan is stopped.
		            		manager.getBluetoothAdapter().stopLeScan(BLEManager.getInstance().mLeScanCallback);
		            	}
					}
				}
				
	        }
		};
		/**
		 * Created on the main thread with the activity, so autoBunding, which may start an
		 * activity, runs there.
		 */
		Handler blueHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				autoBunding();
			}
		};

		@Override
		public void dataCallBack(Map<String, Object> data) {
			// Only the flag-21 reply is handled; status ok with isNew 1 sets messageNew, so later
			// recomputations in onResume and the receiver keep the badge on.
			int reqFlag = (Integer) data.get("reqFlag");
			
			if(reqFlag == 21){
				if(data.get("status").equals("ok") && data.get("isNew").equals("1")){
					messageNew = true;
					ttV.setNewMessage(true);
					adapter.setIsHaveNewMessage(true);
				}
				
			}
		}
		@Override
		public void exceptionCallBack(Exception e, int reqFlag) {
			
		}
	    /**
	     * Runs the service on a Task with this activity as its callback, showing a loading text;
	     * val becomes the task's execute arguments.
	     */
	    protected void sendRequest(Service service, Object... val) {
			Task task = new Task(this, this, service);
			task.setText("正在加载...");
			task.execute(val);
		}
}
