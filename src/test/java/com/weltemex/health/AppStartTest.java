/*
 * Runs the AppStart splash against the server replacement for each case: no saved login, an
 * optional update declined, a forced update downloaded, and a saved phone login. The version tests
 * add an entry to the shared server's seed and always remove it in finally, so that later tests
 * see the original list.
 */
package com.weltemex.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import jkb.JkbServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.uil.AppStart;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.user.LoginActivity;

@RunWith(HealthTestRunner.class)
public class AppStartTest {

	@Test
	public void withoutSavedLoginTheSplashReachesLogin() throws Exception {
		JkbServer.get();
		// With nothing saved, the splash goes on to login.
		Robolectric.buildActivity(AppStart.class).setup();
		assertNotNull(TestSupport.next(LoginActivity.class));
	}

	@Test
	public void decliningANewerVersionThatIsNotForcedReachesLogin() throws Exception {
		JkbServer server = JkbServer.get();
		// Adds a newer version with flags "0", which the dialog treats as declinable.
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
			// The added version is at index 1, and removing it restores the seed for the other
			// tests on the same server.
			server.seed.getJSONArray("versions").remove(1);
		}
	}

	@Test
	public void aForcedUpdateCannotBeDeclinedAndDownloadsTheServedFile() throws Exception {
		JkbServer server = JkbServer.get();
		server.seed.getJSONArray("versions").put(new JSONObject().put("appid", "com.weltemex.health")
				.put("versionCode", 3).put("versionName", "1.2").put("info", "必须更新").put("url", "/jkb/download/health-1.2.apk")
				.put("flags", "1"));
		try {
			Robolectric.buildActivity(AppStart.class).setup();
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// With flags "1" the dialog cannot be cancelled and has no decline button.
			assertFalse(shadowOf(dialog).isCancelable());
			assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Accepting downloads the file, and then an ACTION_VIEW intent for the downloaded file
			// is started.
			Intent install = TestSupport.nextIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
			assertEquals("100%", ((TextView) download.findViewById(R.id.update_progress_txt)).getText().toString());
			byte[] served = new URL(server.baseUrl() + "/jkb/download/health-1.2.apk").openStream().readAllBytes();
			// The saved file must match, byte for byte, what the server serves at that URL.
			assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			// After a forced update nothing else is started, so the app does not go on to login.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			server.seed.getJSONArray("versions").remove(1);
		}
	}

	@Test
	public void aSavedPhoneLoginLogsInAutomaticallyToMain() throws Exception {
		JkbServer server = JkbServer.get();
		JkbServer.User user = TestSupport.loggedIn("13700000001");
		// Saves a phone login with the server's public key, which is what the splash uses to log
		// in by itself.
		UserInfoDao.getInstance().insertData(user.uid, server.publicKey(), "mobile", "13700000001");
		String oldToken = user.token;
		Robolectric.buildActivity(AppStart.class).setup();
		Intent main = TestSupport.nextIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(main.getBooleanExtra("faceFlag", true));
		// The automatic login gets a new token from the server and stores it in the preferences.
		assertFalse(oldToken.equals(user.token));
		assertEquals(user.token, PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "token"));
	}
}
