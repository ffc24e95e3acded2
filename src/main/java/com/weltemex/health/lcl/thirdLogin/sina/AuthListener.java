/*
 * Weibo authorization callback: a successful result's Bundle goes to an overridable hook, an error
 * shows a long toast with its message, and cancellation is ignored.
 */
package com.weltemex.health.lcl.thirdLogin.sina;

import android.os.Bundle;
import android.widget.Toast;

import com.weltemex.health.MyApplication;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class AuthListener implements WeiboAuthListener {

	@Override
	public void onComplete(Bundle values) {
		doComplete(values);
	}

	/**
	 * Does nothing here; subclasses override it to use the authorization values.
	 */
	protected void doComplete(Bundle values) {

	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(
				MyApplication.getInstance(),
				"Auth exception : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
	}
}
