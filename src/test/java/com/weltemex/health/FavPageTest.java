/*
 * Drives the favourites page activity under Robolectric through three location outcomes: a located
 * city, no city at all, and no city property with a full day's cache already stored. The located
 * city comes from the health.location.city system property, which is set before the activity is
 * built. Tests then wait until the banner pager and the popular list have adapters before
 * asserting counts. The cache helper seeds the ActivityDao table and stamps today under
 * currentDay, so the page treats those rows as the day's activities.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import jkb.JkbServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.weltemex.health.bean.ActivityInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.ActivityDao;
import com.weltemex.health.uil.fav.FavPageActivity;
import com.weltemex.health.uil.fav.RebateActivity;
import com.weltemex.health.uil.health.BusinessOutletsActivity;

@RunWith(HealthTestRunner.class)
public class FavPageTest {

	@After
	public void located() {
		// Runs after every test, failed ones included, so the next activity build starts without a
		// located city.
		System.clearProperty("health.location.city");
	}

	/**
	 * Looks the pager up on each call because the refresh replaces its adapter, and the test
	 * compares adapters by identity.
	 */
	private static ViewPager banner(FavPageActivity page) {
		return (ViewPager) page.findViewById(R.id.card_discount_vp);
	}

	private static void cache(int count) {
		// Builds year-month-day from Calendar with the 0-based month shifted by one and no zero
		// padding, so month index 0 is written as 1.
		Calendar c = Calendar.getInstance();
		PreferenceUtils.setString(MyApplication.getInstance(), "currentDay",
				c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		// Clearing first makes the stored row count equal count whatever earlier tests inserted;
		// for count 2 the rows are cached0 and cached1.
		ActivityDao.getInstance().deleteAll();
		for (int i = 0; i < count; i++) {
			ActivityInfo info = new ActivityInfo();
			info.setId("cached" + i);
			info.setActType("adaptation");
			ActivityDao.getInstance().insertData(info);
		}
	}

	@Test
	public void theLocatedCityGivesItsActivitiesCachedForTheDayAndTheButtonsLeadOn() throws Exception {
		JkbServer.get();
		System.setProperty("health.location.city", "南京市");
		FavPageActivity page = Robolectric.buildActivity(FavPageActivity.class).setup().get();
		ListView popular = (ListView) page.findViewById(R.id.activitys_lst);
		// Both conditions are needed because the banner and the popular list fill separately, and
		// waiting on only one could assert against a half-filled page.
		TestSupport.waitFor(() -> banner(page).getAdapter() != null && popular.getAdapter().getCount() == 3);
		assertEquals(4, banner(page).getAdapter().getCount());
		// The dot strip holds one child per carousel page, so its count tracks the adapter's 4.
		assertEquals(4, ((android.view.ViewGroup) page.findViewById(R.id.card_discount_dots)).getChildCount());
		assertEquals("南京：社区义诊", ((ActivityInfo) popular.getAdapter().getItem(2)).getTitle());
		// The located city is stored as locaCityId 1. The first stored activity is now the located
		// city's, which shows the day's cache was rewritten.
		assertEquals(1, PreferenceUtils.getInt(page, "locaCityId"));
		assertEquals("南京：夏季养生讲座", ActivityDao.getInstance().queryAllActivity().get(0).getTitle());

		// the 5-minute refresh reloads the carousel
		PagerAdapter before = banner(page).getAdapter();
		// Sends message 1 straight to the private handler field instead of idling through the
		// refresh interval. The wait below succeeds only once a new adapter instance replaces the
		// old one.
		ReflectionHelpers.<Handler>getField(page, "handler").sendEmptyMessage(1);
		TestSupport.waitFor(() -> banner(page).getAdapter() != before);
		assertEquals(4, banner(page).getAdapter().getCount());

		page.findViewById(R.id.business_point).performClick();
		assertEquals(BusinessOutletsActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		page.findViewById(R.id.rebate).performClick();
		assertEquals(RebateActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
	}

	@Test
	public void withoutAFixTheDaysCacheShowsOrTheNoActivityImage() throws Exception {
		JkbServer.get();
		System.setProperty("health.location.city", "");
		ActivityController<FavPageActivity> tab = Robolectric.buildActivity(FavPageActivity.class).setup();
		FavPageActivity page = tab.get();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_activitys).getVisibility());
		// a failed fix is told once, until the tab is shown again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(1, ShadowToast.shownToastCount());

		cache(2);
		// A pause and resume counts as showing the tab again. It repeats the failure toast (count
		// 2) and loads the carousel from the two cached rows, which hides the no-activity image.
		tab.pause().resume();
		TestSupport.waitFor(() -> banner(page).getAdapter() != null);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(2, banner(page).getAdapter().getCount());
		assertEquals(View.GONE, page.findViewById(R.id.no_activitys).getVisibility());
	}

	@Test
	public void aCityWithoutItsOwnActivitiesTopsUpTheCacheWithTheFixedOnes() throws Exception {
		JkbServer.get();
		// No city property is set here. The stored city id becomes 6, and the carousel shows 5
		// pages from the 4 cached rows plus the fixed ones.
		cache(4);
		FavPageActivity page = Robolectric.buildActivity(FavPageActivity.class).setup().get();
		TestSupport.waitFor(() -> banner(page).getAdapter() != null);
		assertEquals(6, PreferenceUtils.getInt(page, "locaCityId"));
		assertEquals(5, banner(page).getAdapter().getCount());
	}
}
