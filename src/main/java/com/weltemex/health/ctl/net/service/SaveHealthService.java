/*
 * Saves the user's body data by posting weight, gender, height and birthday from args[1] to
 * args[4] as one JSON object, after storing args[0] as the request flag. parser returns only
 * status, msg and the echoed flag, so the caller learns the outcome from status rather than from
 * returned data.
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
 * 保存健康信息 服务
 * 
 */
public class SaveHealthService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {
		JSONObject obj = new JSONObject();
		setReqFlag((Integer) args[0]);
		try {
			// Values are put as the caller passes them, so their JSON types follow the objects in
			// args, such as a number or a string for weight.
			obj.put("weight", args[1]);
			obj.put("gender", args[2]);
			obj.put("height", args[3]);
			obj.put("birthday", args[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, this.reqFlag,MyApplication.getInstance(), "http://" + URLs.HOST + "/api/health/saveHealth",obj.toString());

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
