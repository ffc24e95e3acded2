/*
 * Reuses a single Toast built from the application context, so a new message replaces the text of
 * the toast already on screen instead of stacking toasts. The show methods create the Toast on
 * first use through initToast, then set its duration and text and show it. hideToast cancels it.
 */
package com.weltemex.health.ctl;

import android.content.Context;
import android.widget.Toast;

import com.weltemex.health.MyApplication;

public class ToastUtil {
	
	private static ToastUtil instance;
	
	public static ToastUtil getInstance() {
		if(instance==null) {
			instance = new ToastUtil();
		}
		return instance;
	}
	
	/**
	 * The Toast is created once and never reset here, so after hideToast the same object is
	 * reused.
	 */
	private Toast toast = null;
	public void initToast(int resString)  {
		// The application context ties the Toast to no single screen's lifetime; it must be set
		// before the first call.
		Context mcontext = MyApplication.applicationContext;

		if (this.toast == null)
		{
			this.toast = Toast.makeText(mcontext, resString,
					Toast.LENGTH_LONG);
		}

	}
	
	public void initToast(String resString)  {
		Context mcontext = MyApplication.applicationContext;

		if (this.toast == null)
		{
			this.toast = Toast.makeText(mcontext, resString,
					Toast.LENGTH_LONG);
		}

	}
	
	public void showLongToast(int resString) {
		if(toast==null) {
			initToast(resString);
		}
		toast.setDuration(Toast.LENGTH_LONG);
		// setText replaces the text the Toast was created with, so the first message is shown
		// correctly too.
		toast.setText(resString);
		toast.show();
	}
	
	public void showLongToast(String resString) {
		if(toast==null) {
			initToast(resString);
		}
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(resString);
		toast.show();
	}
	
	public void showShortToast(int resString) {
		if(toast==null) {
			initToast(resString);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(resString);
		toast.show();
	}
	
	public void hideToast() {
		if(toast!=null) {
			toast.cancel();
		}
	}

}
