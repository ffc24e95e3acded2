/*
 * Checks the system notice screen against the server. Twelve notices are posted for a logged-in
 * user. The message screen loads the first page of ten, and reading it clears the user's newNotice
 * flag and broadcasts the cleared mark. Tapping the load-more footer then fetches the last two
 * notices and hides the footer.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import jkb.Consult;
import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.health.uil.user.MessageActivity;

/** System notices: ten a page, more on the footer, reading them clears the new-message mark. */
@RunWith(HealthTestRunner.class)
public class MessageTest {

	/**
	 * Asks the adapter for a fresh row with no recycled view, so any position can be read,
	 * including rows off screen.
	 */
	static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.msg_title)).getText().toString();
	}

	@Test
	public void noticesArePagedTenAtATime() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000301");
		// Twelve notices make one full page of ten plus a second page of two, so the footer is
		// used exactly once.
		for (int i = 1; i <= 12; i++) {
			Consult.notice(user, "通知" + i, "第" + i + "条通知的内容");
		}
		assertTrue(user.newNotice);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals("消息通知", ((TextView) activity.findViewById(R.id.sec_title_txt)).getText().toString());
		ListView list = activity.findViewById(R.id.message_listview);
		// The adapter counts two more rows than the notices shown. Ten notices give 12 rows, with
		// the newest notice at position 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("通知12", title(list, 1));
		assertFalse(user.newNotice);
		// The mark-clearing broadcast must be the last one sent, so it is read from the end of the
		// list.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent mark = sent.get(sent.size() - 1);
		assertEquals("com.weltemex.health.isHaveMessage", mark.getAction());
		assertFalse(mark.getBooleanExtra("messageFlag", true));

		View footer = activity.findViewById(R.id.load_more_view);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second page adds two notices, so the count goes from 12 to 14 and the oldest notice
		// lands at position 12. No page is left after that, so the footer must be gone.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("通知1", title(list, 12));
		assertEquals(View.GONE, footer.getVisibility());
	}
}
