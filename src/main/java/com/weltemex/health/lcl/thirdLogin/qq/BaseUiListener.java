/*
 * Default QQ login listener. Errors show a long toast on the application context, cancel does
 * nothing, and completion casts the response and passes it to the doComplete hook.
 */
package com.weltemex.health.lcl.thirdLogin.qq;

import org.json.JSONObject;

import android.widget.Toast;

import com.weltemex.health.MyApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		// A response that is not a JSONObject throws ClassCastException here.
		doComplete((JSONObject) response);
	}

	/**
	 * Subclasses override this hook; onComplete forwards the login JSON (openid, access_token,
	 * expires_in) here, and the default ignores it.
	 */
	protected void doComplete(JSONObject values) {

	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(
				MyApplication.getInstance(),
				"onError: " + e.errorMessage,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
	}
}
