/*
 * Binds a third-party account by posting access_token, openid and type as JSON to
 * /api/account/binding3rd. The JSON text is encrypted with SecurityUtils using params[4] as the
 * second argument. The reply is reduced to status, msg and the returned name.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.common.SecurityUtils;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Bind3rdService extends Service {

	/* 获取数据 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		setReqFlag((Integer) params[0]);
		try {
			obj.put("access_token", params[1]);
			obj.put("openid", params[2]);
			obj.put("type", params[3]);
			// The body sent is the encrypted text, not the plain JSON.
			response = ApiClient.httpPost(dataCallBack, reqFlag,
					MyApplication.getInstance(),
					"http://" + URLs.HOST + "/api/account/binding3rd",
					new SecurityUtils().encrypt(obj.toString(), (String) params[4]));
		} catch (Exception e) {
			e.printStackTrace();
			// AppException from the request passes through unchanged, while any other failure,
			// including one from encrypt, is wrapped as AppException.json.
			throw e instanceof AppException ? (AppException) e : AppException.json(e);
		}
		
		return parser(response);
	}

	/* 解析 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// Unlike the other parsers, status and msg are stored before the logged-elsewhere
			// check, so that reply still carries msg but no name.
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			if (jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
				return map;
			}
			map.put("name", jsonObj.optString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
