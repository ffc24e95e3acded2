/*
 * Checks the analysis tab's totals, daily averages and chart against step counts uploaded for
 * known days. Values are checked in steps and in heat, over one month and over six months. The
 * uploaded data must reach the home page before the tab is opened, and tearDown closes the main
 * frame after each test.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import jkb.JkbServer;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import android.widget.TabHost;

import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.analyze.AnalyzePageActivity;

@RunWith(HealthTestRunner.class)
public class AnalyzePageTest {

	/**
	 * The dataset is a private field, read by reflection; its first series is the plotted chart.
	 */
	private static XYSeries chart(AnalyzePageActivity analyze) {
		return ((XYMultipleSeriesDataset) ReflectionHelpers.getField(analyze, "mDataset")).getSeriesAt(0);
	}

	@After
	public void tearDown() throws Exception {
		MainFrameTest.close();
	}

	@Test
	public void oneAndSixMonthsOfStepsAndHeatFromTheUploadedDays() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		// i+1 hundred steps on the day i days back, for 30 days, then 5000 steps 100 days back
		int[] steps = new int[101];
		for (int i = 0; i < 30; i++) {
			steps[i] = 100 * (i + 1);
		}
		steps[100] = 5000;
		// Index i is days back: 30 days of 100, 200 ... 3000 steps, plus 5000 steps on day 100;
		// the days in between are 0.
		HomePageTest.uploaded(user, steps);
		MainActivity main = MainFrameTest.open();
		// Waits until the home page shows non-zero weekly consumption, so that the uploaded days
		// have loaded before the tab switch.
		TestSupport.waitFor(() -> !MainFrameTest.text(HomePageTest.home(main), R.id.comsume_cap_tv).contains("本周已消耗0"));
		((TabHost) main.findViewById(R.id.function_tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		AnalyzePageActivity analyze = (AnalyzePageActivity) main.getLocalActivityManager().getCurrentActivity();

		// 100 × (1 + … + 30) = 46500 steps; 30 days in five-day points give six points; the
		// average is 46500 / 30 = 1550.
		TestSupport.waitFor(() -> "46500".equals(MainFrameTest.text(analyze, R.id.total_tv)) && chart(analyze).getItemCount() == 6);
		assertEquals("1550", MainFrameTest.text(analyze, R.id.average_tv));
		assertEquals("日均步数", MainFrameTest.text(analyze, R.id.step_jiaobu));
		// five days a point, oldest first: days 29..25 back = 3000+2900+2800+2700+2600
		assertEquals(14000, chart(analyze).getY(0), 0);
		// The newest point sums days 4..0 back: 500 + 400 + 300 + 200 + 100 = 1500.
		assertEquals(1500, chart(analyze).getY(5), 0);

		// heat: steps times 0.036 kcal (60 kg when no weight is saved), cut to whole kcal
		analyze.findViewById(R.id.heat_tv).performClick();
		// 46500 × 0.036 = 1674 kcal after the int cast.
		TestSupport.waitFor(() -> String.valueOf((int) (46500 * 0.036)).equals(MainFrameTest.text(analyze, R.id.total_tv)));
		assertEquals(String.valueOf((int) (1550 * 0.036)), MainFrameTest.text(analyze, R.id.average_tv));
		assertEquals("日均热量(大卡)", MainFrameTest.text(analyze, R.id.step_jiaobu));
		assertEquals((int) (14000 * 0.036), chart(analyze).getY(0), 0);

		analyze.findViewById(R.id.six_month_rl).performClick();
		// The six-month window runs from the first day of the month five months back up to today,
		// counting both ends.
		LocalDate from = LocalDate.now().minusMonths(5).withDayOfMonth(1);
		int days = (int) (LocalDate.now().toEpochDay() - from.toEpochDay()) + 1;
		// 46500 + 5000 = 51500: the day 100 back falls inside the window, the in-between days add
		// nothing, and the average divides by every day in the window.
		TestSupport.waitFor(() -> "51500".equals(MainFrameTest.text(analyze, R.id.total_tv)));
		assertEquals(String.valueOf(51500 / days), MainFrameTest.text(analyze, R.id.average_tv));
		// The 5000 steps fall in the month that is this many whole months after the window start.
		int month = (int) from.until(LocalDate.now().minusDays(100)).toTotalMonths();
		assertEquals(5000, chart(analyze).getY(month), 0);
	}
}
