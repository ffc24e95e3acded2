/* Stand-in for the Weibo SDK's SsoHandler (not the real SDK): no sign-in service; authorize completes with the
 * uid and token in system properties "health.weibo.uid" and "health.weibo.token", and cancels when none are set. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("health.weibo.uid");
		String token = System.getProperty("health.weibo.token");
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}

	/**
	 * Does nothing here because authorize() has already answered, while Weibo's handler finishes
	 * the sign-in from this result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
