/*
 * Lazily created singleton that writes error-level log lines under two fixed tags, one of them
 * gated by a constant flag.
 */
package com.weltemex.health.ctl;

import android.util.Log;

public class LogUtil {
	
	/**
	 * 单例模式
	 */
	private static LogUtil instance = null;
	
	private LogUtil() {
		
	}
	
	public static LogUtil getInstance() {
		if(instance==null) {
			instance = new LogUtil();
		}
		return instance;
	}
	

	private final boolean enabled = true;

	public void Loge(String string) {
		if (enabled)
			Log.e("XY", string);

	}

	public void LogCX(String str) {
		Log.e("CX", str);
	}

}
