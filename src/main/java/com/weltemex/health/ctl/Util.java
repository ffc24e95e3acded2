/*
 * Static helpers: today's date as an eight-digit number, the bound bracelet kept in its own
 * preferences file DEVICE, and a mobile-number pattern check.
 */
package com.weltemex.health.ctl;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltemex.health.bean.BraceletDevice;

/**
 * 工具类：日期、绑定的手环、手机号校验
 */
public class Util {

	private static final String DEVICE = "bracelet_device";

	/**
	 * 今天的日期，格式yyyyMMdd的数字
	 */
	public static long getCurrentData() {
		// The digits yyyyMMdd form a number whose order matches calendar order, so two values can
		// be compared directly.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	/**
	 * 已绑定的手环，没有时返回null
	 */
	public static BraceletDevice getBraceletDevice(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DEVICE, Context.MODE_PRIVATE);
		String address = sp.getString("address", null);
		// The address alone decides whether a device is bound; a missing name comes back as an
		// empty string.
		if (address == null) {
			return null;
		}
		return new BraceletDevice(sp.getString("name", ""), address);
	}

	public static void recordDevice(Context context, BraceletDevice device) {
		context.getSharedPreferences(DEVICE, Context.MODE_PRIVATE).edit()
				.putString("name", device.getDeviceName())
				.putString("address", device.getDeviceAddress()).commit();
	}

	public static void clearDevice(Context context) {
		// clear removes every key in the DEVICE file, so getBraceletDevice returns null
		// afterwards.
		context.getSharedPreferences(DEVICE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 校验手机号码
	 */
	public static boolean checkPhone(String phone) {
		// Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A
		// null value gives false.
		return phone != null && phone.matches("^1[34578]\\d{9}$");
	}
}
