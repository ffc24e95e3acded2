/*
 * Asks the server for the latest app version and turns the JSON reply into a flat map.
 * getDataFromNet reads positional params (request flag, version, app id, channel) and stores the
 * flag with setReqFlag. It then sends a GET carrying the three values and passes the reply body to
 * parser, which puts the same flag back into the result so the callback can tell which request
 * answered.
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

public class UpdateService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		Map<String, Object> param=new HashMap<String, Object>();
		setReqFlag((Integer) params[0]);
		param.put("ver", params[1]);
		param.put("appid", params[2]);
		param.put("channel", params[3]);
		response = ApiClient.httpGet(dataCallBack,reqFlag,MyApplication.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/version/last", param));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// optString falls back to a default instead of throwing for an absent key, so all
			// seven keys are always present. Only a body that is not a JSON object fails, and it
			// is rethrown through AppException.json.
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			map.put("versionCode", jsonObj.optString("versionCode"));
			map.put("versionName", jsonObj.optString("versionName"));
			map.put("info", jsonObj.optString("info"));
			map.put("url", jsonObj.optString("url"));
			map.put("flags", jsonObj.optString("flags"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}

}
