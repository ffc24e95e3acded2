/*
 * Asks the server whether new inner messages exist. getDataFromNet stores the request flag, sends
 * a GET and passes the body to parser. parser returns a map with reqFlag and status, plus msg and
 * isNew unless msg equals one fixed text.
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

public class IsHaveNewMessageService extends Service {
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		// params[0] must be an Integer. It is stored before the request so that parser can echo it
		// back in the map.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/inner/msg/getIsHaveNewMsg");
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			// When msg equals this fixed text, msg and isNew are left out, and callers see only
			// reqFlag and status.
			if (!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
				map.put("msg", jsonObj.optString("msg"));
				map.put("isNew", jsonObj.optString("isNew"));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			// Only malformed JSON reaches here; a missing key gives an empty string through
			// optString.
			throw AppException.json(e);
		}
	}
}
