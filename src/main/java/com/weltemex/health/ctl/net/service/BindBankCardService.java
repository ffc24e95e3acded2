/*
 * Binds a bank card by posting type, number, an empty info field and bankCode as JSON to
 * /api/card/binding, then reduces the reply to status and message. The params are the Integer
 * request flag, then type, number and bankCode.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardService extends Service {

	/* 获取数据 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		setReqFlag((Integer) params[0]);
		try {
			obj.put("type", params[1]);
			obj.put("number", params[2]);
			// info is always sent as an empty string; none of the params feed it.
			obj.put("info", ""); 
			obj.put("bankCode", params[3]);
		} catch (JSONException e) {
			// A JSON building error is only logged, and the POST still runs with the fields added
			// so far.
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, reqFlag,
				MyApplication.getInstance(),
				"http://" + URLs.HOST + "/api/card/binding",
				obj.toString());
		return parser(response);
	}

	/* 解析 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only reqFlag, status and msg are returned; a body that is not JSON becomes
		// AppException.json.
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
