/*
 * Requests a verification code. The account and code type from params are encrypted with
 * DataBaseJiaMi, together with a current-time token and a combined "time,account" secret. These
 * are sent as GET query parameters, and the reply is reduced to status and msg.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.DataBaseJiaMi;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码任务
 * 加密后验证码
 */
public class GetVerifCodeService extends Service {
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
			throws AppException {
		DataBaseJiaMi util = new DataBaseJiaMi();
		Map<String, Object> map = new HashMap<String, Object>();
		setReqFlag((Integer) params[0]);
		String time = String.valueOf(System.currentTimeMillis());
		// The secret ties the timestamp to the account: time T and account abc give "T,abc" before
		// encryption, and the token carries the same T alone.
		String stremd5 = time+","+params[1].toString();
		try {
			map.put("account", util.encrypt(params[1].toString()));
			map.put("type", util.encrypt(params[2].toString()));
			map.put("token", util.encrypt(time));
			map.put("secret", util.encrypt(stremd5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = ApiClient.httpGet(dataCallBack,reqFlag, MyApplication.getInstance(),ApiClient.appendURL("http://" + URLs.HOST + "/api/account/codejiami", map));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			// A non-JSON body is reported as AppException.json. reqFlag is already in the map by
			// then.
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status")); 	// 状态码：ok成功，error错误
			map.put("msg", jsonObj.optString("msg"));			// 错误提示

		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
