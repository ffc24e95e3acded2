/*
 * Exercises the health tab's home screen, its located city and the "my health" hub under
 * Robolectric. The located city and position come from the health.location.* system properties,
 * set to Nanjing before every test. Server state is seeded by calling the app's own services
 * through TestSupport.call before a screen is built, so the expected values come from the same
 * server the screens read. Asynchronous updates are awaited with TestSupport.waitFor, and every
 * started screen is checked from TestSupport.nextIntent in click order. Where a follow-up screen
 * matters, it is built from that captured intent.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import jkb.Health;
import jkb.JkbServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.bean.CityInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.ActivityService;
import com.weltemex.health.ctl.net.service.FreeTestService;
import com.weltemex.health.ctl.net.service.HealthTipService;
import com.weltemex.health.ctl.net.service.SaveHealthService;
import com.weltemex.health.uil.fav.BuyMedicineActivity;
import com.weltemex.health.uil.fav.CityListActivity;
import com.weltemex.health.uil.fav.HealthCareActivity;
import com.weltemex.health.uil.fav.VisitDoctorActivity;
import com.weltemex.health.uil.health.AllGoodsActivity;
import com.weltemex.health.uil.health.ChargeTestActivity;
import com.weltemex.health.uil.health.FreeTestActivity;
import com.weltemex.health.uil.health.HealthPageActivity;
import com.weltemex.health.uil.health.MyHealthActivity;
import com.weltemex.health.uil.health.MyHealthRecordActivity;
import com.weltemex.health.uil.health.SolarTermActivity;
import com.weltemex.health.uil.health.UploadPhysicalActivity;

/** Jobs 1 to 3: the health tab's home, its city and the "my health" hub. */
@RunWith(HealthTestRunner.class)
public class HealthPageTest {

	/**
	 * This runs before each test, so a test that moves the city, such as the Suzhou one, does not
	 * change the next test's location.
	 */
	@Before
	public void nanjing() {
		System.setProperty("health.location.city", "南京市");
		System.setProperty("health.location.lat", "32.04");
		System.setProperty("health.location.lng", "118.78");
	}

	/**
	 * The view found by the id must be a TextView, or the cast fails.
	 */
	static TextView text(android.app.Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void homeShowsTipsAdsAndOpensItsScreens() throws Exception {
		TestSupport.loggedIn("13800008001");
		// The saved profile and the free-test answers, which lean to one body type, are what the
		// page later shows as 阳虚质 with its details.
		TestSupport.call(new SaveHealthService(), 1, "60", "male", "175", "1980");
		TestSupport.call(new FreeTestService(), 1, FreeTestTest.join(FreeTestTest.leaning(2)));
		// Tips and ads are fetched straight from the services, so the page's solar term and card
		// count are compared with the server's own answers.
		Map<String, Object> tips = TestSupport.call(new HealthTipService(), 0);
		int ads = ((List<?>) TestSupport.call(new ActivityService(), 5, "ad", 0, 5).get("activityInfoList")).size();
		final HealthPageActivity page = Robolectric.buildActivity(HealthPageActivity.class).setup().get();
		// The pager adapter and the solar term text arrive separately, so both are awaited before
		// either is checked.
		TestSupport.waitFor(() -> ((ViewPager) page.findViewById(R.id.card_discount_vp)).getAdapter() != null
				&& text(page, R.id.solar_term_txt).length() > 0);
		assertEquals(tips.get("solarName"), text(page, R.id.solar_term_txt).getText().toString());
		assertEquals(tips.get("solarTips"), text(page, R.id.solar_term_tip).getText().toString());
		assertTrue(text(page, R.id.prompt).getText().toString().startsWith("阳虚质："));
		assertEquals(View.VISIBLE, page.findViewById(R.id.prompt).getVisibility());
		assertTrue(ads > 0);
		assertEquals(ads, ((ViewPager) page.findViewById(R.id.card_discount_vp)).getAdapter().getCount());
		assertEquals(ads, ((LinearLayout) page.findViewById(R.id.card_discount_dots)).getChildCount());
		assertEquals(View.GONE, page.findViewById(R.id.no_activitys).getVisibility());
		// The button's turn to visible marks the body-type section as loaded; only then are the
		// type and the hidden test link checked.
		TestSupport.waitFor(() -> page.findViewById(R.id.button).getVisibility() == View.VISIBLE);
		assertEquals("阳虚质", text(page, R.id.body_type).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.go_test).getVisibility());
		Button detail = (Button) page.findViewById(R.id.detail);
		LinearLayout details = (LinearLayout) page.findViewById(R.id.body_detail_layout);
		// The detail button toggles: the first click fills body_detail_layout and relabels the
		// button 收起, and the second click empties the layout to zero children.
		detail.performClick();
		assertEquals("收起", detail.getText().toString());
		assertTrue(((TextView) details.getChildAt(0).findViewById(R.id.body_detail)).getText().toString()
				.startsWith("形体特征：\n肌肉不健壮"));
		detail.performClick();
		assertEquals(0, details.getChildCount());

		// Each pair holds a view id and the activity its click must start. The intents are read
		// right after each click, so every nextIntent belongs to its own button.
		Object[][] buttons = { { R.id.goods_img, AllGoodsActivity.class }, { R.id.solar_term, SolarTermActivity.class },
				{ R.id.go_test_btn, MyHealthActivity.class }, { R.id.buy_medicine, BuyMedicineActivity.class },
				{ R.id.visit, VisitDoctorActivity.class }, { R.id.health_care, HealthCareActivity.class } };
		for (Object[] button : buttons) {
			page.findViewById((Integer) button[0]).performClick();
			Intent intent = TestSupport.nextIntent();
			assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void locatedCityIsShownAndKeptAndAChangeIsAsked() throws Exception {
		TestSupport.loggedIn("13800008002");
		final HealthPageActivity page = Robolectric.buildActivity(HealthPageActivity.class).setup().get();
		TestSupport.waitFor(() -> text(page, R.id.address_txt).length() > 0);
		// The address shows the city without its trailing 市, "南京市" becoming "南京", while the
		// preferences keep the full name and the latitude as a string.
		assertEquals("南京", text(page, R.id.address_txt).getText().toString());
		assertEquals("南京市", PreferenceUtils.getString(page, "currentCity"));
		assertEquals("32.04", PreferenceUtils.getString(page, "latitude"));

		// A saved city id plus a different located city makes the next page ask before replacing
		// the city.
		PreferenceUtils.setInt(page, "currentCityId", 5);
		System.setProperty("health.location.city", "苏州市");
		final HealthPageActivity again = Robolectric.buildActivity(HealthPageActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前城市已变更,是否替换？", shadowOf(dialog).getMessage().toString());
		// Accepting stores Suzhou and resets currentCityId to -1, so the 5 saved before does not
		// stay attached to the new city.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> text(again, R.id.address_txt).length() > 0);
		assertEquals("苏州", text(again, R.id.address_txt).getText().toString());
		assertEquals("苏州市", PreferenceUtils.getString(again, "currentCity"));
		assertEquals(-1, PreferenceUtils.getInt(again, "currentCityId"));

		again.findViewById(R.id.position).performClick();
		Intent pick = TestSupport.nextIntent();
		assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("苏州市", pick.getStringExtra("currentCity"));
		// The city list is built from the captured intent, so it sees the currentCity extra the
		// page put in.
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The row for 无锡市 is found by its CityInfo name, so the test does not rely on the list's
		// order.
		int wuxi = 0;
		while (!((CityInfo) list.getAdapter().getItem(wuxi)).getName().equals("无锡市")) {
			wuxi++;
		}
		shadowOf(list).performItemClick(wuxi);
		// The list's result code and intent are handed back to the page as its activity result.
		// The page then shows 无锡 and stores the full name with id 2.
		shadowOf(again).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("无锡", text(again, R.id.address_txt).getText().toString());
		assertEquals("无锡市", PreferenceUtils.getString(again, "currentCity"));
		assertEquals(2, PreferenceUtils.getInt(again, "currentCityId"));
	}

	@Test
	public void aFixWithoutACityIsNoLongerRetriedOnceTheScreenIsClosed() throws Exception {
		TestSupport.loggedIn("13800008004");
		// An empty city property gives a location result with no city, which the page reports with
		// the 定位失败 toast.
		System.setProperty("health.location.city", "");
		try {
			ActivityController<HealthPageActivity> page = Robolectric.buildActivity(HealthPageActivity.class).setup();
			TestSupport.waitFor(() -> ShadowToast.showedToast("定位失败"));
			// After the screen is destroyed the toast record is cleared, so any toast seen
			// afterwards can only come from a retry that was still scheduled.
			page.pause().stop().destroy();
			ShadowToast.reset();
			// This advances the main looper's clock by six seconds, running every delayed message
			// due within that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertFalse(ShadowToast.showedToast("定位失败"));
		} finally {
			// The Nanjing properties are restored even when an assertion fails.
			nanjing();
		}
	}

	@Test
	public void myHealthShowsItsNewMarksAndReportRowOnceAFaceTestIsAnswered() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008003");
		// Both new-mark extras are true, yet only the face-test mark is visible at start; the
		// report mark waits for the broadcast further down.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MyHealthActivity.class).putExtra("faceNew", true)
				.putExtra("reportNew", true);
		ActivityController<MyHealthActivity> controller = Robolectric.buildActivity(MyHealthActivity.class, start).setup();
		final MyHealthActivity hub = controller.get();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.charge_new_icon).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.report_new_icon).getVisibility());
		Object[][] rows = { { R.id.free_test, FreeTestActivity.class }, { R.id.face_test, ChargeTestActivity.class },
				{ R.id.self_cultivation, AllGoodsActivity.class }, { R.id.health_record, MyHealthRecordActivity.class } };
		for (Object[] row : rows) {
			hub.findViewById((Integer) row[0]).performClick();
			Intent intent = TestSupport.nextIntent();
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			// The face-test row forwards faceNew, and the self-cultivation row passes type "4" to
			// the goods list.
			if (row[1] == ChargeTestActivity.class) {
				assertTrue(intent.getBooleanExtra("faceNew", false));
			} else if (row[1] == AllGoodsActivity.class) {
				assertEquals("4", intent.getStringExtra("type"));
			}
		}
		assertEquals(View.GONE, hub.findViewById(R.id.upload_report).getVisibility());

		// A paid face test is created and answered. Pausing and resuming the hub makes it check
		// again, and the upload row then appears.
		Health.Test test = RecordTest.paidFaceTest(user);
		Health.answer(user, 1, 0, "保持");
		controller.pause().resume();
		TestSupport.waitFor(() -> hub.findViewById(R.id.upload_report).getVisibility() == View.VISIBLE);
		hub.findViewById(R.id.upload_report).performClick();
		Intent upload = TestSupport.nextIntent();
		assertEquals(UploadPhysicalActivity.class.getName(), upload.getComponent().getClassName());
		// The upload screen is started with the id of the test just answered.
		assertEquals(test.id, upload.getStringExtra("testId"));

		// A refreshMessage broadcast with reportFlag true turns on the report mark and turns off
		// the face-test mark.
		hub.sendBroadcast(new Intent("com.weltemex.health.refreshMessage").putExtra("reportFlag", true));
		TestSupport.waitFor(() -> hub.findViewById(R.id.report_new_icon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, hub.findViewById(R.id.charge_new_icon).getVisibility());
	}
}
