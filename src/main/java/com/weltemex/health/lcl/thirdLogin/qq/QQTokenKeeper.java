/*
 * Saves and restores the QQ openid, access token and expiry in a private preferences file. When
 * reading, the stored expiry time point is turned back into seconds remaining.
 */
package com.weltemex.health.lcl.thirdLogin.qq;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.QQToken;

/**
 * 在SharedPreferences中保存QQ登录的openid、token和过期时间
 */
public class QQTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weltemex_health_qq";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	public static void writeAccessToken(Context context, QQToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_OPENID, token.getOpenId());
		editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
		// 保存的是过期的时间点（毫秒）
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresIn());
		editor.commit();
	}

	/**
	 * 读取保存的token，没有保存时openid和token为空，不返回null
	 */
	public static QQToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		QQToken token = new QQToken("YOUR_QQ_APP_ID", context);
		token.setOpenId(pref.getString(KEY_OPENID, ""));
		String accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
		// With no stored token, setAccessToken is skipped and only the openid is set on the
		// returned token.
		if (accessToken.length() > 0) {
			// setAccessToken要的是剩余有效期（秒）
			token.setAccessToken(accessToken,
					String.valueOf((pref.getLong(KEY_EXPIRES_IN, 0) - System.currentTimeMillis()) / 1000));
		}
		return token;
	}
}
