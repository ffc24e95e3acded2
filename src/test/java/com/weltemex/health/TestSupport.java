package com.weltemex.health;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.os.Looper;

import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.task.Task;

/** Waiting on the app's background work, and calling one service through the app's Task. */
public class TestSupport {

	/** Idles the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the service as sendRequest does, without the loading dialog, and returns the reply map. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> call(Service service, Object... params) throws Exception {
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
			throw (Exception) reply[0];
		}
		return (Map<String, Object>) reply[0];
	}
}
