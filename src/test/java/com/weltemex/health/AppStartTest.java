package com.weltemex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltemex.health.uil.AppStart;
import com.weltemex.health.uil.user.LoginActivity;

@RunWith(HealthTestRunner.class)
public class AppStartTest {

	@Test
	public void withoutSavedLoginTheSplashReachesLogin() throws Exception {
		JkbServer.get();
		Robolectric.buildActivity(AppStart.class).setup();
		assertNotNull(TestSupport.next(LoginActivity.class));
	}

	@Test
	public void decliningANewerVersionThatIsNotForcedReachesLogin() throws Exception {
		JkbServer server = JkbServer.get();
		server.seed.getJSONArray("versions").put(new JSONObject().put("appid", "com.weltemex.health")
				.put("versionCode", 2).put("versionName", "1.1").put("info", "修复问题").put("url", "/jkb/download/health-1.1.apk")
				.put("flags", "0"));
		try {
			Robolectric.buildActivity(AppStart.class).setup();
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本1.1", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertNotNull(TestSupport.next(LoginActivity.class));
		} finally {
			server.seed.getJSONArray("versions").remove(1);
		}
	}
}
