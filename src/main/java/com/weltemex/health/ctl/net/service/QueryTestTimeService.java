/*
 * Fetches the user's exam times with a GET that takes no parameters and flattens the JSON reply
 * into a map. getDataFromNet stores the request flag from args[0] before the call, because parser
 * copies that flag into the result so the caller can match the reply to its request. The HTTP body
 * is kept in the inherited response field and handed straight to parser.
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
 * 获取各类体检时间 服务
 * 
 */
public class QueryTestTimeService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {

		setReqFlag((Integer) args[0]);

		response = ApiClient.httpGet(dataCallBack, this.reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/health/myhealth/eachTime");

		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", this.reqFlag);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// Each of the three time keys is copied only when the reply has it, so a missing one
			// is absent from the map rather than an empty string, and callers must allow for get
			// returning null.
			if (jsonObj.has("freeTestTime")) {
				map.put("freeTestTime", jsonObj.optString("freeTestTime"));
			}
			if(jsonObj.has("faceTestTime")){
				map.put("faceTestTime", jsonObj.optString("faceTestTime"));
			}
			if(jsonObj.has("reportTestTime")){
				map.put("reportTestTime", jsonObj.optString("reportTestTime"));
			}
		} catch (JSONException e) {
			// A body that is not a JSON object ends as an AppException, so no partial map reaches
			// the caller.
			e.printStackTrace();
			throw AppException.json(e);
		}

		return map;
	}

}
