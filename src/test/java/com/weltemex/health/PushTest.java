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
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

/** Push registration and the notice push. */
@RunWith(HealthTestRunner.class)
public class PushTest {

	@Test
	public void bindResultSendsTheIdsForTheLoggedInUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JkbServer.User failed = TestSupport.loggedIn("13800000401");
		app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_ERROR_CODE, 30607).putExtra(PushConstants.EXTRA_CHANNEL_ID, "c1")
				.putExtra(PushConstants.EXTRA_USER_ID, "u1"));
		ChatTest.settle();
		assertFalse(Consult.bindings.containsKey(failed.id));

		JkbServer.User user = TestSupport.loggedIn("13800000402");
		ChatTest.bindPush(user);
		assertFalse(Consult.bindings.get(user.id).getString("channelId").isEmpty());
		assertFalse(Consult.bindings.get(user.id).getString("userId").isEmpty());
	}

	@Test
	public void aNoticePushSetsTheNewMessageMark() throws Exception {
		JkbServer.User user = TestSupport.loggedIn("13800000403");
		ChatTest.bindPush(user);
		Consult.notice(user, "体检提醒", "您的体检报告已出");
		ChatTest.deliverPushes();
		ChatTest.settle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent mark = sent.get(sent.size() - 1);
		assertEquals("com.weltemex.health.isHaveMessage", mark.getAction());
		assertTrue(mark.getBooleanExtra("messageFlag", false));
	}
}
