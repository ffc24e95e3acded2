/* Stand-in for the Baidu push SDK (not the real SDK): connects to no server. startWork sends the app's
 * receiver a bind result (ACTION_RECEIVE, error code 0) with ids made once per process. */
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	private static final Random random = new Random();
	private static final String APPID = String.valueOf(1000000 + random.nextInt(9000000));
	private static final String USER_ID = String.valueOf(random.nextLong() >>> 1);
	private static final String CHANNEL_ID = String.valueOf(random.nextLong() >>> 1);

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APPID, APPID);
		intent.putExtra(PushConstants.EXTRA_USER_ID, USER_ID);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, CHANNEL_ID);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(random.nextInt(1000000)));
		context.sendBroadcast(intent);
	}

	/**
	 * This does nothing, whereas the real stopWork stops the push service for the app.
	 */
	public static void stopWork(Context context) {
	}
}
