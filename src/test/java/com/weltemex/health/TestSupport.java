/*
 * Holds helpers that tests share. waitFor drives the main looper in small simulated steps, with
 * short real sleeps, until a condition holds or ten seconds of wall time pass. nextIntent, next
 * and call all wait through it. loggedIn registers a user on the JkbServer replacement and writes
 * the preferences the app reads for a logged-in session.
 */
package com.weltemex.health;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import jkb.JkbServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.task.Task;

/** Waiting on the app's background work, and calling one service through the app's Task. */
public class TestSupport {

	/** Lets the app's time run on (50 ms a step, also for postDelayed) until the condition holds, for up to ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, so a condition that never holds fails after about ten
		// real seconds, however far simulated time has run.
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idling, so one that already holds returns at once
		// without advancing time.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives background threads time to post their results to the main
			// looper.
			Thread.sleep(20);
		}
	}

	/** A user of the replacement, logged in on this phone as LoginActivity leaves it (password "123456"). */
	public static JkbServer.User loggedIn(String account) throws Exception {
		JkbServer server = JkbServer.get();
		// The account needs at least seven characters or substring throws; an eleven-character
		// account keeps its last four in the nickname.
		JkbServer.User user = server.addUser(account, HmacSha1.hmacSha1("123456"), "用户" + account.substring(7));
		MyApplication app = MyApplication.getInstance();
		PreferenceUtils.setString(app, "token", server.login(user));
		PreferenceUtils.setString(app, "userName", account);
		// The preference keeps the plain password, while the server was given its HMAC-SHA1.
		PreferenceUtils.setString(app, "password", "123456");
		PreferenceUtils.setString(app, "openType", "mobile");
		PreferenceUtils.setString(app, "nickname", user.nickname);
		PreferenceUtils.setString(app, "uid", user.uid);
		PreferenceUtils.setString(app, "userId", user.id);
		return user;
	}

	/** The next activity the app starts, built with the app's intent; null if none starts in time. */
	public static Intent nextIntent() throws Exception {
		// A one-element array lets the lambda hand back the intent it popped.
		final Intent[] intent = new Intent[1];
		try {
			// getNextStartedActivity removes the intent it returns, so each call consumes one
			// started activity.
			waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		} catch (AssertionError e) {
			return null;
		}
		return intent[0];
	}

	/** Starts the activity the app asked for next, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent intent = nextIntent();
		Assert.assertNotNull("no activity started", intent);
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are ready when
		// this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the service as sendRequest does, without the loading dialog, and returns the reply map. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> call(Service service, Object... params) throws Exception {
		// Holds either the reply map or the exception, whichever callback fires first.
		final Object[] reply = new Object[1];
		Task task = new Task(MyApplication.getInstance(), new Task.DataCallBack() {
			@Override
			public void dataCallBack(Map<String, Object> map) {
				reply[0] = map;
			}

			@Override
			public void exceptionCallBack(Exception e, int reqFlag) {
				reply[0] = e;
			}
		}, service);
		task.setShowing(false);
		task.execute(params);
		waitFor(() -> reply[0] != null);
		if (reply[0] instanceof Exception) {
			// An exception from the service is rethrown on the test thread, so the test fails with
			// the service's own error.
			throw (Exception) reply[0];
		}
		return (Map<String, Object>) reply[0];
	}
}
