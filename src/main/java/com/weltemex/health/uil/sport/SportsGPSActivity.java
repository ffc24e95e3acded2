/*
 * Records a GPS workout: a location client delivers a fix about once per second, and each fix that
 * moved more than 1 m while recording draws a red segment from the previous fix and adds to the
 * distance. A Timer ticks every second and, while StepDetector.isGPSStart is set, counts a second
 * and posts message 0 to mHandler, which refreshes time, kilometers, speed, steps and daka on the
 * main thread. Bracelet packets arrive through dataHandle, which BLEManager is given in onCreate;
 * while recording, bracelet step increases are added to BLEManager's totals and stored through
 * updateSport. The first start press begins the session and the second ends it. Pause toggles the
 * counting flags, and a disconnect broadcast resets the bracelet baseline.
 */
package com.weltemex.health.uil.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.bean.BraceletDataBean;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.common.MapUtil;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.ble.ResolveData;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.uil.service.StepDetector;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields are shared by main-thread handlers, the location callback and the timer thread, which
 * increments mRecordSecond.
 */
public class SportsGPSActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	private MapView mMapView;
	private MapController mMapController = null;
	private GraphicsOverlay graphicsOverlay;
	private LocationClient mLocClient;
	private LocationData locData = null;
	/**
	 * Created at field initialization so it already exists when initBaiDuMap registers it with the
	 * location client.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private locationOverlay myLocationOverlay = null;
	/**
	 * End point of the last drawn segment; null means the next segment starts at the new fix
	 * itself.
	 */
	private GeoPoint lastGeoPoint = null;
	private TextView mRecordTime;
	private TextView mRecordKilometers;
	private TextView mRecordDaKa;
	private TextView mRecordBuShu;
	private TextView mGPSState;
	private CheckBox mStartButton;
	private CheckBox mPauseButton;
	private Button mBackButton;
	private Timer mTimer;
	/**
	 * Elapsed recording seconds; the timer task adds to it only while StepDetector.isGPSStart is
	 * true, so paused time is not counted.
	 */
	private int mRecordSecond = 0;
	/**
	 * False until the first start press; after that the same button finishes the session.
	 */
	private boolean isOverRecord = false;
	/**
	 * Accumulated track length in metres, added to by the location listener.
	 */
	private double mRecordDistance = 0;
	//手机当前步数
	private int curRecordStep = 0;
	/**
	 * 开始GPS定位的时候的手机在计步传感器中的步数
	 */
	private int oldStep = 0;
	private TextView speedTxt;
	/**
	 * Whether bracelet step increases are counted in dataHandle; cleared by pause.
	 */
	private boolean isStart = false;
	private String uid;
	//手环第一次显示步数
	private boolean isFirst = true;
	//手环上一次采集的步数
	private int oldBraceletStep = 0;
	
	private BraceletDataBean bDB = null;
    /**
     * Receives what == 1 messages whose obj is a BraceletDataBean, posted by BLEManager.
     */
    private Handler dataHandle = new Handler(){
    	
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 1){
    			//解析数据
    			bDB = (BraceletDataBean)msg.obj;
    			
    			if(isStart){
    				Log.i("SportsGPSActivity", "开始GPS手环计步");
    				// The first packet after starting or after a disconnect only sets the
    				// baseline, so steps taken before then are not added.
    				if(!isFirst){
    					if(oldBraceletStep != bDB.getSteps()){
    						//计算计步器+添加步数；
    						//手环的总计步
    						int braceStepNum = ResolveData.steps;
    						
    						//修改添加步数
    						int addNum = braceStepNum - oldBraceletStep;
    						// Delta is ResolveData.steps minus the last baseline: baseline 500 and
    						// total 530 give addNum 30, added to each of the three BLEManager
    						// counters below before the day's record is saved.
    						int tmpTodayAddStep = BLEManager.getInstance().getTodayAddStep();
    						tmpTodayAddStep += addNum;
    						BLEManager.getInstance().setTodayAddStep(tmpTodayAddStep);
    						//修改手环总计步数
    						int tmpBStepNum = BLEManager.getInstance().getBraceletStepNum();
    						tmpBStepNum+=addNum;
    						BLEManager.getInstance().setBraceletStepNum(tmpBStepNum);
    						
    						int tmpTodayStepNum = BLEManager.getInstance().getTodayStepNum();
    						tmpTodayStepNum+=addNum;
    						BLEManager.getInstance().setTodayStepNum(tmpTodayStepNum);
    						//更新数据库
    						updateSport(BLEManager.getInstance().getBraceletStepNum(), BLEManager.getInstance().getPhoneStepNum(), BLEManager.getInstance().getTodayAddStep());
    					}
    				}
    				
    				// The baseline moves to this packet's count, so the next packet adds only the
    				// new difference.
    				isFirst = false;
    				oldBraceletStep = bDB.getSteps();
    			}else{
    				// While paused the baseline keeps following the bracelet, so steps taken
    				// during a pause are never added after resuming.
    				oldBraceletStep = bDB.getSteps();
    				Log.i("SportsGPSActivity", "暂停GPS手环计步");
    			}
    		}
    	};
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_gps);
		// Without this the bracelet packets handled by dataHandle would not reach this screen.
		BLEManager.getInstance().setGpsHandler(dataHandle);
		initBaiDuMap();
		findView();
		
		// Unregistered in onDestroy.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	private void findView(){
		mRecordTime = (TextView) findViewById(R.id.id_time);
		mRecordKilometers = (TextView) findViewById(R.id.id_kilomiter);
		mRecordDaKa = (TextView) findViewById(R.id.id_daka);
		mRecordBuShu = (TextView) findViewById(R.id.id_bushu);
		mStartButton = (CheckBox) findViewById(R.id.id_start_button);
		mPauseButton = (CheckBox) findViewById(R.id.id_pause_button);
		mBackButton = (Button) findViewById(R.id.id_back_button);
		mGPSState = (TextView) findViewById(R.id.id_gps_state);
		speedTxt = (TextView) findViewById(R.id.id_speed);
		
		mStartButton.setOnCheckedChangeListener(this);
		mPauseButton.setOnCheckedChangeListener(this);
		mBackButton.setOnClickListener(this);
		// The timer is created here, but mTimerTask is scheduled only on the first start press.
		mTimer = new Timer();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.id_pause_button:
			
			// Checked means paused: clearing isGPSStart stops both timer counting and distance
			// accumulation in the listener.
			if(isChecked){
				
				isStart = false;
				//显示GPS状态
				mGPSState.setText("暂停");
				mGPSState.setVisibility(View.VISIBLE);
				// Message 1 hides the state label after 2 seconds.
				mHandler.sendEmptyMessageDelayed(1, 2000);
				StepDetector.isGPSStart = false;
				buttonView.setText("继续");
				modifyLocationOverlayIcon(getResources().getDrawable(R.drawable.icon_mark_yellow));
			}else{
				
				BLEManager.getInstance().setGpsBracelet(true);
				isStart = true;
				mGPSState.setText("开始");
				mGPSState.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(1, 2000);
				
				// Clearing the last point makes the first segment after resuming start at the new
				// fix instead of bridging movement made while paused.
				lastGeoPoint =null;
				StepDetector.isGPSStart = true;
				buttonView.setText("暂停");
				modifyLocationOverlayIcon(getResources().getDrawable(R.drawable.icon_mark_blue));
			}
			
			break;
		case R.id.id_start_button:
			if(!isOverRecord){//开始计时
				
				BLEManager.getInstance().setGpsBracelet(true);
				isStart = true;
				
				// Snapshot of today's step total; getStep subtracts it to show steps since start.
				oldStep = BLEManager.getInstance().getTodayStepNum();
				mBackButton.setVisibility(View.GONE);
				mPauseButton.setVisibility(View.VISIBLE);
				mGPSState.setText("开始");
				mGPSState.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(1, 2000);
				isOverRecord = true;
				StepDetector.isGPSStart = true;
				buttonView.setText("结束");
				// Runs at once, then every 1000 ms on the timer thread.
				mTimer.schedule(mTimerTask, 0, 1 * 1000);
				
				//添加起始点
				GeoPoint p = new GeoPoint((int)(locData.latitude * 1e6), (int)(locData.longitude * 1e6));
				ItemizedOverlay<OverlayItem> itemizedOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.icon_mark_blue), mMapView);
				OverlayItem startItem = new OverlayItem(p, "", "");
				Drawable startMarker = getResources().getDrawable(R.drawable.icon_cur_pos);
				startItem.setMarker(startMarker);
				itemizedOverlay.addItem(startItem);
				mMapView.getOverlays().add(itemizedOverlay);
			}else{
				// Second press ends the session: bracelet and step-detector flags are cleared and
				// the screen closes.
				BLEManager.getInstance().setGpsBracelet(false);
				
				//手环状态回到之前的状态
				StepDetector.isGPSStart = false;
				finish();
				modifyLocationOverlayIcon(getResources().getDrawable(R.drawable.icon_mark_red));
			}
			
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back_button:
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Runs on the main thread so timer ticks can update views; case 0 comes from the timer, case 1
	 * hides the state label.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mRecordTime.setText(formateTime(mRecordSecond));
				if(mRecordDistance > 0){
					// Distance is shown in kilometres cut to two decimals: 1234.5 m gives
					// "1.2345", then "1.23"; Math.min guards short strings such as "0.5".
					String kilometerStr = String.valueOf(mRecordDistance/1000.0d);
					int index = kilometerStr.indexOf(".");
					mRecordKilometers.setText(kilometerStr.substring(0, Math.min(index+3, kilometerStr.length())));
					// Speed is recomputed only at whole minutes; mRecordSecond is at least 1 here,
					// so the first update is at 60 s with minute = 1 and never divides by zero.
					if(mRecordSecond%60 == 0){
						int minute = mRecordSecond/60;
						speedTxt.setText(getSpeed(kilometerStr,minute));
					}
					
				}
					 
				curRecordStep = getStep();
				mRecordBuShu.setText(String.valueOf(curRecordStep));
				mRecordDaKa.setText(getDaka(curRecordStep));
				break;
            case 1:
            	mGPSState.setVisibility(View.GONE);
            	break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Returns kilometres per minute rounded half-up to two decimals: "1.5" over 10 minutes gives
	 * 0.15.
	 */
	private String getSpeed(String distance, int minute){
		
		double data = Double.parseDouble(distance);
		double speed = data/minute;
		BigDecimal b = new BigDecimal(speed);
		speed = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(speed);
	}
	TimerTask mTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			// The task keeps firing while paused but counts nothing.
			if(StepDetector.isGPSStart){
				mRecordSecond++;
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Formats seconds as zero-padded hh:mm:ss: 3725 gives 01:02:05; hours are not wrapped, so
	 * 90000 gives 25:00:00.
	 */
	private String formateTime(int second){
		int s =second%60;
		int minute = second/60%60;
		int hour = second/3600;
		StringBuilder showTime = new StringBuilder();
		if(hour < 10){
			showTime.append("0"+hour);
		}else{
			showTime.append(hour);
		}
		showTime.append(":");
		if(minute < 10){
			showTime.append("0"+minute);
		}else{
			showTime.append(minute);
		}
		showTime.append(":");
		if(s < 10){
			showTime.append( "0"+s);
		}else{
			showTime.append(s);
		}
		return showTime.toString();
	
	}
	/**
	 * 获取当前地图信息步数
	 * @return
	 */
	private int getStep(){
		//记步功能为首页传过来，在开始记步按下后，当前步数为当前记步数减去开始记步数
		int step = BLEManager.getInstance().getTodayStepNum() - oldStep;
		// With today's total at 5200 and oldStep 5000 this returns 200.
		return step;
	 
	}
	/**
	 * 获取耗卡
	 * @param step
	 * @return
	 */
	private String getDaka(int step){
		// Pattern "0" rounds to a whole number: 200 steps at a scale of 0.04 gives "8".
		DecimalFormat df=new DecimalFormat("0");
		String daka = df.format(step * MainLogicManager.getInstance().getHealthMessageBean().scale);
		return daka;
	}
	
	@Override
	protected void onPause() {

		// The map view follows the activity lifecycle through these forwarded calls.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {

		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {

		//退出GPS监听，恢复初始状态
		StepDetector.isGPSStart = false;
		// Stopping updates first keeps the listener, which refreshes mMapView, from running after
		// the map is destroyed.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		// Cancelling the timer too ends its background thread.
		mTimerTask.cancel();
		mTimer.cancel();
		unregisterReceiver(mGattUpdateReceiver);
		BLEManager.getInstance().setGpsBracelet(false);
		super.onDestroy();
	}
	 @Override
	    protected void onSaveInstanceState(Bundle outState) {

	        super.onSaveInstanceState(outState);
	        // The map view keeps its state across activity recreation together with the activity.
	        mMapView.onSaveInstanceState(outState);
	    }

	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {

	        super.onRestoreInstanceState(savedInstanceState);
	        mMapView.onRestoreInstanceState(savedInstanceState);
	    }
	/**
	 * Sets up the map, a graphics overlay for the track, a location client requesting fixes every
	 * 1000 ms, and a following location overlay.
	 */
	private void initBaiDuMap(){
		mMapView = (MapView) findViewById(R.id.gps_baidu_map);
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(false);
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapController.setOverlookingGesturesEnabled(true);
		mMapController.setRotationGesturesEnabled(true);
		mMapController.setScrollGesturesEnabled(true);
		mMapController.setZoomGesturesEnabled(true);
		
		graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);
		
		mLocClient = new LocationClient(this);
		// Must exist before the client starts, because the listener reads and writes it on every
		// fix.
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);//添加定位图标
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();//设置指南针

		mMapView.refresh();
		// Blue while recording; pause switches to yellow and finishing to red.
		modifyLocationOverlayIcon(getResources().getDrawable(R.drawable.icon_mark_blue));
	}
	
	
	/**
	 * dispatchTap returns true, consuming taps on the location marker.
	 */
	public class locationOverlay extends MyLocationOverlay{

		public locationOverlay(MapView mapView) {
			super(mapView);
		
		}
		
		@Override
		protected boolean dispatchTap() {
			// 处理点击事件
			return true;
		}

	}

	/**
	 * Handles each location fix: draws and measures movement, then stores the fix and recentres
	 * the map.
	 */
	public class MyLocationListenner implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null)
			{
				GeoPoint point = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1e6));
				// Measured against the previous fix still held in locData, so locData must be
				// overwritten only after this comparison.
				double distance = MapUtil.GetShortDistance(location.getLongitude(), location.getLatitude(), locData.longitude, locData.latitude);
				// Moves over 1 m are drawn, but only those under 1000 m count: a 5 m step adds 5,
				// a 1500 m jump adds nothing.
				if(distance > 1 && StepDetector.isGPSStart){
					addTravelLine(point);
					//计算距离
					if(distance < 1000)
						mRecordDistance += distance;
				}
				
				
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				//如果不显示定位精度圈，将accuracy赋值为0即可
				locData.accuracy = location.getRadius();
				locData.direction = location.getDirection();
				myLocationOverlay.setData(locData);
				mMapView.refresh();
				Log.d("LocationOverlay", "receive location, animate to it");
				// The camera follows every fix, recording or not.
				mMapController.animateTo(new GeoPoint((int)(locData.latitude* 1e6), (int)(locData.longitude *  1e6)));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	/**
	 * Hands one two-point segment to the graphics overlay and redraws.
	 */
	public void addTravelLine(GeoPoint item){

		if(item != null){
			graphicsOverlay.setData(drawLine(item));
			mMapView.refresh();
		}
	}
	/**
	 * Removes every overlay, including the location marker and the track.
	 */
	public void clearClick(){
		mMapView.getOverlays().clear();
	}
	/**
	 * Chains segments through lastGeoPoint; with it null the segment starts and ends at the same
	 * point.
	 */
	private Graphic drawLine(GeoPoint item){
		
		if(lastGeoPoint == null)
			lastGeoPoint = item;
		GeoPoint pt1 = lastGeoPoint;
		GeoPoint pt2 = item;
		lastGeoPoint = item;
		// 构建线  
	   GeoPoint[] linePoints = new GeoPoint[2];
	   linePoints[0] = pt1;  
	   linePoints[1] = pt2; 
	   Geometry lineGeometry = new Geometry();        
	   // 设定轨迹坐标点  
	   lineGeometry.setPolyLine(linePoints);  
	   Symbol lineSymbol = new Symbol();         
	   // 设定折线的属性  
	    Symbol.Color lineColor = lineSymbol.new Color();    
	    lineColor.red = 255;  
	    lineColor.green = 0;  
	    lineColor.blue = 0;  
	    lineColor.alpha = 255;  
	    // Opaque red line of width 10.
	    lineSymbol.setLineSymbol(lineColor, 10); 
	    Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);  
		return lineGraphic;
	}
	/**
	 * 更改定位图标
	 */
	public void modifyLocationOverlayIcon(Drawable marker){
		
		myLocationOverlay.setMarker(marker);
		mMapView.refresh();
	}
	
	/**
	 * Writes today's record for the stored uid, updating it if one already exists for the current
	 * date and adding it otherwise.
	 */
	private void updateSport(int braceletStepNum,int stepNum,int addStepNum){
	    uid = PreferenceUtils.getString(MyApplication.getInstance().getApplicationContext(), "uid");
		long currentData = Util.getCurrentData();
		boolean isExistTodayUplodMessage = SportHistoryDao.getInstance().isExistTodayUplodMessage(currentData+"", uid);
		UploadSportBean u = new UploadSportBean(BLEManager.getInstance().getBraceletStepNum(),stepNum,currentData,uid,addStepNum);
		if(isExistTodayUplodMessage)
			SportHistoryDao.getInstance().modificationOneData(u);
		else
			SportHistoryDao.getInstance().addOneData(u);
	}
    
    /**
     * Listens for four Bluetooth actions; the receiver acts only on disconnect.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
    
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // 手环断开后重新开始计步基准
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The next packet becomes the new baseline, so steps the bracelet counted while
                // disconnected are not added.
                isFirst = true;
            }
        }
    };
}
