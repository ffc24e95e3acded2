/*
 * Scans for Bluetooth LE devices for BLEManager.SCAN_PERIOD, lists each result through
 * SearchDeviceAdapter, and binds the device the user taps through BLEManager. The tap gives
 * BLEManager this activity's handler, which receives a GATT action string in msg.obj. A connect
 * saves the device locally and finishes with result 2001, a disconnect finishes with 2002, and
 * leaving through back gives 2014. mScanning records whether a scan is running, so the tap, the
 * timer and onDestroy can stop it.
 */
package com.weltemex.health.uil.sport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.SearchDeviceAdapter;
import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.lcl.BLEManager;

@SuppressLint("NewApi")
public class SearchDeviceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private SearchDeviceAdapter mAdapter;
	private boolean mScanning;
	private Handler mHandler;
	private ListView mListView;
	private LinearLayout progressLL;
	private TextView promptTv;
	private BluetoothDevice selectedDevice;
	/**
	 * Lets only one bind attempt start. It is set back to true only on the disconnect path, just
	 * before finishing.
	 */
	private boolean onlyClick = true;
	private ImageView backBtn;
	private TextView noDeviceTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before scanLeDevice posts its stop timer to it.
		mHandler = new Handler();
		setContentView(R.layout.search_device);
		mListView = (ListView) findViewById(R.id.id_device_listview);
		progressLL = (LinearLayout) findViewById(R.id.progress_ll);
		promptTv = (TextView) findViewById(R.id.prompt_tv);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnData();
			}
		});
		mAdapter = new SearchDeviceAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The scan starts at once, and the progress row shows the searching prompt.
		scanLeDevice(true);
		progressLL.setVisibility(View.VISIBLE);
		promptTv.setText(R.string.searching_str);
		noDeviceTv = (TextView) findViewById(R.id.no_data_device_tv);
	}
	
	@Override
	protected void returnData() {
		super.returnData();
		// Result 2014 tells the caller that the search closed without a bind.
		setResult(2014);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		returnData();//物理返回按键监听
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// 扫描10秒后停止
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// mScanning is cleared first, so the check that follows always hides the
					// progress row. If nothing was found, the no-device text replaces the list.
					mScanning = false;
					BLEManager.getInstance().getBluetoothAdapter()
							.stopLeScan(mLeScanCallback);
					if (!mScanning) {
						progressLL.setVisibility(View.INVISIBLE);
					}
					if (mAdapter.getCount() == 0) {
						noDeviceTv.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}, BLEManager.SCAN_PERIOD);
			// The flag is set before startLeScan, so a tap during the scan knows it must stop it.
			mScanning = true;
			BLEManager.getInstance().getBluetoothAdapter()
					.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			BLEManager.getInstance().getBluetoothAdapter()
					.stopLeScan(mLeScanCallback);
			Log.e("scanLeDevice", "enable-->" + enable);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Runs only when no device is listed yet and the no-device text is already hidden; it
			// then makes sure the list is visible.
			if (mAdapter.getCount() == 0 && noDeviceTv.getVisibility() == View.GONE){
				noDeviceTv.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			Log.e("mLeScanCallback", "name-->" + device.getName());
			Log.e("mLeScanCallback", "address-->" + device.getAddress());
			// Devices are added on the UI thread, because the LE scan callback is not delivered
			// there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.addOneNewData(device);
				}
			});
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (onlyClick) {
			onlyClick = false;
			progressLL.setVisibility(View.VISIBLE);
			promptTv.setText(R.string.bunding_str);
			// The tapped position is resolved to its device through the adapter, and that device's
			// name and address are handed to BLEManager before binding.
			selectedDevice = mAdapter.getOneBluetoothDevice(position);
			String name = selectedDevice.getName();
			String address = selectedDevice.getAddress();
			BLEManager manager = BLEManager.getInstance();
			manager.initData(name,address);
			manager.setHandler(handler);
			// The scan is stopped before binding. The pending stop timer still runs later and
			// calls stopLeScan again.
			if (mScanning) {
				BLEManager.getInstance().getBluetoothAdapter()
						.stopLeScan(mLeScanCallback);
				mScanning = false;
			}
			// When the BLE service has not been started yet, starting it takes the place of a
			// direct bindingDevice call.
			if (manager.mBluetoothLeService == null) {
				manager.startBluetoothLeService();
			} else {
				manager.bindingDevice();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the scan before clearing the adapter keeps late scan results from refilling it.
		scanLeDevice(false);
		mAdapter.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("SearchDeviceActivity", "onResume");
		StatService.onResume(this);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressLL.setVisibility(View.INVISIBLE);
			// msg.obj is cast to String, so the manager must send the action name as a string.
			String action = (String) msg.obj;
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				Log.e("SearchDeviceActivity", "手环绑定成功");
				// The device is saved only if one was selected. The result 2001 is set either way.
				if (selectedDevice != null) {
					String name = selectedDevice.getName();
					String address = selectedDevice.getAddress();
					// 在本地保存绑定的手环数据
					BraceletDevice braceletData = new BraceletDevice(name,address);
					Util.recordDevice(SearchDeviceActivity.this, braceletData);
				}
				setResult(2001);
				finish();
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.endsWith(action)) {// 绑定连接断开
				Log.e("SearchDeviceActivity", "手环绑定失败");
				onlyClick = true;
				setResult(2002);
				finish();
			}
			// Any other action only hides the progress row and leaves the screen open.
			super.handleMessage(msg);
		}
	};
}
