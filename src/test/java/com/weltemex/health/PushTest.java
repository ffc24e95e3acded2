/*
 * Checks push registration when the main frame starts, and the new-message mark a notice push
 * sets. A failed registration broadcast must leave the user unbound. Logging in and opening the
 * main frame binds a channel id and a user id at the server. A notice posted after binding is
 * delivered as a push and shows the new-message dot on the title and on menu row 4. Each test
 * closes the main frame afterwards, so the next one opens a fresh frame.
 */
package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jkb.Consult;
import jkb.JkbServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.baidu.android.pushservice.PushConstants;
import com.weltemex.health.uil.MainActivity;

/** Push registration when the main frame starts, and the new-message mark a notice push sets. */
@RunWith(HealthTestRunner.class)
public class PushTest {

	@After
	public void tearDown() throws Exception {
		MainFrameTest.close();
	}

	@Test
	public void theMainFrameBindsThePhoneForTheLoggedInUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JkbServer.User failed = TestSupport.loggedIn("13800000401");
		// A registration result carrying error code 30607 must store no binding for the logged-in
		// user.
		app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_ERROR_CODE, 30607).putExtra(PushConstants.EXTRA_CHANNEL_ID, "c1")
				.putExtra(PushConstants.EXTRA_USER_ID, "u1"));
		ChatTest.settle();
		assertFalse(Consult.bindings.containsKey(failed.id));

		JkbServer.User user = MainFrameTest.login();
		MainFrameTest.open();
		TestSupport.waitFor(() -> Consult.bindings.containsKey(user.id));
		assertFalse(Consult.bindings.get(user.id).getString("channelId").isEmpty());
		assertFalse(Consult.bindings.get(user.id).getString("userId").isEmpty());
	}

	@Test
	public void aNoticePushMarksTheTitleAndTheMenu() throws Exception {
		JkbServer.User user = MainFrameTest.login();
		MainActivity main = MainFrameTest.open();
		// Waiting for the binding and letting pending work settle makes the dot start hidden, and
		// lets the later notice reach a bound device.
		TestSupport.waitFor(() -> Consult.bindings.containsKey(user.id));
		ChatTest.settle();
		assertEquals(View.GONE, main.findViewById(R.id.new_message).getVisibility());

		Consult.notice(user, "体检提醒", "您的体检报告已出");
		ChatTest.deliverPushes();
		TestSupport.waitFor(() -> main.findViewById(R.id.new_message).getVisibility() == View.VISIBLE);
		// Row 4 of the menu carries its own copy of the dot, which must also show.
		assertEquals(View.VISIBLE, MainFrameTest.row(main, 4).findViewById(R.id.new_message).getVisibility());
		assertTrue(user.newNotice);
	}
}
