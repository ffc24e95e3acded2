/*
 * Reads and writes single values in one private preferences file named NAME. Every accessor goes
 * through getPreferences, so all callers share that file whatever Context they pass.
 */
package com.weltemex.health.ctl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统一的偏好设置读写，缺省字符串为""，缺省整数为-1
 */
public class PreferenceUtils {

	private static final String NAME = "health_preferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void setString(Context context, String key, String value) {
		// commit writes synchronously and blocks until the file is saved; its boolean result is
		// ignored here and in the other setters.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void delString(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// A stored -1 cannot be told apart from a missing key, because -1 is also the default
		// returned.
		return getPreferences(context).getInt(key, -1);
	}

	public static void setInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
