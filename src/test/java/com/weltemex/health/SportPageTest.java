/*
 * Tests the sport tab, and holds helpers that other tests call: stepService(), sportTab() and
 * tapSportTab(). The tests check accelerometer steps flowing into BLEManager, the sport table, the
 * upload and the page. They also cover browsing past days, the weekly heat ring, the page's poller
 * thread, and a page opened with no history and no network. Each test calls MainFrameTest.login()
 * before MainFrameTest.open(). stepService() must follow open(), because it takes the service
 * intent that MainActivity started.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;

import jkb.JkbServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.ctl.net.service.HomeMainService;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.lcl.MainLogicManager;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.service.StepService;
import com.weltemex.health.uil.sport.SportsPageActivity;

@RunWith(HealthTestRunner.class)
public class SportPageTest {

	/**
	 * Set only in tests that start the service, so tearDown destroys it only when it exists.
	 */
	private ServiceController<StepService> stepService;

	/** The StepService MainActivity asked for, started as the system would. */
	static ServiceController<StepService> stepService() {
		// Pops the service intent recorded when MainActivity started StepService; a second call
		// finds no intent left.
		Intent started = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertEquals(StepService.class.getName(), started.getComponent().getClassName());
		// Only create() is run on the built service.
		return Robolectric.buildService(StepService.class, started).create();
	}

	/** The sport tab, tapped once the home tab has shown its day history (and focused the beat figure). */
	static SportsPageActivity sportTab(MainActivity main) throws Exception {
		// Focus on beat_tv marks the home tab as done with its day history; tapping earlier would
		// show the sport page before that data arrives.
		TestSupport.waitFor(() -> HomePageTest.home(main).findViewById(R.id.beat_tv).isFocusable());
		return tapSportTab(main);
	}

	static SportsPageActivity tapSportTab(MainActivity main) {
		((TabHost) main.findViewById(R.id.function_tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (SportsPageActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@After
	public void tearDown() throws Exception {
		MainFrameTest.close();
		if (stepService != null) {
			stepService.destroy();
		}
	}

	@Test
	public void thePhoneCountsStepsIntoTheCountersTheSportTableAndTheTabs() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		SensorManager sensors = MyApplication.getInstance().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered before MainFrameTest.open(), so StepService can find one
		// when it is created.
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = MainFrameTest.open();
		stepService = stepService();
		SportsPageActivity sport = sportTab(main);

		// five swings of the phone, 2 and 18 m/s² on one axis 300 ms apart (StepDetector reads the
		// wall clock): the first swing sets the pace, each later one is a step
		for (int i = 0; i < 10; i++) {
			// Even indices send 2 and odd ones 18, so ten events make five low-to-high swings; the
			// first sets the pace and the other four are counted.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, i % 2 == 0 ? 2 : 18 }).build());
			// Real sleeps are needed because the detector times swings by the wall clock, not the
			// looper's clock.
			Thread.sleep(300);
		}
		int steps = 4;
		assertEquals(steps, BLEManager.getInstance().getTodayStepNum());
		TestSupport.waitFor(() -> String.valueOf(steps).equals(MainFrameTest.text(sport, R.id.step_num_tv)));
		UploadSportBean row = SportHistoryDao.getInstance().queryAllUpload(user.uid).get(0);
		assertEquals(Util.getCurrentData(), row.getTime());
		assertEquals(steps, row.getStepNum());
		// addStepNum still equals the full count because nothing has been uploaded yet.
		assertEquals(steps, row.getAddStepNum());

		((Handler) ReflectionHelpers.getField(HomePageTest.home(main), "consumeHandler")).sendEmptyMessage(1);
		TestSupport.waitFor(() -> SportHistoryDao.getInstance().queryAllUpload(user.uid).get(0).getAddStepNum() == 0);
		assertEquals(String.valueOf(steps), TestSupport.call(new HomeMainService(), 0, 2).get("total"));
	}

	@Test
	public void theSportsPageBrowsesTheDays() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		// Seven days, today first: today shows 5000 and each day back 1000 fewer, down to 2000
		// three days ago.
		HomePageTest.uploaded(user, 5000, 4000, 3000, 2000, 1000, 500, 500);
		SportsPageActivity sport = sportTab(MainFrameTest.open());
		assertEquals("今天", MainFrameTest.text(sport, R.id.current_day_tv));
		assertEquals("5000", MainFrameTest.text(sport, R.id.step_num_tv));
		// 5000 steps × 0.036 kcal = 180.
		assertEquals("180", MainFrameTest.text(sport, R.id.heat_num_tv));
		assertEquals("未绑定手环，", MainFrameTest.text(sport, R.id.id_connect_state));
		assertEquals("搜索附近手环", MainFrameTest.text(sport, R.id.id_bind_bracelet));

		// Labels for one, two and three days back; from three days back the label shows the day of
		// the month.
		String[] days = { "昨天", "前天", LocalDate.now().minusDays(3).getDayOfMonth() + "日" };
		for (int i = 0; i < days.length; i++) {
			sport.findViewById(R.id.left_function_ib).performClick();
			assertEquals(days[i], MainFrameTest.text(sport, R.id.current_day_tv));
			assertEquals(String.valueOf(4000 - 1000 * i), MainFrameTest.text(sport, R.id.step_num_tv));
		}
		// Three days back, the right-hand label names the next newer day, 前天.
		assertEquals("前天", MainFrameTest.text(sport, R.id.right_day_tv));
		for (int i = 0; i < days.length; i++) {
			sport.findViewById(R.id.right_function_ib).performClick();
		}
		assertEquals("今天", MainFrameTest.text(sport, R.id.current_day_tv));
		// On today there is no newer day, so the forward button is hidden.
		assertEquals(View.INVISIBLE, sport.findViewById(R.id.right_function_ib).getVisibility());
	}

	@Test
	public void theWeeksRingAndWordsFollowTheWeeksHeatAgainstTheGoal() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		// only today: 22000 steps at 0.036 kcal = 792 kcal of the goal of 70000 steps (2520 kcal)
		HomePageTest.uploaded(user, 22000);
		MainActivity main = MainFrameTest.open();
		stepService = stepService();
		SportsPageActivity sport = sportTab(main);
		// 792 × 100 / 2520 ≈ 31.43 percent.
		float percent = 792 * 100f / 2520;
		// The ring's private progress field is polled, within 0.01, because the ring reaches its
		// value through the main looper.
		TestSupport.waitFor(() -> Math.abs(percent - (float) ReflectionHelpers.getField(sport.findViewById(R.id.week_consume_percent), "progress")) < 0.01);
		assertEquals("不错，继续加油！", MainFrameTest.text(sport, R.id.refuel_word_tv));
		assertEquals("本周已消耗792大卡", MainFrameTest.text(sport, R.id.sport_this_week_tv));
	}

	@Test
	public void thePagesPollerEndsWithThePage() throws Exception {
		MainFrameTest.login();
		Thread poller = ReflectionHelpers.getField(sportTab(MainFrameTest.open()), "thread");
		MainFrameTest.close();
		// Waits up to two seconds of real time for the page's poller thread to stop after the page
		// is closed.
		poller.join(2000);
		assertFalse(poller.isAlive());
	}

	@Test
	public void theSportTabOpensBeforeTheDayHistoryIsBack() throws Exception {
		MainFrameTest.login();
		// A recorded bracelet makes the page show the disconnected tip and hide the bind button,
		// rather than offering to search.
		Util.recordDevice(MyApplication.getInstance(), new BraceletDevice("WT-手环", "00:11:22:33:44:55"));
		// no network: the home tab's requests never go out
		shadowOf(MyApplication.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity main = MainFrameTest.open();
		stepService = stepService();
		// tapSportTab is used because sportTab waits for the day history, which never comes here,
		// and would time out.
		SportsPageActivity sport = tapSportTab(main);
		assertTrue(MainLogicManager.getInstance().getHistoryMessageList().isEmpty());
		assertEquals("今天", MainFrameTest.text(sport, R.id.current_day_tv));
		TestSupport.waitFor(() -> "0".equals(MainFrameTest.text(sport, R.id.step_num_tv)));
		assertEquals("连接已断开", MainFrameTest.text(sport, R.id.disconnect_tip));
		assertEquals(View.GONE, sport.findViewById(R.id.id_bind_bracelet).getVisibility());
	}
}
