/*
 * Tests MainActivity's frame: tab switching and title buttons, the side menu, the back key, the
 * offers tab's located city and the new-message marks. The static helpers are shared with
 * HomePageTest. open records every controller in the static opened list, and close, run after each
 * test, waits for the home tab's requests before destroying them so no timer outlives the test.
 * Each login makes a fresh account from a static counter, so no server state from another test is
 * shared.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import jkb.JkbServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.ProgressDialogUtil;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.analyze.AnalyzePageActivity;
import com.weltemex.health.uil.fav.AllCityActivity;
import com.weltemex.health.uil.health.MyHealthActivity;
import com.weltemex.health.uil.home.HomePageActivity;
import com.weltemex.health.uil.pay.MyPayActivity;
import com.weltemex.health.uil.sport.SportsGPSActivity;
import com.weltemex.health.uil.sport.SportsPageActivity;
import com.weltemex.health.uil.user.AboutAppActivity;
import com.weltemex.health.uil.user.ConsultActivity;
import com.weltemex.health.uil.user.HealthShopActivity;
import com.weltemex.health.uil.user.MessageActivity;
import com.weltemex.health.uil.user.MyAccountActivity;
import com.weltemex.health.uil.user.MyInfoActivity;

@RunWith(HealthTestRunner.class)
public class MainFrameTest {

	/**
	 * The counter numbers each login's account: the first ++accounts formats as "13658000001", the
	 * next as "13658000002".
	 */
	private static int accounts;
	private JkbServer.User user;
	private MyApplication app;

	/**
	 * A new user logged in as LoginActivity leaves the phone (token, uid row, both tests done, card
	 * seen), on a phone with BLE and Bluetooth on.
	 */
	static JkbServer.User login() throws Exception {
		MyApplication app = MyApplication.getInstance();
		JkbServer.User user = TestSupport.loggedIn(String.format("1365800%04d", ++accounts));
		UserInfoDao.getInstance().insertData(user.uid, "", "mobile", user.account);
		PreferenceUtils.setBoolean(app, "faceFlag", true);
		PreferenceUtils.setBoolean(app, "reportFlag", true);
		PreferenceUtils.setBoolean(app, "cardRed", true);
		// The shadow package manager reports BLE support, and the default adapter is switched on,
		// before the frame is opened.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter.getDefaultAdapter().enable();
		BLEManager.getInstance().clearInstance();
		MainLogicManager.getInstance().exiteLogic(app);
		return user;
	}

	/** MainActivity as LoginActivity starts it, with the extras of its test check if any. */
	static MainActivity open(String... flags) {
		Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
		// Each given name becomes a boolean extra set to true, e.g. open("faceFlag",
		// "reportFlag").
		for (String flag : flags) {
			intent.putExtra(flag, true);
		}
		// Every controller is recorded so close() can destroy it; the newest one is returned.
		opened.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/**
	 * Shared by open, close and the test that builds a frame with create() only; close empties it.
	 */
	private static final List<ActivityController<MainActivity>> opened = new ArrayList<>();

	/** Closes the opened main frames once the home tab's requests (4, 2, then 1) are back, so that their timers stop. */
	static void close() throws Exception {
		for (ActivityController<MainActivity> main : opened) {
			// Without a network the home requests never return, so the wait, which ends when
			// beat_tv becomes focusable, is skipped.
			if (MyApplication.getInstance().isNetworkConnected()) {
				TestSupport.waitFor(() -> HomePageTest.home(main.get()).findViewById(R.id.beat_tv).isFocusable());
			}
			ProgressDialogUtil.getInstance().closeProgressDialog();
			main.pause().stop().destroy();
		}
		opened.clear();
	}

	/** The side menu's row, the menu opened from the title when closed. */
	static View row(MainActivity main, int position) {
		// right_bt toggles the menu, so it is clicked only while the menu is hidden; idling lets
		// the list lay out before getChildAt reads a drawn child.
		if (!main.findViewById(R.id.menu_list).isShown()) {
			main.findViewById(R.id.right_bt).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) main.findViewById(R.id.menu_list)).getChildAt(position);
	}

	/**
	 * The health and fav tabs' screens are other areas' (their layouts come with them); entering
	 * them is played on the tab listener MainActivity sets.
	 */
	static void enterTab(MainActivity main, String tabId) {
		// The listener MainActivity set is read from TabHost's private mOnTabChangeListener field
		// and called with the tab id.
		TabHost tabs = main.findViewById(R.id.function_tabhost);
		((TabHost.OnTabChangeListener) ReflectionHelpers.getField(tabs, "mOnTabChangeListener")).onTabChanged(tabId);
	}

	static ShadowActivity.IntentForResult next(MainActivity main) {
		return shadowOf((Activity) main).getNextStartedActivityForResult();
	}

	static String text(Object in, int id) {
		// in must be a View or an Activity, and the id must name a TextView.
		View view = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		user = login();
		app = MyApplication.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		close();
	}

	@Test
	public void tabsSwitchWithTheirTitleButtons() throws Exception {
		MainActivity main = open();
		TabHost tabs = main.findViewById(R.id.function_tabhost);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomePageActivity);
		assertEquals("首页", text(main, R.id.title_name_tv));
		assertEquals(View.GONE, main.findViewById(R.id.gps_txt).getVisibility());
		main.findViewById(R.id.doctor_txt).performClick();
		assertEquals(ConsultActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());

		// Tab view 2 is the analysis screen, and the selected icon moves from tab 0 to it.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AnalyzePageActivity);
		assertEquals("分析", text(main, R.id.title_name_tv));
		assertEquals(View.GONE, main.findViewById(R.id.doctor_txt).getVisibility());
		assertFalse(tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_iv).isSelected());
		assertTrue(tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_iv).isSelected());

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SportsPageActivity);
		assertEquals("运动", text(main, R.id.title_name_tv));
		main.findViewById(R.id.gps_txt).performClick();
		assertEquals(SportsGPSActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		enterTab(main, "tab2");
		assertEquals("健康", text(main, R.id.title_name_tv));
		enterTab(main, "tab1");
		assertEquals("优惠", text(main, R.id.title_name_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.address).getVisibility());
		main.findViewById(R.id.address).performClick();
		ShadowActivity.IntentForResult cityList = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(AllCityActivity.class.getName(), cityList.intent.getComponent().getClassName());
		// The city list is started for result with code 100 and the stored city, 北京 here since
		// nothing was saved.
		assertEquals(100, cityList.requestCode);
		assertEquals("北京", cityList.intent.getStringExtra("wholeCurrentCity"));
		// A result of code 101 with city and cityId shows the name without 市 and saves the full
		// name and the id.
		shadowOf((Activity) main).receiveResult(cityList.intent, 101, new Intent().putExtra("city", "上海市").putExtra("cityId", 321));
		assertEquals("上海", text(main, R.id.address_txt));
		assertEquals("上海市", PreferenceUtils.getString(app, "wholeCurrentCity"));
		assertEquals(321, PreferenceUtils.getInt(app, "wholecurrentCityId"));
	}

	@Test
	public void menuOpensFromTheTitleAndEachRowOpensItsScreen() throws Exception {
		MainActivity main = open();
		assertEquals(user.nickname, text(main, R.id.user_name));
		main.findViewById(R.id.user_photo).performClick();
		assertEquals(MyAccountActivity.class.getName(), next(main).intent.getComponent().getClassName());
		String[] labels = { "个人资料", "我的健康", "我的手环", "我的支付", "消息通知", "商城", "关于" };
		// The bracelet row has no screen and is not clicked here; its bind label is checked after
		// the loop.
		Class<?>[] screens = { MyInfoActivity.class, MyHealthActivity.class, null, MyPayActivity.class,
				MessageActivity.class, HealthShopActivity.class, AboutAppActivity.class };
		for (int i = 0; i < labels.length; i++) {
			View row = row(main, i);
			assertEquals(labels[i], text(row, R.id.item_txt));
			if (screens[i] != null) {
				row.findViewById(R.id.parent_rl).performClick();
				ShadowActivity.IntentForResult started = next(main);
				assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
				if (i == 1) {
					assertEquals(3, started.requestCode);
					// The default true makes a missing extra fail as well, so both extras must be
					// present and false.
					assertFalse(started.intent.getBooleanExtra("faceNew", true) || started.intent.getBooleanExtra("reportNew", true));
				}
			}
		}
		assertEquals("绑定", text(row(main, 2), R.id.bind_str));
		// A second title click closes the menu.
		main.findViewById(R.id.right_bt).performClick();
		assertFalse(main.findViewById(R.id.menu_list).isShown());

		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, new Intent(app, AboutAppActivity.class)).setup().get();
		assertEquals("健康宝", text(about, R.id.about_app_name));
		assertEquals("版本号：1.0", text(about, R.id.about_version_code));
	}

	@Test
	public void backClosesTheMenuThenAsksForASecondPress() throws Exception {
		MainActivity main = open();
		// Enter on the home tab's focused coach button reaches it
		TestSupport.waitFor(() -> HomePageTest.home(main).findViewById(R.id.beat_tv).isFocusable());
		assertTrue(HomePageTest.home(main).findViewById(R.id.consult).requestFocus());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(ConsultActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		// The back key's down event is consumed. The menu is then opened, the first up closes only
		// the menu without the exit toast, and the second up shows the exit toast.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		row(main, 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.findViewById(R.id.menu_list).isShown());
		assertFalse("再按一次退出程序".equals(ShadowToast.getTextOfLatestToast()));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLocatedCityOtherThanTheSavedOneIsOfferedInItsPlace() throws Exception {
		PreferenceUtils.setString(app, "wholeCurrentCity", "北京市");
		PreferenceUtils.setInt(app, "wholecurrentCityId", 1);
		System.setProperty("health.location.city", "杭州市");
		try {
			MainActivity main = open();
			enterTab(main, "tab1");
			// Entering the offers tab with 北京市 saved and 杭州市 located raises the replace dialog,
			// and the address keeps the old city until it is accepted.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("当前城市已变更,是否替换？", shadowOf(dialog).getMessage().toString());
			assertEquals("北京", text(main, R.id.address_txt));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("杭州", text(main, R.id.address_txt));
		} finally {
			// Clearing the property in finally keeps later tests locating without it.
			System.clearProperty("health.location.city");
		}
		assertEquals("杭州市", PreferenceUtils.getString(app, "wholeCurrentCity"));
		assertEquals("39.915", PreferenceUtils.getString(app, "wholeCurrentLatitude"));
		// The replaced city's id becomes -1, so the saved 1 no longer belongs to it.
		assertEquals(-1, PreferenceUtils.getInt(app, "wholecurrentCityId"));
	}

	@Test
	public void aFixWithoutACityAsksNothingAndTheFavTabLocatesAgain() throws Exception {
		System.setProperty("health.location.city", "");
		MainActivity main;
		try {
			main = open();
			// Leaving and re-entering the offers tab locates again, this time with the property
			// cleared. The address click then carries 北京, the city located with no property in
			// withNoSavedCityTheLocatedOneIsTakenWithoutAsking.
			enterTab(main, "tab4");
			enterTab(main, "tab1");
		} finally {
			System.clearProperty("health.location.city");
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.address).performClick();
		assertEquals("北京", next(main).intent.getStringExtra("wholeCurrentCity"));
	}

	@Test
	public void theFavTabBeforeAnyFixAsksNothingAndClosingStopsTheLocating() throws Exception {
		PreferenceUtils.setString(app, "wholeCurrentCity", "上海市");
		System.setProperty("health.location.city", "");
		try {
			// Only create() runs, so no location result exists before the tab is entered; the
			// controller is still recorded so close() destroys it.
			opened.add(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create());
			MainActivity main = opened.get(0).get();
			enterTab(main, "tab1");
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			Object client = ReflectionHelpers.getField(main, "mLocationClient");
			close();
			// The client's private started flag is read after close() to show locating stopped.
			assertFalse(ReflectionHelpers.getField(client, "started"));
		} finally {
			System.clearProperty("health.location.city");
		}
		assertEquals("上海市", PreferenceUtils.getString(app, "wholeCurrentCity"));
	}

	@Test
	public void withNoSavedCityTheLocatedOneIsTakenWithoutAsking() throws Exception {
		MainActivity main = open();
		enterTab(main, "tab1");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("北京", text(main, R.id.address_txt));
		// With no saved city the located one is stored as given, "北京", without a dialog.
		assertEquals("北京", PreferenceUtils.getString(app, "wholeCurrentCity"));
		assertEquals("116.404", PreferenceUtils.getString(app, "wholeCurrentLongitude"));
	}

	@Test
	public void marksFollowTheMessageCheckAndTheMessageBroadcast() throws Exception {
		// The server account gets a notice before the frame opens, so the startup message check
		// turns on the title mark and row 4's mark.
		user.newNotice = true;
		MainActivity main = open();
		TestSupport.waitFor(() -> main.findViewById(R.id.new_message).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row(main, 4).findViewById(R.id.new_message).getVisibility());
		// An isHaveMessage broadcast with messageFlag false clears both marks.
		app.sendBroadcast(new Intent("com.weltemex.health.isHaveMessage").putExtra("messageFlag", false));
		TestSupport.waitFor(() -> main.findViewById(R.id.new_message).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(main, 4).findViewById(R.id.new_message).getVisibility());
	}

	@Test
	public void aFinishedTestAndAnUnseenCardAreMarkedUntilTheUploadBroadcast() throws Exception {
		// faceFlag and cardRed are set false, and the frame opens with both test extras. My health
		// (row 1) and the unseen card's row (row 3) are marked, while messages (row 4) is not.
		PreferenceUtils.setBoolean(app, "faceFlag", false);
		PreferenceUtils.setBoolean(app, "cardRed", false);
		MainActivity main = open("faceFlag", "reportFlag");
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_message).getVisibility());
		assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.new_message).getVisibility());
		assertEquals(View.VISIBLE, row(main, 3).findViewById(R.id.new_message).getVisibility());
		assertEquals(View.GONE, row(main, 4).findViewById(R.id.new_message).getVisibility());
		row(main, 1).findViewById(R.id.parent_rl).performClick();
		assertTrue(next(main).intent.getBooleanExtra("faceNew", false));

		// With the card marked seen, clearing faceFlag alone leaves both marks on, since
		// reportFlag is still set. Only the later reportFlag false broadcast clears the title mark
		// and row 1's mark.
		PreferenceUtils.setBoolean(app, "cardRed", true);
		app.sendBroadcast(new Intent("com.weltemex.health.refreshMessage").putExtra("faceFlag", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_message).getVisibility());
		assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.new_message).getVisibility());
		app.sendBroadcast(new Intent("com.weltemex.health.refreshMessage").putExtra("reportFlag", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.new_message).getVisibility());
		assertEquals(View.GONE, row(main, 1).findViewById(R.id.new_message).getVisibility());
	}
}
