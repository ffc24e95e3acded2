/*
 * Tests the two city pickers: AllCityActivity, which lists every city sorted with a letter side
 * bar and returns the fav tab's city, and CityListActivity, which lists a province's cities. Each
 * returns the chosen city's name and id through its result and saves its coordinates under its own
 * preference keys.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.bean.CityInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.uil.fav.AllCityActivity;
import com.weltemex.health.uil.fav.CityListActivity;

@RunWith(HealthTestRunner.class)
public class FavCityPickerTest {

	private static String name(ListView list, int position) {
		// The adapters' items are CityInfo objects, so names are read from the items and not from
		// row views.
		return ((CityInfo) list.getAdapter().getItem(position)).getName();
	}

	@Test
	public void theFavTabCityIsPickedFromAllCitiesInPinyinOrderWithTheLetterBar() throws Exception {
		// JkbServer.get() is called only for its effect, before the picker asks for cities.
		JkbServer.get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCityActivity.class).putExtra("wholeCurrentCity", "北京");
		AllCityActivity activity = Robolectric.buildActivity(AllCityActivity.class, intent).setup().get();
		assertEquals("北京", ((TextView) activity.findViewById(R.id.Location_city)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.all_city_lst);
		// The nine cities come sorted by pinyin, so the S city sits at position 5 and the last at
		// 8.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 9);
		assertEquals("北京市", name(list, 0));
		assertEquals("上海市", name(list, 5));
		assertEquals("徐州市", name(list, 8));

		View sideBar = activity.findViewById(R.id.sideBar);
		// The side bar is laid out 30 by 260 pixels by hand so a touch's y falls on a letter: y
		// 185 selects the first S city at 5, and a move to y 5, a letter with no city, leaves the
		// selection where it was.
		sideBar.layout(0, 0, 30, 260);
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 185, 0)); // S
		assertEquals(5, list.getSelectedItemPosition());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15, 5, 0)); // A: no city
		assertEquals(5, list.getSelectedItemPosition());

		// Picking position 4 finishes the picker with result code 101, the city's name and id 1,
		// and stores its coordinates under the whole-current keys.
		shadowOf(list).performItemClick(4);
		assertTrue(activity.isFinishing());
		assertEquals(101, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("南京市", result.getStringExtra("city"));
		assertEquals(1, result.getIntExtra("cityId", 0));
		assertEquals("32.060255", PreferenceUtils.getString(activity, "wholeCurrentLatitude"));
		assertEquals("118.796877", PreferenceUtils.getString(activity, "wholeCurrentLongitude"));
	}

	@Test
	public void theFindersCityIsPickedFromTheProvinceCities() throws Exception {
		JkbServer.get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("currentCity", "北京");
		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.city_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("苏州市", name(list, 4));

		shadowOf(list).performItemClick(4);
		assertTrue(activity.isFinishing());
		// This picker answers with result code 1, id 5 for its fifth city, and saves under the
		// plain latitude and longitude keys.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("苏州市", shadowOf(activity).getResultIntent().getStringExtra("city"));
		assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("cityId", 0));
		assertEquals("31.299379", PreferenceUtils.getString(activity, "latitude"));
		assertEquals("120.619585", PreferenceUtils.getString(activity, "longitude"));
	}

	@Test
	public void backFromEitherPickerBeforeAChoiceReturnsNothing() throws Exception {
		JkbServer.get();
		// Both pickers are built without extras; back before a pick must finish with
		// RESULT_CANCELED and no result intent.
		for (Class<? extends Activity> picker : new Class[] { AllCityActivity.class, CityListActivity.class }) {
			Activity activity = Robolectric.buildActivity(picker).setup().get();
			activity.findViewById(R.id.titlebar_sec_back).performClick();
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertNull(shadowOf(activity).getResultIntent());
		}
	}
}
