/*
 * Checks the home tab's calorie figures and its step upload. Users come from MainFrameTest.login
 * and the frame from MainFrameTest.open, whose tab3 child is the home screen. Step history goes
 * onto the server through UploadMotionService, or into the local SportHistoryDao, before the frame
 * opens. tearDown closes every opened frame so its timers stop before the next test.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jkb.JkbServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import android.os.Handler;

import com.weltemex.health.ctl.net.service.SaveHealthService;
import com.weltemex.health.bean.UploadSportBean;
import com.weltemex.health.ctl.db.SportHistoryDao;
import com.weltemex.health.ctl.net.service.HomeMainService;
import com.weltemex.health.ctl.net.service.UploadMotionService;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.home.HomePageActivity;
import com.weltemex.health.uil.user.ConsultActivity;

@RunWith(HealthTestRunner.class)
public class HomePageTest {

	static long day(int daysBack) {
		// Returns the date daysBack days before today written as yyyyMMdd digits and parsed as a
		// long.
		return Long.parseLong(LocalDate.now().minusDays(daysBack).format(DateTimeFormatter.ofPattern("yyyyMMdd")));
	}

	/** Steps this phone uploaded on earlier runs: steps[i] for the day i days back. */
	static void uploaded(JkbServer.User user, int... steps) throws Exception {
		List<UploadSportBean> rows = new ArrayList<UploadSportBean>();
		for (int i = 0; i < steps.length; i++) {
			// Each row passes steps[i] in both step positions, with day(i) and the user's uid.
			rows.add(new UploadSportBean(0, steps[i], day(i), user.uid, steps[i]));
		}
		UploadMotionService service = new UploadMotionService();
		service.setUploadSportList(rows);
		// The upload counts as accepted only when the service's status is "ok".
		assertEquals("ok", TestSupport.call(service, 3).get("status"));
	}

	static HomePageActivity home(MainActivity main) {
		return (HomePageActivity) main.getLocalActivityManager().getActivity("tab3");
	}

	@After
	public void tearDown() throws Exception {
		MainFrameTest.close();
	}

	@Test
	public void homeShowsTheProfileTheWeeksHeatAndTheBeatFigure() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		TestSupport.call(new SaveHealthService(), 1, "70", "male", "175", "1990");
		JkbServer.get().addUser("13658009999", "", "不走路的人");
		// steps[0] is today, and 40000 steps at 0.042 kcal give 1680, the starting value of
		// weekHeat.
		int[] steps = { 40000, 9000, 15000, 8000, 11000, 10000, 13000 };
		uploaded(user, steps);
		// 70 kg: 0.042 kcal a step, the week's goal 70000 steps = 2940 kcal
		int daysThisWeek = LocalDate.now().getDayOfWeek().getValue(), weekHeat = 1680;
		// getValue() runs from 1 for Monday to 7 for Sunday, so only this week's earlier days are
		// added. On a Wednesday, steps[1] and steps[2] add 378 and 630, making weekHeat 2688.
		for (int i = 1; i < daysThisWeek; i++) {
			weekHeat += Math.round(steps[i] * 0.042);
		}
		HomePageActivity home = home(MainFrameTest.open());
		String week = "本周已消耗" + weekHeat + "大卡";
		TestSupport.waitFor(() -> week.equals(MainFrameTest.text(home, R.id.comsume_cap_tv)));
		assertEquals("2940", MainFrameTest.text(home, R.id.this_week_heat_goal));
		assertEquals(String.valueOf(LocalDate.now().getYear() - 1990), MainFrameTest.text(home, R.id.health_year_tv));
		assertEquals("1680", MainFrameTest.text(home, R.id.today_consume_tv));
		// This is integer percent: 2688 × 100 / 2940 gives 91%.
		String progress = weekHeat * 100 / 2940 + "%";
		TestSupport.waitFor(() -> progress.equals(MainFrameTest.text(home, R.id.progress_tv)));
		// The only other account added has uploaded nothing, so this user beats 100%.
		TestSupport.waitFor(() -> "您本周击败了100%的用户".equals(MainFrameTest.text(home, R.id.beat_tv)));

		// 40500 steps at 0.042 kcal give 1701, and the week figure grows by the same 21 over 1680.
		BLEManager.getInstance().setTodayStepNum(40500);
		TestSupport.waitFor(() -> "1701".equals(MainFrameTest.text(home, R.id.today_consume_tv)));
		assertEquals("本周已消耗" + (weekHeat + 21) + "大卡", MainFrameTest.text(home, R.id.comsume_cap_tv));

		home.findViewById(R.id.consult).performClick();
		assertEquals(ConsultActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
	}

	@Test
	public void theUploadTimerSendsTheStoredDaysAndResetsThem() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		SportHistoryDao dao = SportHistoryDao.getInstance();
		dao.addOneData(new UploadSportBean(0, 3000, day(1), user.uid, 200));
		dao.addOneData(new UploadSportBean(0, 800, day(0), user.uid, 800));
		// Only today's 800 local steps count towards today: at 0.036 kcal they give 28.8, shown as
		// 29.
		HomePageActivity home = home(MainFrameTest.open());
		// 60 kg when no weight is saved: 0.036 kcal a step
		TestSupport.waitFor(() -> "29".equals(MainFrameTest.text(home, R.id.today_consume_tv)));

		((Handler) ReflectionHelpers.getField(home, "consumeHandler")).sendEmptyMessage(1);
		// The handler's message 1 sends the stored days. Afterwards only today's row is kept, with
		// its steps intact and its added count set to 0.
		TestSupport.waitFor(() -> dao.queryAllUpload(user.uid).size() == 1);
		UploadSportBean today = dao.queryAllUpload(user.uid).get(0);
		assertEquals(day(0), today.getTime());
		assertEquals(800, today.getStepNum());
		assertEquals(0, today.getAddStepNum());
		Map<String, Object> month = TestSupport.call(new HomeMainService(), 0, 2);
		// The month's total 3800 is both uploaded days together, 3000 + 800.
		assertEquals("3800", month.get("total"));
		assertEquals("126", month.get("average"));
	}
}
