/*
 * Covers the doctors list: pages of 20 loaded by the footer, reloads from page 1 on coming back,
 * on a pull to refresh and on a push, the type popup that filters it, and a row starting the chat.
 * moreDoctors appends 20 doctors of type 1 to the server's seed so two pages exist, and tearDown
 * trims the seed back to its first five. The list always holds a header and a footer besides the
 * doctors, so counts are taken minus 2.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jkb.Consult;
import jkb.JkbServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.weltemex.health.lcl.MyPushMessageReceiver;
import com.weltemex.health.uil.user.ChatActivity;
import com.weltemex.health.uil.user.ConsultActivity;

/** The doctors to consult: the paged list, refresh, and a row opening the chat. */
@RunWith(HealthTestRunner.class)
public class ConsultTest {

	private final JSONArray added = new JSONArray();

	@After
	public void tearDown() throws Exception {
		// Removes everything past the first five seeded doctors, so the 20 added by moreDoctors do
		// not reach later tests.
		JSONArray doctors = JkbServer.get().seed.getJSONObject("consult").getJSONArray("doctors");
		while (doctors.length() > 5) {
			doctors.remove(5);
		}
		MyPushMessageReceiver.ehList.clear();
	}

	/** Twenty more doctors of type 1, so the list has two pages of 20. */
	private void moreDoctors() throws Exception {
		JSONArray doctors = JkbServer.get().seed.getJSONObject("consult").getJSONArray("doctors");
		for (int i = 0; i < 20; i++) {
			// Ids run "20" to "219" and bind ids "d20" to "d219"; with the five seeded doctors
			// that makes 25, a first page of 20 and a second of 5.
			doctors.put(new JSONObject().put("id", "2" + i).put("bindId", "d2" + i).put("typeId", "1").put("name", "医生" + i)
					.put("image", "").put("tag", "调理").put("introduction", "主治医师").put("showStatus", "1"));
		}
	}

	/** The list as the title's doctor button opens it, on a phone in touch mode, once the first page is shown. */
	static ActivityController<ConsultActivity> openList(int rows) throws Exception {
		// Touch mode is set before the activity is built, so the list starts on a phone in touch
		// mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<ConsultActivity> controller = Robolectric.buildActivity(ConsultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConsultActivity.class)).setup();
		ListView list = controller.get().findViewById(R.id.consult_listview);
		// The adapter's count is the doctors plus header and footer: openList(20) waits for 22.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows + 2);
		return controller;
	}

	static int doctors(ConsultActivity activity) {
		ListView list = activity.findViewById(R.id.consult_listview);
		return list.getAdapter().getCount() - 2;
	}

	static View footer(ConsultActivity activity) {
		return activity.findViewById(R.id.load_more_view);
	}

	@Test
	public void doctorsArePagedAndARowOpensItsChat() throws Exception {
		TestSupport.loggedIn("13800000101");
		moreDoctors();
		ConsultActivity activity = openList(20).get();
		assertEquals("在线咨询", ((TextView) activity.findViewById(R.id.sec_title_txt)).getText().toString());
		ListView list = activity.findViewById(R.id.consult_listview);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王仁和", ((TextView) row.findViewById(R.id.doctor_name)).getText().toString());
		assertEquals("体质调养", ((TextView) row.findViewById(R.id.tag3_txt)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.hint_txt).getVisibility());

		// The footer is visible while more pages may follow; loading the second page brings 25,
		// fewer than two full pages, and hides it.
		assertEquals(View.VISIBLE, footer(activity).getVisibility());
		footer(activity).performClick();
		TestSupport.waitFor(() -> doctors(activity) == 25);
		assertEquals(View.GONE, footer(activity).getVisibility());

		// Position 3 is the third doctor, after the header; its intent carries the doctor's name,
		// bind id and id, and woid "0" as no conversation exists yet.
		list.performItemClick(list.getChildAt(0), 3, 3);
		Intent chat = TestSupport.nextIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("陈淑芳", chat.getStringExtra("doctorName"));
		assertEquals("d13", chat.getStringExtra("bindId"));
		assertEquals("13", chat.getStringExtra("doctorId"));
		assertEquals("0", chat.getStringExtra("woid"));
	}

	/** Coming back, a pull to refresh or a push reloads from page 1: paging goes on from there. */
	@Test
	public void reloadsStartAgainAtPageOne() throws Exception {
		TestSupport.loggedIn("13800000102");
		moreDoctors();
		ActivityController<ConsultActivity> controller = openList(20);
		ConsultActivity activity = controller.get();
		footer(activity).performClick();
		TestSupport.waitFor(() -> doctors(activity) == 25);

		// Restarting the activity reloads page 1 only, so 25 drops back to 20 and the footer
		// returns.
		controller.pause().stop().restart().start().resume();
		TestSupport.waitFor(() -> doctors(activity) == 20);
		assertEquals(View.VISIBLE, footer(activity).getVisibility());

		ListView list = activity.findViewById(R.id.consult_listview);
		TextView tips = activity.findViewById(R.id.head_tipsTextView);
		// A 40-pixel pull shows the pull prompt, 600 pixels switches it to the release prompt, and
		// lifting there starts the refresh, which ends back on 20 doctors with the last-update
		// time set.
		pull(list, 0, MotionEvent.ACTION_DOWN);
		pull(list, 40, MotionEvent.ACTION_MOVE);
		assertEquals("下拉可以刷新", tips.getText().toString());
		pull(list, 600, MotionEvent.ACTION_MOVE);
		assertEquals("松开可以刷新", tips.getText().toString());
		pull(list, 600, MotionEvent.ACTION_UP);
		assertEquals("正在刷新数据中...", tips.getText().toString());
		TestSupport.waitFor(() -> doctors(activity) == 20 && "下拉可以刷新".equals(tips.getText().toString()));
		assertTrue(((TextView) activity.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().startsWith("最近更新:"));

		footer(activity).performClick();
		TestSupport.waitFor(() -> doctors(activity) == 25);
		// A push message broadcast also reloads page 1; idling the main looper afterwards checks
		// that no later page load brings the count back above 20.
		Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(activity.getPackageName())
				.putExtra(PushConstants.EXTRA_MESSAGE, "{\"woid\":\"1\",\"content\":\"你好\",\"createTime\":\"1\"}");
		activity.sendBroadcast(push);
		TestSupport.waitFor(() -> doctors(activity) == 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, doctors(activity));
		assertEquals(View.VISIBLE, footer(activity).getVisibility());
	}

	@Test
	public void theTypePopupFiltersTheList() throws Exception {
		TestSupport.loggedIn("13800000103");
		ConsultActivity activity = openList(5).get();
		activity.findViewById(R.id.add_btn).performClick();
		// The popup lists four types and dims the back with back_bg; picking position 2 hides
		// back_bg and leaves two doctors, the second of which is at list position 2.
		assertTrue(activity.mPop.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.back_bg).getVisibility());
		ListView types = activity.mPop.getContentView().findViewById(R.id.type_lst);
		assertEquals(4, types.getAdapter().getCount());
		View item = types.getAdapter().getView(2, null, types);
		assertEquals("中医妇科", ((TextView) item.findViewById(R.id.type_txt)).getText().toString());
		types.performItemClick(item, 2, 2);
		assertEquals(View.GONE, activity.findViewById(R.id.back_bg).getVisibility());
		TestSupport.waitFor(() -> doctors(activity) == 2);
		ListView list = activity.findViewById(R.id.consult_listview);
		assertEquals("赵雅琴", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.doctor_name)).getText().toString());
	}

	@Test
	public void aFilteredListPagesOn() throws Exception {
		TestSupport.loggedIn("13800000104");
		moreDoctors();
		ConsultActivity activity = openList(20).get();
		footer(activity).performClick();
		TestSupport.waitFor(() -> doctors(activity) == 25);
		activity.findViewById(R.id.add_btn).performClick();
		ListView types = activity.mPop.getContentView().findViewById(R.id.type_lst);
		// Filtering to type 1 after paging restarts from page 1 with 20 doctors, and the footer
		// then loads the remaining 2 of that type.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		TestSupport.waitFor(() -> doctors(activity) == 20);
		assertEquals(View.VISIBLE, footer(activity).getVisibility());
		footer(activity).performClick();
		TestSupport.waitFor(() -> doctors(activity) == 22);
	}

	private static void pull(ListView list, int y, int action) {
		long now = SystemClock.uptimeMillis();
		// The event is sent straight to the list's onTouchEvent at x 10, and recycled afterwards.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.onTouchEvent(event);
		event.recycle();
	}
}
