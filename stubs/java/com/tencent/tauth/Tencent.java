/* Stand-in for the QQ SDK's Tencent (not the real SDK): no sign-in service; login completes with the openid and token
 * in system properties "health.qq.openid" and "health.qq.token", and cancels when none are set. */
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class Tencent {

	private final QQToken mToken;

	private Tencent(String appId, Context context) {
		mToken = new QQToken(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("health.qq.openid");
		String token = System.getProperty("health.qq.token");
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
			listener.onCancel();
			return;
		}
		JSONObject values = new JSONObject();
		try {
			values.put("openid", openId);
			values.put("access_token", token);
			values.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		setOpenId(openId);
		setAccessToken(token, "7776000");
		listener.onComplete(values);
	}

	public void logout(Context context) {
		mToken.setOpenId(null);
		mToken.setAccessToken(null, "0");
	}
}
