/*
 * Saves the Weibo uid and access token in their own private preferences file, reads them back into
 * a new Oauth2AccessToken, and wipes them on clear.
 */
package com.weltemex.health.lcl.thirdLogin.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 在SharedPreferences中保存微博登录的uid和token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weltemex_health_sina";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.commit();
	}

	/**
	 * 读取保存的token，没有保存时uid和token为空，不返回null
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// Missing keys read back as empty strings, so callers must test the strings for emptiness,
		// not for null.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		return token;
	}

	public static void clear(Context context) {
		// clear empties the whole file, so the uid and the token are always removed together.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
