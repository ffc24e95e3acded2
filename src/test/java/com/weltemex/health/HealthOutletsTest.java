/*
 * Checks the outlet list of the chosen offers city and what it leads to: an outlet's detail, its
 * map marker, its dial link and its offer. The city id and position are written to preferences
 * before the list activity is built, and the list loads asynchronously, so TestSupport.waitFor is
 * used before any row is read. Each later screen is built from, or read off, the intent the
 * previous one started, via TestSupport.nextIntent or TestSupport.next, so clicks and reads must
 * stay in this order.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.fav.GoodsDetailActivity;
import com.weltemex.health.uil.health.BusinessDetailActivity;
import com.weltemex.health.uil.health.BusinessOutletsActivity;

/** Job 9: business outlets of the chosen city, an outlet's detail with its map, and its offer. */
@RunWith(HealthTestRunner.class)
public class HealthOutletsTest {

	@Test
	public void outletsNearestFirstOpenTheirDetailMapAndOffer() throws Exception {
		TestSupport.loggedIn("13800008901");
		android.app.Application app = RuntimeEnvironment.getApplication();
		// These keys are written before setup() so the list's first load already sees this city
		// and position.
		PreferenceUtils.setInt(app, "wholecurrentCityId", 1);
		PreferenceUtils.setString(app, "wholeCurrentLatitude", "32.04");
		PreferenceUtils.setString(app, "wholeCurrentLongitude", "118.78");
		final BusinessOutletsActivity outlets = Robolectric.buildActivity(BusinessOutletsActivity.class).setup().get();
		final ListView list = (ListView) outlets.findViewById(R.id.business_lst);
		// Both the adapter count and at least three laid-out children are awaited, because rows
		// are read from drawn views.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() >= 3);
		assertEquals("同仁堂（新街口店）", RecordTest.row(list.getAdapter(), 0, list, R.id.business_name));
		assertEquals("健康宝体验店（江宁）", RecordTest.row(list.getAdapter(), 2, list, R.id.business_name));
		assertEquals(View.GONE, outlets.footerView.findViewById(R.id.footer_view_txt).getVisibility());

		// with keys, moving down past the last outlet stays on it (the footer is no row), and Enter opens it
		list.requestFocus();
		// Each key is sent as a down and an up event, like a real press. Enter ends on row 2, the
		// last outlet named below, so the fourth item in the count is not an outlet.
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_ENTER }) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("健康宝体验店（江宁）", TestSupport.nextIntent().getStringExtra("name"));

		// The first row's click starts the detail with its activity id, 903 here.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = TestSupport.nextIntent();
		assertEquals("903", intent.getStringExtra("activityId"));
		BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class, intent).setup().get();
		assertEquals("南京市秦淮区中山南路1号", RecordTest.text(detail, R.id.business_address));
		assertEquals("养生茶满100减20", RecordTest.text(detail, R.id.activitys_instruction));
		MapView map = (MapView) detail.findViewById(R.id.id_detail_bmapsView);
		// E6 values are degrees times one million, so 32041544 is 32.041544°, the outlet's own
		// latitude rather than the 32.04 preference.
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(32041544, marker.getItem(0).getPoint().getLatitudeE6());
		detail.findViewById(R.id.call_icon).performClick();
		assertEquals("tel:025-84500001", TestSupport.nextIntent().getDataString());

		// The offer's title loads asynchronously, hence the wait before it is compared.
		detail.findViewById(R.id.activitys).performClick();
		final GoodsDetailActivity offer = TestSupport.next(GoodsDetailActivity.class);
		TestSupport.waitFor(() -> RecordTest.text(offer, R.id.explain_title).length() > 0);
		assertEquals("养生茶满减", RecordTest.text(offer, R.id.explain_title));
		assertEquals("同仁堂（新街口店）", RecordTest.text(offer, R.id.store_name));
	}
}
