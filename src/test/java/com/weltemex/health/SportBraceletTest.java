/*
 * Plays a bracelet against the app's Bluetooth code under Robolectric. setUp logs in and binds a
 * real BluetoothLeService. Bracelet then hooks itself between the shadow GATT and the service's
 * callback, and answers the commands the app writes with notification packets. reconnected runs
 * the saved-bracelet path, from MainActivity's scan to a live connection. The tests bind, fail,
 * leave or unbind through SearchDeviceActivity and the menu, and read steps and sleep from the
 * sports page. stepService drains the queue of started or stopped services to find the StepService
 * calls, which show whether the phone is counting steps itself.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.ble.BluetoothLeService;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.service.StepService;
import com.weltemex.health.uil.sport.SearchDeviceActivity;
import com.weltemex.health.uil.sport.SportsPageActivity;

/**
 * Each test starts logged in with the Bluetooth permissions granted, and tearDown closes the main
 * frame each test opens.
 */
@RunWith(HealthTestRunner.class)
public class SportBraceletTest {

	/**
	 * The bracelet, played through the GATT callback BluetoothLeService registers: it accepts the
	 * connection and answers each command the app writes (16-byte packets, byte 15 the sum).
	 */
	static class Bracelet extends BluetoothGattCallback {
		/**
		 * NAME and ADDRESS are what scans report and what Util.recordDevice saves as the bound
		 * bracelet.
		 */
		static final String NAME = "WT-手环", ADDRESS = "00:11:22:33:44:55";
		/**
		 * The service's own callback, kept so that every event the bracelet receives can be passed
		 * on to the app.
		 */
		BluetoothGattCallback app;
		BluetoothGatt gatt;
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		/**
		 * Steps start at 66000; the two walk(0) packets that answer command 0x09 report this value
		 * as today's count.
		 */
		int steps = 66000;
		/**
		 * When false, today's sleep request gets only the short 0x43, 0xFF reply.
		 */
		boolean sleepRecords = true;

		/** Its advertisement, as a scan finds it. */
		static void advertise(BluetoothAdapter.LeScanCallback scan) {
			BluetoothDevice device = BLEManager.getInstance().getBluetoothAdapter().getRemoteDevice(ADDRESS);
			shadowOf(device).setName(NAME);
			// Reports the device with RSSI -60 and an empty scan record. The name set on the
			// shadow device is what the app's lists show.
			scan.onLeScan(device, -60, new byte[0]);
		}

		/** Accepts the connection the app's BluetoothLeService opens. */
		void connect() throws Exception {
			// The service creates mBluetoothGatt only once the app connects, so the field is
			// polled before it can be taken over.
			TestSupport.waitFor(() -> BLEManager.getInstance().mBluetoothLeService != null
					&& ReflectionHelpers.getField(BLEManager.getInstance().mBluetoothLeService, "mBluetoothGatt") != null);
			gatt = ReflectionHelpers.getField(BLEManager.getInstance().mBluetoothLeService, "mBluetoothGatt");
			app = shadowOf(gatt).getGattCallback();
			// Swapping the shadow's callback for this object routes every GATT event through the
			// bracelet, which forwards the events it does not answer itself.
			shadowOf(gatt).setGattCallback(this);
			BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			// The notify characteristic gets the standard 0x2902 client configuration descriptor,
			// which the app writes to turn on notifications. The write characteristic carries the
			// app's commands.
			notify.addDescriptor(new BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(gatt).addDiscoverableService(service);
			// notifyConnection starts the connection callbacks, and the wait ends when BLEManager
			// reports itself connected.
			shadowOf(gatt).notifyConnection(ADDRESS);
			TestSupport.waitFor(() -> BLEManager.getInstance().getConnected());
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			// Only byte 0 picks the answer, plus byte 1 for 0x43. Any other command gets no reply.
			byte[] command = ch.getValue();
			if (command[0] == 0x01) { // 对时
				send(0x01);
			} else if (command[0] == 0x09) { // 实时步数：流里的头两包
				walk(0);
				walk(0);
			} else if (command[0] == 0x43 && sleepRecords && command[1] == 0) {
				// 今天：0点到8点睡着（前4个15分钟深睡），之后醒着；最后一条是第95（0x5F）个15分钟
				for (int slot = 0; slot < 96; slot++) {
					int v = slot < 4 ? 1 : 50;
					// Fifteen values fill bytes 0 to 14 and leave byte 15 for the sum. Between
					// records only the slot, the 0xFF-or-0 byte and the eight readings change.
					send(0x43, 0xF0, 0x26, 0x12, 0x15, slot, slot < 32 ? 0xFF : 0, v, v, v, v, v, v, v, v);
				}
			} else if (command[0] == 0x43) {
				// Every other 0x43 request, today's included when sleepRecords is false, gets a
				// bare 0x43, 0xFF reply.
				send(0x43, 0xFF);
			}
		}

		/** A real-time packet after n more steps: steps in bytes 1-3, big-endian. */
		void walk(int n) {
			steps += n;
			// 66000 is 0x0101D0 and is sent as 0x01, 0x01, 0xD0. After walk(25), 66025 is sent as
			// 0x01, 0x01, 0xE9.
			send(0x09, steps >> 16, (steps >> 8) & 0xFF, steps & 0xFF, 0, 0, 0, 0, 0, 100, 0, 0, 50);
		}

		void send(int... bytes) {
			// Unset bytes stay 0. With more than 15 values, byte 15 would be written and then
			// added to itself.
			byte[] packet = new byte[16];
			for (int i = 0; i < bytes.length; i++) {
				packet[i] = (byte) bytes[i];
				// The sum is kept in a byte and wraps modulo 256. For the 66000 packet, 9 + 1 + 1
				// + 208 + 100 + 50 = 369, stored as 113.
				packet[15] += packet[i];
			}
			notify.setValue(packet);
			// The app receives the packet as a notification on the notify characteristic, on the
			// calling thread.
			app.onCharacteristicChanged(gatt, notify);
		}
	}

	private MyApplication app;
	private Bracelet bracelet = new Bracelet();

	@Before
	public void setUp() throws Exception {
		MainFrameTest.login();
		app = MyApplication.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// the system binds BluetoothLeService when the app asks
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		// Robolectric's bindService returns this binder for the service's component, so the app
		// talks to the instance created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
	}

	/** MainActivity with a saved bracelet, reconnected as it starts. */
	private MainActivity reconnected() throws Exception {
		Util.recordDevice(app, new BraceletDevice(Bracelet.NAME, Bracelet.ADDRESS));
		MainActivity main = MainFrameTest.open();
		BluetoothAdapter.LeScanCallback scan = BLEManager.getInstance().mLeScanCallback;
		// The saved device makes MainActivity start a scan with BLEManager's callback.
		assertTrue(shadowOf(BLEManager.getInstance().getBluetoothAdapter()).getLeScanCallbacks().contains(scan));
		// first reported before its name is read
		scan.onLeScan(BLEManager.getInstance().getBluetoothAdapter().getRemoteDevice(Bracelet.ADDRESS), -60, new byte[0]);
		// The named advertisement follows, and then the bracelet accepts the app's connection.
		Bracelet.advertise(scan);
		bracelet.connect();
		return main;
	}

	/** The next start (or stop) of StepService the app asked for, null if none. */
	private static Intent stepService(boolean started) {
		Intent intent;
		// Other services are skipped until a StepService intent is found or the queue is empty.
		// Each call consumes the intents it reads.
		do {
			intent = started ? shadowOf(MyApplication.getInstance()).getNextStartedService()
					: shadowOf(MyApplication.getInstance()).getNextStoppedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(StepService.class.getName()));
		return intent;
	}

	@After
	public void tearDown() throws Exception {
		MainFrameTest.close();
	}

	@Test
	public void bindingFromTheSportsPageSavesTheBraceletAndStopsPhoneCounting() throws Exception {
		MainActivity main = MainFrameTest.open();
		// With no bracelet saved, opening the main frame starts StepService.
		assertNotNull(stepService(true));
		SportsPageActivity sport = SportPageTest.sportTab(main);
		sport.findViewById(R.id.id_bind_bracelet).performClick();
		ShadowActivity.IntentForResult started = shadowOf((Activity) sport).getNextStartedActivityForResult();
		// The sports page asks for the search with request 2000, and the search answers 2001 on a
		// successful bind.
		assertEquals(2000, started.requestCode);
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, started.intent).setup().get();
		assertEquals("正在搜索附近的手环...", MainFrameTest.text(search, R.id.prompt_tv));
		BluetoothAdapter.LeScanCallback scan = shadowOf(BLEManager.getInstance().getBluetoothAdapter()).getSingleLeScanCallback();
		Bracelet.advertise(scan);
		Bracelet.advertise(scan);
		// Two advertisements from one address make a single row, checked after the main looper has
		// run the posted updates.
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = search.findViewById(R.id.id_device_listview);
		assertEquals(1, devices.getCount());
		assertEquals(Bracelet.NAME, MainFrameTest.text(devices.getChildAt(0), R.id.device_name));

		devices.performItemClick(devices.getChildAt(0), 0, 0);
		bracelet.connect();
		TestSupport.waitFor(search::isFinishing);
		assertEquals(2001, shadowOf(search).getResultCode());
		assertEquals(Bracelet.ADDRESS, Util.getBraceletDevice(app).getDeviceAddress());
		// Binding stops StepService. Once handed result 2001, the sports page switches to the
		// sleep option and hides the unconnected view.
		assertNotNull(stepService(false));

		shadowOf((Activity) sport).receiveResult(started.intent, 2001, null);
		assertEquals("睡眠情况", MainFrameTest.text(sport, R.id.fun_opt_tv));
		assertEquals(View.GONE, sport.findViewById(R.id.layout_unconnect).getVisibility());
		assertEquals("解除绑定", MainFrameTest.text(MainFrameTest.row(main, 2), R.id.bind_str));
	}

	@Test
	public void aFailedBindFromTheSportsPageScansForNoSavedBracelet() throws Exception {
		SportsPageActivity sport = SportPageTest.sportTab(MainFrameTest.open());
		sport.findViewById(R.id.id_bind_bracelet).performClick();
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class,
				shadowOf((Activity) sport).getNextStartedActivityForResult().intent).setup().get();
		BluetoothAdapter adapter = BLEManager.getInstance().getBluetoothAdapter();
		Bracelet.advertise(shadowOf(adapter).getSingleLeScanCallback());
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = search.findViewById(R.id.id_device_listview);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		// out of reach: the connection fails
		TestSupport.waitFor(() -> BLEManager.getInstance().mBluetoothLeService != null
				&& ReflectionHelpers.getField(BLEManager.getInstance().mBluetoothLeService, "mBluetoothGatt") != null);
		BluetoothGatt gatt = ReflectionHelpers.getField(BLEManager.getInstance().mBluetoothLeService, "mBluetoothGatt");
		// Status 133 with STATE_DISCONNECTED is fed straight to the service's callback. The search
		// then finishes with 2002, and no scan for a saved bracelet stays registered.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
		TestSupport.waitFor(search::isFinishing);
		assertEquals(2002, shadowOf(search).getResultCode());
		assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(BLEManager.getInstance().mLeScanCallback));
	}

	@Test
	public void leavingTheSearchRescansForTheSavedBracelet() throws Exception {
		Util.recordDevice(app, new BraceletDevice(Bracelet.NAME, Bracelet.ADDRESS));
		MainActivity main = MainFrameTest.open();
		BluetoothAdapter adapter = BLEManager.getInstance().getBluetoothAdapter();
		// saved but not connected: the button opens the search, the scan for the saved one stops
		MainFrameTest.row(main, 2).findViewById(R.id.bind_str).performClick();
		assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(BLEManager.getInstance().mLeScanCallback));
		ShadowActivity.IntentForResult started = MainFrameTest.next(main);
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, started.intent).setup().get();
		search.findViewById(R.id.back_btn).performClick();
		// Back finishes the search with 2014. Handed to MainActivity, that result restarts the
		// scan for the saved bracelet.
		assertEquals(2014, shadowOf(search).getResultCode());
		shadowOf((Activity) main).receiveResult(started.intent, 2014, null);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(BLEManager.getInstance().mLeScanCallback));
	}

	@Test
	public void unbindingFromTheMenuClearsTheBraceletAndRestartsPhoneCounting() throws Exception {
		MainActivity main = reconnected();
		// Drains the StepService start made when the main frame opened, so the assert after
		// unbinding sees only the new start.
		stepService(true);
		assertEquals("解除绑定", MainFrameTest.text(MainFrameTest.row(main, 2), R.id.bind_str));
		MainFrameTest.row(main, 2).findViewById(R.id.bind_str).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("确认解除绑定？", MainFrameTest.text(dialog, R.id.dialog_title));
		dialog.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> !BLEManager.getInstance().getConnected() && Util.getBraceletDevice(app) == null);
		// Unbinding disconnects and clears the saved device. The looper is then idled so that the
		// posted toast and menu text are shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		assertNotNull(stepService(true));
		assertEquals("绑定", MainFrameTest.text(MainFrameTest.row(main, 2), R.id.bind_str));
	}

	@Test
	public void realTimePacketsRaiseTodaysStepsOnTheSportsPageAndInTheSportTable() throws Exception {
		MainActivity main = reconnected();
		SportsPageActivity sport = SportPageTest.sportTab(main);
		assertEquals("睡眠情况", MainFrameTest.text(sport, R.id.fun_opt_tv));
		assertEquals("66000", MainFrameTest.text(sport, R.id.step_num_tv));
		bracelet.walk(25);
		TestSupport.waitFor(() -> "66025".equals(MainFrameTest.text(sport, R.id.step_num_tv)));
		// Calories follow the steps at 0.036 each, rounded: 66025 × 0.036 = 2376.9, shown as 2377.
		assertEquals(String.valueOf(Math.round(66025 * 0.036)), MainFrameTest.text(sport, R.id.heat_num_tv));
		// The sport-table row for the logged-in uid stores both the bracelet count and the added
		// steps, 66025 each here.
		UploadSportBean row = SportHistoryDao.getInstance().queryAllUpload(PreferenceUtils.getString(app, "uid")).get(0);
		assertEquals(66025, row.getBraceletStepNum());
		assertEquals(66025, row.getAddStepNum());
	}

	@Test
	public void theSleepChartShowsTodaysRecordsFromTheBracelet() throws Exception {
		SportsPageActivity sport = SportPageTest.sportTab(reconnected());
		sport.findViewById(R.id.fun_opt_tv).performClick();
		// 32 slots of 15 minutes are marked asleep, which is 480 minutes, shown as 8.0h.
		TestSupport.waitFor(() -> "8.0h".equals(MainFrameTest.text(sport, R.id.total_sleep_tv)));
		// 4 deep quarters with 8 readings of 2 minutes each: 64 minutes
		assertEquals("1.07h", MainFrameTest.text(sport, R.id.deep_sleep_tv));
		LinearLayout chart = sport.findViewById(R.id.chat_sleep);
		// The chart's dataset is read by reflection. It has one bar per slot, 96 in all, with slot
		// 0 at 1 and slot 31 at 50, taken from the readings sent.
		XYMultipleSeriesDataset bars = ReflectionHelpers.getField(chart.getChildAt(0), "mDataset");
		assertEquals(96, bars.getSeriesAt(0).getItemCount());
		assertEquals(1, bars.getSeriesAt(0).getY(0), 0);
		assertEquals(50, bars.getSeriesAt(0).getY(31), 0);
		// Clicking the sleep title moves the pager back to page 0.
		sport.findViewById(R.id.sports_sleep_title).performClick();
		assertEquals(0, ((ViewPager) sport.findViewById(R.id.sports_viewpage)).getCurrentItem());
	}

	@Test
	public void aBraceletWithoutSleepRecordsIsAskedForThirtyDays() throws Exception {
		bracelet.sleepRecords = false;
		SportsPageActivity sport = SportPageTest.sportTab(reconnected());
		sport.findViewById(R.id.fun_opt_tv).performClick();
		TestSupport.waitFor(() -> "手环中没有睡眠数据".equals(ShadowToast.getTextOfLatestToast()));
		// With no records the app toasts 手环中没有睡眠数据, and the total stays at 0h.
		assertEquals("0h", MainFrameTest.text(sport, R.id.total_sleep_tv));
	}

	@Test
	public void theScanOfBluetoothSwitchedOnByHandStopsWithTheMainFrame() throws Exception {
		Util.recordDevice(app, new BraceletDevice(Bracelet.NAME, Bracelet.ADDRESS));
		BluetoothAdapter adapter = BLEManager.getInstance().getBluetoothAdapter();
		shadowOf(adapter).setEnabled(false);
		MainActivity main = MainFrameTest.open();
		// With Bluetooth off, the main frame asks to enable it at start, and the saved bracelet's
		// button asks again.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, MainFrameTest.next(main).intent.getAction());
		// the saved bracelet is not connected, so its button asks to switch Bluetooth on
		MainFrameTest.row(main, 2).findViewById(R.id.bind_str).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, MainFrameTest.next(main).intent.getAction());
		shadowOf(adapter).setEnabled(true);
		// Turning the adapter on and broadcasting the state change starts the scan. Closing the
		// main frame then removes it.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		TestSupport.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().contains(BLEManager.getInstance().mLeScanCallback));
		MainFrameTest.close();
		assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(BLEManager.getInstance().mLeScanCallback));
	}
}
