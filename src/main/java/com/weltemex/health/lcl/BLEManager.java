/*
 * Keeps one app-wide link to a BLE bracelet. It scans for the bracelet that was bound last time,
 * binds BluetoothLeService, connects to the stored address and listens for the service's GATT
 * broadcasts. Incoming data strings are parsed in displayData, which pages through sleep records,
 * turns step counts into running daily totals saved through SportHistoryDao, and passes results to
 * whichever Handlers the UI has registered. Callers must set the target with initData before
 * startBluetoothLeService or bindingDevice, because both connect to deviceAddress. All state lives
 * in fields of the single instance and is changed from the broadcast receiver, the scan callback
 * and the public setters.
 */
package com.weltemex.health.lcl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.adapter.SleepData;
import com.weltemex.health.bean.BraceletDataBean;
import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.ToastUtil;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.ble.BluetoothLeService;
import com.weltemex.health.ctl.ble.ResolveData;
import com.weltemex.health.ctl.ble.TransmitData;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.uil.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BLEManager {
	public static final int REQUEST_ENABLE_BT = 1;
	public static final long SCAN_PERIOD = 10000;
	private static BLEManager instance = null;
	private BluetoothAdapter mBluetoothAdapter;
	public BluetoothLeService mBluetoothLeService;
	public BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * Receives the connected or disconnected action string in Message.obj. unbindingDevice
	 * replaces it, so the caller that asked for the disconnect is the one told about it.
	 */
	private Handler handler = null;
	/**
	 * Gets what=1 with a BraceletDataBean for each real-time frame, and what=2 when a stop reply
	 * arrives. setDataHandle only stores it while the service is bound.
	 */
	private Handler dataHandle;
	/**
	 * Gets empty messages 0, 1 or 2 from the sleep-data branches of displayData. Some branches
	 * send 2 without a null check.
	 */
	private Handler sleepDataHandler;
	/**
	 * Read together with mConnected on disconnect to choose which toast to show and whether to
	 * rescan. A connect sets it back to true.
	 */
	public boolean toastMessageFlag = true;
	/**
	 * When true, the next sleep frame that passes the F0/5F check resets sleepDayIndex to 0 and
	 * sends 0 instead of moving to the next day. Only that one frame is affected, because the flag
	 * then clears itself.
	 */
	public boolean nextDayFlag = false;
	/**
	 * Holds the current day's sleep samples. It is cleared on disconnect and before every sleep
	 * request; isSameBean checks it for a repeated timeIndex.
	 */
	public List<SleepData> sleepDataList = new ArrayList<SleepData>();
	private boolean mConnected = false;
	/**
	 * Controls whether a disconnect starts a new scan. It is forced to false when the adapter is
	 * found disabled during a disconnect.
	 */
	public boolean phoneBlueToothFlag = false;
	/**
	 * Becomes true only through setDataHandle while the service is bound. Disconnect, stopRTData
	 * and an 81/89 reply set it back to false.
	 */
	private boolean openBraceletFlag = false;
	private boolean isSupportServiceFlag = true;
	private String deviceName;
	private String deviceAddress;
	/**
	 * Taken once when the field is initialized and used for the package manager, system services,
	 * service binding and receiver registration.
	 */
	private Context context = MyApplication.applicationContext;

	/**
	 * Set to false while an automatic reconnect to the remembered bracelet is running. Either a
	 * connect or a disconnect broadcast sets it back to true.
	 */
	public boolean isClick = true;

	private Handler mainHandler;
	/**
	 * Of the four counters below, braceletStepNum is the running bracelet total, and todayStepNum
	 * and todayAddStep grow by each step delta. phoneStepNum is only passed through to
	 * updateSport.
	 */
	private int phoneStepNum = 0;
	private int braceletStepNum = 0;
	private int todayAddStep = 0;
	private int todayStepNum = 0;
	/**
	 * Read from preferences in the constructor and used with the date to find today's sport
	 * history row.
	 */
	private String uid = "";
	
	/**
	 * isfirst and oldBracelet form a baseline. The first real-time frame after a connect or
	 * readRTData only records oldBracelet; later frames add steps minus oldBracelet.
	 */
	private boolean isfirst = true;
	private int oldBracelet = 0;
	
	/**
	 * When true, real-time frames skip step accounting and go to gpsHandler as well as dataHandle.
	 */
	private boolean gpsBracelet = false;

	public boolean isGpsBracelet() {
		return gpsBracelet;
	}

	public void setGpsBracelet(boolean gpsBracelet) {
		this.gpsBracelet = gpsBracelet;
	}

	public boolean isIsfirst() {
		return isfirst;
	}

	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}

	public int getTodayAddStep() {
		return todayAddStep;
	}

	public void setTodayAddStep(int todayAddStep) {
		this.todayAddStep = todayAddStep;
	}

	public void setSleepDataHandler(Handler sleepDataHandler) {
		this.sleepDataHandler = sleepDataHandler;
	}

	public Handler getSleepDataHandler() {
		return sleepDataHandler;
	}

	public int getTodayStepNum() {
		return todayStepNum;
	}

	public void setTodayStepNum(int todayStepNum) {
		this.todayStepNum = todayStepNum;
	}

	public int getPhoneStepNum() {
		return phoneStepNum;
	}

	public void setPhoneStepNum(int phoneStepNum) {
		this.phoneStepNum = phoneStepNum;
	}

	public int getBraceletStepNum() {
		return braceletStepNum;
	}

	public void setBraceletStepNum(int braceletStepNum) {
		this.braceletStepNum = braceletStepNum;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	public boolean getOpenBraceletFlag() {
		return openBraceletFlag;
	}

	public boolean getConnected() {
		return mConnected;
	}

	/**
	 * Creates the instance on first use. The synchronized modifier stops two threads from building
	 * two managers.
	 */
	public static synchronized BLEManager getInstance() {
		if (instance == null)
			instance = new BLEManager();
		return instance;
	}

	/**
	 * Only clears the static reference, so the next getInstance builds a new manager; the current
	 * binding and registered receiver are left as they are.
	 */
	public void clearInstance() {
		instance = null;
		return;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean isSupportServiceFlag() {
		return isSupportServiceFlag;
	}

	/**
	 * If the device lacks BLE, it sets isSupportServiceFlag to false and returns early. In that
	 * case mBluetoothAdapter and mLeScanCallback stay null, so callers should check
	 * isSupportServiceFlag first.
	 */
	@SuppressLint("NewApi")
	private BLEManager() {
		uid = PreferenceUtils.getString(MyApplication.getInstance()
				.getApplicationContext(), "uid");

		// 判断是否支持蓝牙功能
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			isSupportServiceFlag = false;
			return;
		}

		// 是否支持蓝牙功能
		if (mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}

		// Reacts only to a device whose address and name both match the saved bracelet. It then
		// records the target, stops scanning, and either binds the service, which connects in
		// onServiceConnected, or reconnects an already bound service after 50 ms.
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				BraceletDevice temp = Util.getBraceletDevice(context);
				String bluetoothName = temp.getDeviceName();
				String bluetoothAddress = temp.getDeviceAddress();

				Log.e("oldName", "oldName-->" + bluetoothName);
				Log.e("oldAddress", "oldAddress-->" + bluetoothAddress);
				Log.e("newName", "newName-->" + device.getName());
				Log.e("newAddress", "newAddress-->" + device.getAddress());

				if (device.getAddress().equals(bluetoothAddress)
						&& bluetoothName.equals(device.getName())) {
					Log.i("bindBle", "发现上次绑定过的设备");
					initData(device.getName(), device.getAddress());
					isClick = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (mBluetoothLeService == null) {
						Log.i("bindBle", "startBluetoothLeService");
						startBluetoothLeService();
					} else {
						Log.i("bindBle", "bindingDevice");
						bindHandler.postDelayed(runnable, 50);
					}
					MainActivity.isHandOpenBluetooth = false;
				}
			}
		};
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that first calls
	 * getInstance. The 50 ms reconnect therefore runs on that thread.
	 */
	Handler bindHandler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			bindingDevice();
		}
	};

	/**
	 * Only logs how many services were found; it does not inspect them.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		Log.e("displayGattServices", gattServices.size() + "");
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("mGattUpdateReceiver", "action-->" + action);
			// The connect branch resets the reconnect and baseline flags before notifying, so
			// handlers see a fresh state. Both handlers get the same action string.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				isClick = true;
				toastMessageFlag = true;
				isfirst = true;
				// 连接成功更新UI
				if (handler != null) {
					Log.i("onReceive", "handler != null");
					Message message = handler.obtainMessage();
					message.obj = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
					handler.sendMessage(message);
				}
				if (mainHandler != null) {
					Log.i("onReceive", "mainHandler != null");
					Message message = mainHandler.obtainMessage();
					message.obj = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
					mainHandler.sendMessage(message);
				}
				ToastUtil.getInstance().showLongToast(
						"已连接至手环" + deviceName);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				isClick = true;
				Log.i("onReceive", "链接断开");
				// Checked before the toast branches so that phoneBlueToothFlag is already false
				// when they decide whether to restart the scan.
				if (!getBluetoothAdapter().isEnabled()) {
					if (phoneBlueToothFlag) {
						unbindService();
					}
					phoneBlueToothFlag = false;
				}
				// The four mConnected/toastMessageFlag combinations mean: a normal link loss
				// (rescan), a failed connect attempt (rescan if a bracelet is saved), a failed
				// bind (rescan and set toastMessageFlag back to true), and a requested unbind,
				// which is handled below.
				if (mConnected && toastMessageFlag) {
					ToastUtil.getInstance().showLongToast(
							"已断开与手环" + deviceName + "的连接");
					Log.i("mGattUpdateReceiver", "已断开与手环" + deviceName + "的连接");
					if (phoneBlueToothFlag) {
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					}
				} else if (!mConnected && toastMessageFlag) {
					if (phoneBlueToothFlag && Util.getBraceletDevice(context) != null) {
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					}
					ToastUtil.getInstance().showLongToast(
							"连接手环" + deviceName + "失败");
					Log.i("mGattUpdateReceiver", "连接手环" + deviceName + "失败");
				} else if (!mConnected && !toastMessageFlag) {
					BraceletDevice temp = Util.getBraceletDevice(context);
					if (temp != null) {
						if (phoneBlueToothFlag) {
							toastMessageFlag = true;
							mBluetoothAdapter.startLeScan(mLeScanCallback);
						}
					}
					ToastUtil.getInstance().showShortToast(
							R.string.bunding_error);
					Log.i("mGattUpdateReceiver", "绑定失败");
				}

				// Kept separate from the chain above because mConnected && !toastMessageFlag
				// matches none of its branches.
				if (mConnected && !toastMessageFlag) {
					ToastUtil.getInstance().showShortToast(
							R.string.unbunding_str);
					Log.i("mGattUpdateReceiver", "解除绑定");
				}

				// Cleared only after the toasts, because the branches above read the value
				// mConnected had before the disconnect.
				mConnected = false;
				openBraceletFlag = false;
				sleepDataList.clear();

				if (handler != null) {
					Message message = handler.obtainMessage();
					message.obj = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
					handler.sendMessage(message);
				}
				if (mainHandler != null) {
					Message message = mainHandler.obtainMessage();
					message.obj = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
					mainHandler.sendMessage(message);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Calls write on the service as soon as services are discovered, then only logs
				// the service list.
				mBluetoothLeService.write();
				displayGattServices(mBluetoothLeService
						.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				displayData(intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			}
		}
	};

	/**
	 * Connects to deviceAddress even when initialize fails; that failure is only logged.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e("SACHINTAG", "Unable to initialize Bluetooth");
			}
			mBluetoothLeService.connect(deviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e("SACHINTAG", "onServiceDisconnected");

			mBluetoothLeService = null;
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * Each call binds the service again and registers the receiver again. unbindService undoes
	 * both, but only while mBluetoothLeService is set.
	 */
	public void startBluetoothLeService() {
		// 绑定蓝牙BLE服务
		Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		context.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		context.registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());

	}

	/**
	 * Unregisters the receiver before disconnecting, so the disconnect broadcast from this call is
	 * not handled here. It does nothing until onServiceConnected has set mBluetoothLeService.
	 */
	public void unbindService() {
		if (mBluetoothLeService != null) {
			context.unregisterReceiver(mGattUpdateReceiver);
			mBluetoothLeService.disconnect();
			context.unbindService(mServiceConnection);
			mBluetoothLeService = null;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Splits the frame on spaces and dispatches on the first token. For example, with "43 F0 a b c
	 * 5F", nextDayFlag false and sleepDayIndex 3, it clears the list, sets the index to 4 and
	 * requests the next day.
	 */
	private void displayData(String data) {
		if (data != null) {
			String[] temp = data.split(" ");
			Log.e("displayData", "data-->" + data);
			String index = temp[0];

			if (index.equals("43")) { // 睡眠数据返回
				String stateTemp = temp[1];
				if (stateTemp.equals("F0")) {
					if (temp[5].equals("5F")) {
						if (nextDayFlag) { // 经过重新请求后，只对重新请求后的第一条数据校验
							nextDayFlag = false;
							TransmitData.sleepDayIndex = 0;
							if (sleepDataHandler != null) {
								sleepDataHandler.sendEmptyMessage(0);
							}
						} else {
							// sleepDayIndex runs from 0 to 29. At 29 it wraps to 0 and sends 2
							// instead of requesting more, so one pass covers 30 requests.
							if (TransmitData.sleepDayIndex == 29) {
								TransmitData.sleepDayIndex = 0;
								sleepDataHandler.sendEmptyMessage(2);
							} else {
								sleepDataList.clear();
								TransmitData.sleepDayIndex++;
								getSleepData();
							}
						}
					}
				} else if (stateTemp.equals("FF")) {
					// An FF frame follows the same paging rule without the 5F check.
					if (TransmitData.sleepDayIndex == 29) {
						TransmitData.sleepDayIndex = 0;
						sleepDataHandler.sendEmptyMessage(2);
					} else {
						sleepDataList.clear();
						TransmitData.sleepDayIndex++;
						getSleepData();
					}
				}
			} else if (index.equals("C3")) { // 当前睡眠数据返回收数据
				if (sleepDataHandler != null) {
					sleepDataHandler.sendEmptyMessage(1);
				}
			} else if (index.equals("01")) { // 收到 开启实时数据返回
				readRTData();
			} else if (index.equals("81") || index.equals("89")) { // 收到 关闭实时数据返回
				openBraceletFlag = false;
				if (dataHandle != null) {
					Message m = dataHandle.obtainMessage();
					m.what = 2;
					dataHandle.sendMessage(m);
				}
				ToastUtil.getInstance()
						.showLongToast(R.string.read_bracelet_data);
			} else { // 实时数据返回
				// The step count comes from ResolveData's static fields, not from data. Frames
				// whose count is 0 or less are ignored entirely.
				int steps = ResolveData.steps;

				if (steps > 0) {
					Log.e("ResolveData.steps", "ResolveData.steps-->"
							+ ResolveData.steps);
					Log.e("ResolveData.steps", "gpsBracelet-->"
							+ gpsBracelet);
					if (!gpsBracelet) {
						BraceletDataBean bDB = new BraceletDataBean();
						// On the first frame braceletStepNum is 0, so addNum equals steps. For
						// example, 1200 steps with todayStepNum 300 gives todayStepNum 1500 and
						// raises todayAddStep by 1200.
						if (getBraceletStepNum() == 0) { // 刚绑定手环，第一次获取手环数据
							Log.e("ResolveData.steps", "getBraceletStepNum()");
							bDB.setDataStr(data);
							bDB.setSteps(ResolveData.steps);
							int addNum = steps - getBraceletStepNum();
							setBraceletStepNum(steps);
							int newTodayStepNum = getTodayStepNum() + addNum;
							setTodayStepNum(newTodayStepNum);
							int newTodayAddStep = getTodayAddStep() + addNum;
							setTodayAddStep(newTodayAddStep);
							updateSport(getBraceletStepNum(),
									getPhoneStepNum(), newTodayAddStep);
							Log.e("ResolveData.steps", "ResolveData.steps-->"
									+ ResolveData.steps);
							bDB.setCalories(ResolveData.calories);
							bDB.setDistance(ResolveData.distance);
							bDB.setmAge(ResolveData.mAge);
							bDB.setmGender(ResolveData.mGender);
							bDB.setmHeight(ResolveData.mHeight);
							bDB.setmWeight(ResolveData.mWeight);
							bDB.setmStride(ResolveData.mStride);
							bDB.setmDeviceID(ResolveData.mDeviceID);
						} else {
							// With oldBracelet 1200 and a new count of 1250, addNum is 50 and it
							// is added to all three totals. A frame with isfirst still true only
							// stores the baseline.
							if (!isfirst && (oldBracelet != ResolveData.steps)) {
								Log.e("ResolveData.steps", "getBraceletStepNum()!=0 ");
								bDB.setDataStr(data);
								bDB.setSteps(ResolveData.steps);
								int addNum = steps - oldBracelet;
								int newTodayAddStep = getTodayAddStep() + addNum;
								setTodayAddStep(newTodayAddStep);
								int newBraceletStepNum= getBraceletStepNum() + addNum;
								setBraceletStepNum(newBraceletStepNum);
								int newTodayStepNum = getTodayStepNum() + addNum;
								setTodayStepNum(newTodayStepNum);
								updateSport(getBraceletStepNum(),getPhoneStepNum(), getTodayAddStep());
								bDB.setCalories(ResolveData.calories);
								bDB.setDistance(ResolveData.distance);
								bDB.setmAge(ResolveData.mAge);
								bDB.setmGender(ResolveData.mGender);
								bDB.setmHeight(ResolveData.mHeight);
								bDB.setmWeight(ResolveData.mWeight);
								bDB.setmStride(ResolveData.mStride);
								bDB.setmDeviceID(ResolveData.mDeviceID);
							}
							isfirst = false;
							oldBracelet = ResolveData.steps;
						}
						// The bean is sent even when no delta was applied; in that case it was
						// never filled.
						if (dataHandle != null) {
							Message m = dataHandle.obtainMessage();
							m.obj = bDB;
							m.what = 1;
							dataHandle.sendMessage(m);
						}
					} else {
						// oldBracelet keeps following the count in GPS mode. After switching back,
						// steps taken during GPS mode are not added to the daily totals.
						oldBracelet = ResolveData.steps;
						BraceletDataBean bDB = new BraceletDataBean();
						bDB.setDataStr(data);
						bDB.setSteps(ResolveData.steps);
						bDB.setCalories(ResolveData.calories);
						bDB.setDistance(ResolveData.distance);
						bDB.setmAge(ResolveData.mAge);
						bDB.setmGender(ResolveData.mGender);
						bDB.setmHeight(ResolveData.mHeight);
						bDB.setmWeight(ResolveData.mWeight);
						bDB.setmStride(ResolveData.mStride);
						bDB.setmDeviceID(ResolveData.mDeviceID);
						
						if(gpsHandler!=null){  //gps的监听
							Message m = gpsHandler.obtainMessage();
							m.obj = bDB;
							m.what = 1;
							gpsHandler.sendMessage(m);
						}
						
						if (dataHandle != null) {
							Message m = dataHandle.obtainMessage();
							m.obj = bDB;
							m.what = 1;
							dataHandle.sendMessage(m);
						}
					}
				}
			}
		}
	}
	
	
	private Handler gpsHandler;  //定位监听
	
	public void setGpsHandler(Handler handler){
		this.gpsHandler = handler;
	}

	/**
	 * 更新运动表数据
	 */
	private void updateSport(int braceletStepNum, int stepNum, int addStepNum) {
		long currentDate = Util.getCurrentData();

		boolean isExistFlag = SportHistoryDao.getInstance()
				.isExistTodayUplodMessage(currentDate + "", uid);

		UploadSportBean u = new UploadSportBean(getInstance()
				.getBraceletStepNum(), stepNum, currentDate, uid, addStepNum);
		if (isExistFlag) { // 修改数据
			SportHistoryDao.getInstance().modificationOneData(u);
		} else {
			SportHistoryDao.getInstance().addOneData(u);
		}
	}

	/**
	 * Must run before startBluetoothLeService or bindingDevice, since both connect to
	 * deviceAddress.
	 */
	public void initData(String deviceName, String deviceAddress) {
		this.deviceAddress = deviceAddress;
		this.deviceName = deviceName;
	}
	
	/**
	 * Returns true when no stored sample has this timeIndex, so true means the sample is new. It
	 * is a linear scan of sleepDataList.
	 */
	public boolean isSameBean(int timeIndex) {
		for (SleepData tempData : sleepDataList) {
			if (tempData.timeIndex == timeIndex) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Does nothing until onServiceConnected has stored the service.
	 */
	public void bindingDevice() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.connect(deviceAddress);
			Log.e("deviceAddress", "deviceAddress-->"+deviceAddress);
		}
	}

	/**
	 * Stores the handler before disconnecting, so the resulting disconnect message goes to it.
	 */
	public void unbindingDevice(Handler handler) {
		if (mBluetoothLeService != null) {
			this.handler = handler;
			mBluetoothLeService.disconnect();
		}
	}

	/**
	 * Resets the baseline before sending request 9, so the first frame after it does not count as
	 * new steps.
	 */
	public void readRTData() {
		if (mBluetoothLeService != null) {
			Log.e("readRTData", "readRTData");
			isfirst = true;
			oldBracelet = 0;
			mBluetoothLeService.read(9);
		}
	}

	public void stopRTData() {
		if (mBluetoothLeService != null) {
			openBraceletFlag = false;
			mBluetoothLeService.read(11);
		}
	}

	/**
	 * Ignored while no service is bound; in that case openBraceletFlag also stays false.
	 */
	public void setDataHandle(Handler dataHandle) {
		if (mBluetoothLeService != null) {
			this.dataHandle = dataHandle;
			openBraceletFlag = true;
		}
	}

	/**
	 * Clears the previous day's samples before sending request 43. It does nothing without a bound
	 * service.
	 */
	public void getSleepData() {
		Log.e("getSleepData", ".............................");
		if (mBluetoothLeService != null) {
			sleepDataList.clear();
			mBluetoothLeService.read(43);
		}
	}
}
