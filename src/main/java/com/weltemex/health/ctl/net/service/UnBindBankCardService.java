/*
 * Unbinds a bank card by posting a JSON object whose id comes from args[1], after storing args[0]
 * as the request flag. parser turns the reply into status, msg and the echoed flag, so the caller
 * matches the reply by reqFlag and reads the outcome from status.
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

/**
 * 银行卡解绑 服务 
 * 
 */
public class UnBindBankCardService extends Service {
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {
		JSONObject obj = new JSONObject();
		// The flag is set before the post because parser reads reqFlag when building the result.
		setReqFlag((Integer) args[0]);
		try {
			obj.put("id", args[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, this.reqFlag,MyApplication.getInstance(), "http://" + URLs.HOST + "/api/card/unbinding",obj.toString());

		return parser(response);
	}
	
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("reqFlag", this.reqFlag);
		JSONObject jsonObj;
		try {
			// A body that is not a JSON object becomes an AppException; missing keys become empty
			// strings.
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		
		return map;
	}

}
