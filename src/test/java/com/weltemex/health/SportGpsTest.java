/*
 * Drives one GPS workout under Robolectric. It logs in, reaches the sport tab, taps the GPS entry
 * and builds SportsGPSActivity from the intent the app started. It then feeds latitude fixes
 * through a system property and steps through the BLEManager singleton. Finally it checks the
 * figures, the drawn route, pausing, resuming and finishing.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.sport.SportsGPSActivity;

@RunWith(HealthTestRunner.class)
public class SportGpsTest {

	/**
	 * Held so tearDown can destroy the workout even when an assertion fails midway; it stays null
	 * if the test failed before the activity was built.
	 */
	private ActivityController<SportsGPSActivity> gps;

	/** The next fix of the location stand-in, the phone moved to lat. */
	private static void moveTo(String lat) {
		System.setProperty("health.location.lat", lat);
		// Advancing the main looper a second of simulated time lets pending work run, so the fix
		// at the new latitude is delivered before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@After
	public void tearDown() throws Exception {
		MainFrameTest.close();
		// System properties live for the whole JVM, so a leftover latitude would reach later
		// tests.
		System.clearProperty("health.location.lat");
		if (gps != null) {
			gps.destroy();
		}
	}

	@Test
	public void aWorkoutDrawsTheRouteAndCountsDistanceTimeSpeedStepsAndHeat() throws Exception {
		MainFrameTest.login();
		MainActivity main = MainFrameTest.open();
		SportPageTest.sportTab(main);
		main.findViewById(R.id.gps_txt).performClick();
		gps = Robolectric.buildActivity(SportsGPSActivity.class, TestSupport.nextIntent()).setup();
		SportsGPSActivity workout = gps.get();
		// BLEManager is a singleton whose count may already be nonzero, so steps are set relative
		// to this baseline: before + 300 makes the page show 300.
		int before = BLEManager.getInstance().getTodayStepNum();

		workout.findViewById(R.id.id_start_button).performClick();
		assertEquals("结束", MainFrameTest.text(workout, R.id.id_start_button));
		assertEquals(View.VISIBLE, workout.findViewById(R.id.id_pause_button).getVisibility());
		// two fixes 0.001° further north each, about 111 m apart
		moveTo("39.916");
		moveTo("39.917");
		BLEManager.getInstance().setTodayStepNum(before + 300);
		// Setting the private counter to 59 means the next timer tick shows 00:01:00, without
		// waiting a real minute.
		ReflectionHelpers.setField(workout, "mRecordSecond", 59);
		TestSupport.waitFor(() -> "00:01:00".equals(MainFrameTest.text(workout, R.id.id_time)));
		// Two steps of 0.001° north at about 111 m each give 0.22 km.
		assertEquals("0.22", MainFrameTest.text(workout, R.id.id_kilomiter));
		// 0.22 km over the one recorded minute is 0.22, so the speed figure matches distance per
		// minute here.
		assertEquals("0.22", MainFrameTest.text(workout, R.id.id_speed));
		assertEquals("300", MainFrameTest.text(workout, R.id.id_bushu));
		// 300 steps at 0.036 kcal each is 10.8 kcal, shown as 11.
		assertEquals("11", MainFrameTest.text(workout, R.id.id_daka));
		MapView map = workout.findViewById(R.id.gps_baidu_map);
		// Reads the first overlay's points through private fields (graphic, then geometry, then
		// points), so this breaks if the map library renames them.
		GeoPoint[] segment = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
				map.getOverlays().get(0), "graphic"), "geometry"), "points");
		// LatitudeE6 is degrees times one million: 39.916 becomes 39916000, so the route starts at
		// the first fix after start.
		assertEquals(39916000, segment[0].getLatitudeE6());
		assertEquals(39917000, segment[1].getLatitudeE6());

		workout.findViewById(R.id.id_pause_button).performClick();
		assertEquals("继续", MainFrameTest.text(workout, R.id.id_pause_button));
		moveTo("39.920");
		String paused = MainFrameTest.text(workout, R.id.id_time);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, neither the clock nor the fix at 39.920 changes the time or the distance.
		assertEquals(paused, MainFrameTest.text(workout, R.id.id_time));
		assertEquals("0.22", MainFrameTest.text(workout, R.id.id_kilomiter));

		workout.findViewById(R.id.id_pause_button).performClick();
		moveTo("39.921");
		// 0.33 = 0.22 + 0.11: only the 39.920 to 39.921 step counts after resuming; counting from
		// 39.917 would have added about 0.44 km.
		TestSupport.waitFor(() -> "0.33".equals(MainFrameTest.text(workout, R.id.id_kilomiter)));
		workout.findViewById(R.id.id_start_button).performClick();
		// A second tap on the start button, now labelled 结束, finishes the activity.
		assertEquals(true, workout.isFinishing());
	}
}
