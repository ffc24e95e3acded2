/*
 * Tests the 66-question constitution questionnaire screen and the scoring done by FreeTestService.
 * answer taps option buttons on views built by the list's TestAdapter, and leaning builds answer
 * sheets that favour one question group. join turns a sheet into the comma list that the service
 * and the stored records use. Results are saved per user through Health, so a later screen opens
 * on the last result. Retaking replaces the constitution while every submitted sheet is kept.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import jkb.Health;
import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.adapter.TestAdapter;
import com.weltemex.health.ctl.net.service.FreeTestService;
import com.weltemex.health.uil.health.FreeTestActivity;

/** Job 4: the free constitution questionnaire, and the replacement's scoring of it. */
@RunWith(HealthTestRunner.class)
public class FreeTestTest {

	/**
	 * Option buttons in answer-code order: code 1 is index 0 and code 5 is index 4.
	 */
	static final int[] OPTIONS = { R.id.option_btn_a, R.id.option_btn_b, R.id.option_btn_c, R.id.option_btn_d,
			R.id.option_btn_e };

	/** Taps answer codes[i] (1..5) on question i, as a user goes down the list. */
	static void answer(ListView list, int... codes) {
		// The list has a footer, so the TestAdapter is reached through the header adapter.
		TestAdapter adapter = (TestAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		for (int i = 0; i < codes.length; i++) {
			// Each question's view is built fresh from the adapter, so the click goes through the
			// adapter's own option handling rather than a view on screen.
			adapter.getView(i, null, list).findViewById(OPTIONS[codes[i] - 1]).performClick();
		}
	}

	/** 66 answers: 5 (总是) in the questions of the given 1-based group, 1 (没有) elsewhere; group 1 is partly reversed. */
	static int[] leaning(int group) {
		// starts holds the first 0-based question of each of the nine groups, followed by the end
		// value 66. Group g covers starts[g-1] up to starts[g]-1. For group 2 that is questions 8
		// to 14: seven answers of 5, and 1 for the other 59.
		int[] starts = { 0, 8, 15, 23, 31, 39, 45, 52, 59, 66 };
		int[] codes = new int[66];
		for (int i = 0; i < 66; i++) {
			codes[i] = i >= starts[group - 1] && i < starts[group] ? 5 : 1;
		}
		return codes;
	}

	static String join(int[] codes) {
		// Arrays.toString gives a form like [1, 5, 1]; removing the brackets and spaces leaves
		// 1,5,1.
		return Arrays.toString(codes).replaceAll("[\\[\\] ]", "");
	}

	@Test
	public void questionsOneByOneThenSubmitShowsTheResultWhichIsShownNextTimeAndCanBeRetaken() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800008101");
		final FreeTestActivity test = Robolectric.buildActivity(FreeTestActivity.class).setup().get();
		final ListView list = (ListView) test.findViewById(R.id.test_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The adapter count includes the footer, hence the minus 1.
		assertEquals(66, list.getAdapter().getCount() - 1);
		assertEquals("1/66", ((TextView) test.findViewById(R.id.progress_txt)).getText().toString());
		View submit = test.findViewById(R.id.footer_btn);
		int[] codes = leaning(2);
		// Answering 65 of 66 keeps the submit footer hidden at 65/66. Answering the full sheet,
		// with the first 65 unchanged, shows it.
		answer(list, Arrays.copyOf(codes, 65));
		assertEquals(View.GONE, ((View) submit.getParent()).getVisibility());
		assertEquals("65/66", ((TextView) test.findViewById(R.id.progress_txt)).getText().toString());
		answer(list, codes);
		assertEquals(View.VISIBLE, ((View) submit.getParent()).getVisibility());
		submit.performClick();
		TestSupport.waitFor(() -> test.findViewById(R.id.test_result).getVisibility() == View.VISIBLE);
		// The group 2 sheet yields 阳虚质 with one detail row and constitution 2. The first stored
		// sheet equals the joined answers exactly.
		assertEquals("阳虚质", ((TextView) test.findViewById(R.id.your_body_txt)).getText().toString());
		assertEquals(1, ((LinearLayout) test.findViewById(R.id.myhealth_body_detail)).getChildCount());
		assertEquals(join(codes), Health.of(user).free.get(0).answers);
		assertEquals("2", Health.of(user).constitution);

		// A new screen for the same user opens straight on the stored result.
		final FreeTestActivity later = Robolectric.buildActivity(FreeTestActivity.class).setup().get();
		TestSupport.waitFor(() -> later.findViewById(R.id.test_result).getVisibility() == View.VISIBLE);
		assertEquals("阳虚质", ((TextView) later.findViewById(R.id.your_body_txt)).getText().toString());
		later.findViewById(R.id.again_test).performClick();
		assertEquals(View.VISIBLE, later.findViewById(R.id.test_question).getVisibility());
		ListView again = (ListView) later.findViewById(R.id.test_list);
		// Retaking with a group 7 sheet changes the result to 血瘀质 and the constitution to 7, and
		// the stored sheets grow to 2.
		answer(again, leaning(7));
		later.findViewById(R.id.footer_btn).performClick();
		TestSupport.waitFor(() -> later.findViewById(R.id.test_result).getVisibility() == View.VISIBLE);
		assertEquals("血瘀质", ((TextView) later.findViewById(R.id.your_body_txt)).getText().toString());
		assertEquals(2, Health.of(user).free.size());
		assertEquals("7", Health.of(user).constitution);
	}

	@Test
	public void reansweringAnEarlierQuestionDropsTheLaterAnswers() throws Exception {
		TestSupport.loggedIn("13800008103");
		FreeTestActivity test = Robolectric.buildActivity(FreeTestActivity.class).setup().get();
		ListView list = (ListView) test.findViewById(R.id.test_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Questions 0 to 4 are answered, and then questions 0 and 1 are answered again.
		// Re-answering question 0 drops everything after it, so only 2,3 remain.
		answer(list, 1, 1, 1, 1, 1);
		answer(list, 2, 3);
		TestAdapter adapter = (TestAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("2,3", adapter.getTestBAnswer());
	}

	@Test
	public void scoringKeepsTheFirstTieReversesGroupOneAndRefusesAnIncompleteSheet() throws Exception {
		TestSupport.loggedIn("13800008102");
		// all "有时": group 1 (reversed or not) and groups 3, 4, 5 reach 24; the first tie (3) is kept
		int[] threes = new int[66];
		Arrays.fill(threes, 3);
		assertEquals("1,3", TestSupport.call(new FreeTestService(), 1, join(threes)).get("type"));
		// group 1 answered 没有 on its reversed questions scores high: balanced
		int[] balanced = leaning(1);
		// Indices 1, 2, 3, 4, 6 and 7 are group 1's reversed questions. Answering them 1 while its
		// other questions stay at 5 makes group 1 alone the result.
		for (int i : new int[] { 1, 2, 3, 4, 6, 7 }) {
			balanced[i] = 1;
		}
		assertEquals("1", TestSupport.call(new FreeTestService(), 1, join(balanced)).get("type"));
		// a later strictly higher group clears the tie: groups 8 and 9 tie above the rest
		int[] late = leaning(8);
		// Copies group 9's seven answers of 5, at indices 59 to 65, into the group 8 sheet, so
		// both groups answer all 5.
		System.arraycopy(leaning(9), 59, late, 59, 7);
		assertEquals("8,9", TestSupport.call(new FreeTestService(), 1, join(late)).get("type"));

		// A 65-answer sheet is refused with status error.
		Map<String, Object> short_ = TestSupport.call(new FreeTestService(), 1, join(Arrays.copyOf(threes, 65)));
		assertEquals("error", short_.get("status"));
		// A new screen for this user opens on a stored result with a main type and a leaning type,
		// shown with two detail rows.
		final FreeTestActivity test = Robolectric.buildActivity(FreeTestActivity.class).setup().get();
		TestSupport.waitFor(() -> test.findViewById(R.id.test_result).getVisibility() == View.VISIBLE);
		assertEquals("气郁质  兼向于  特禀质", ((TextView) test.findViewById(R.id.your_body_txt)).getText().toString());
		assertEquals(2, ((LinearLayout) test.findViewById(R.id.myhealth_body_detail)).getChildCount());
	}
}
