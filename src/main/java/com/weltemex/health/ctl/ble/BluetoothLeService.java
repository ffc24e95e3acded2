/*
 * Keeps one GATT connection to the bracelet and reports on it through broadcasts. A client binds
 * through LocalBinder, calls initialize, then connect. The callback then discovers services and
 * turns on notifications for NOTIFY_UUID by writing its client-config descriptor. Only after that
 * write completes does it announce ACTION_GATT_SERVICES_DISCOVERED, which marks when write and
 * read may send commands to WRITE_UUID. Each reply that arrives as a notification or read result
 * is passed to ResolveData first and then broadcast as hex text. All methods share mBluetoothGatt,
 * and onUnbind releases it.
 */
package com.weltemex.health.ctl.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * 手环的GATT连接服务：连接、发命令，并把连接状态和手环回传的数据以广播发出。
 * 数据广播的EXTRA_DATA为大写的两位十六进制字节，以空格分隔，如"09 00 01 2C ..."
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	// 手环的服务，写命令和接收回复（通知）的特征值
	public final static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID WRITE_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	public final static UUID NOTIFY_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	private final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * connect compares this with the new address to decide whether the existing mBluetoothGatt can
	 * be reused.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only newState is examined; status is ignored, so a connection that drops with an
			// error is reported as a plain disconnect.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Service discovery must finish before getService returns anything, so writeData
				// does nothing useful until then.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				return;
			}
			// 先打开手环回复的通知，写完描述符后再通知可以发命令
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			// The null chain lets a device without the service or characteristic fall through to
			// the else branch, which still announces readiness.
			BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
			BluetoothGattDescriptor descriptor = ch == null ? null : ch.getDescriptor(CLIENT_CONFIG_UUID);
			if (ch != null) {
				gatt.setCharacteristicNotification(ch, true);
			}
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			} else {
				// No descriptor write means no onDescriptorWrite callback will arrive, so
				// readiness is announced here instead.
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Broadcast whatever the status, so listeners hear SERVICES_DISCOVERED even if
			// enabling notifications failed.
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Read results are forwarded only on success; notifications in onCharacteristicChanged
			// are always forwarded.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * 先由ResolveData解析（BLEManager读取其静态字段），再把数据转成十六进制文本发出
	 */
	private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		// Empty or missing values are dropped before they reach ResolveData or any receiver.
		if (data == null || data.length == 0) {
			return;
		}
		// Runs before sendBroadcast, so ResolveData's static fields already hold this packet when
		// the broadcast is sent.
		ResolveData.DecodeRecvData(characteristic);
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (byte b : data) {
			// Each byte becomes two uppercase hex digits plus a space, so bytes 0x09 0x2C give "09
			// 2C " with a trailing space.
			sb.append(String.format("%02X ", b));
		}
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, sb.toString());
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// 解绑后释放GATT连接
		if (mBluetoothGatt != null) {
			// close releases the connection, and the null field makes the next connect build a new
			// one instead of reconnecting.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect, which returns false while mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * 结果通过ACTION_GATT_CONNECTED / ACTION_GATT_DISCONNECTED广播返回
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// 同一设备则重用原来的连接
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}
		// autoConnect false makes a direct connection attempt. Returning true means the attempt
		// started, not that the device is connected.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Keeps mBluetoothGatt, so a later connect to the same address can reconnect through it; the
	 * callback reports the disconnect.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * 连接后同步时间，手环回复01后BLEManager开启实时步数
	 */
	public void write() {
		writeData(TransmitData.setTime());
	}

	/**
	 * 9开启实时步数，11关闭实时步数，43读取睡眠数据
	 */
	public void read(int cmd) {
		writeData(TransmitData.getCommand(cmd));
	}

	private void writeData(byte[] data) {
		// Commands are silently dropped before connect, or before discovery has found the write
		// characteristic.
		if (mBluetoothGatt == null) {
			return;
		}
		BluetoothGattService service = mBluetoothGatt.getService(SERVICE_UUID);
		BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(WRITE_UUID);
		if (ch == null) {
			Log.w(TAG, "write characteristic not found");
			return;
		}
		ch.setValue(data);
		mBluetoothGatt.writeCharacteristic(ch);
	}

	/**
	 * Returns null until connect has created a GATT object, and after onUnbind has released it.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}
}
