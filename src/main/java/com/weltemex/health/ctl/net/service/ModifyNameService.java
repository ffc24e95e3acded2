/*
 * Updates one account field through the update endpoint, and the request flag chooses the field: 0
 * sends nickname, 10 sends contact and 9 sends pushDistance, each together with the token. A JSON
 * content type header is handed to ApiClient before the POST, and parser returns reqFlag, status
 * and msg.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNameService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		// params: [0] Integer flag, [1] token, [2] new value for the chosen field.
		setReqFlag((Integer) params[0]);
		List<String> headerName = new ArrayList<String>();
		List<String> headerValue = new ArrayList<String>();

		try {
			obj.put("token", params[1]);
			// Any other flag sends only the token; for example, flag 9 with value 500 sends the
			// token and pushDistance 500.
			if (reqFlag == 0) {
				obj.put("nickname", params[2]);
			} else if (reqFlag == 10) {
				obj.put("contact", params[2]);
			} else if (reqFlag == 9) {
				obj.put("pushDistance", params[2]);
			}
			headerName.add("Content-Type");
			headerValue.add("application/json;charset=utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Headers are set on ApiClient before the POST so they go out with this request.
		ApiClient.setCustomHeader(headerName, headerValue);

		response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/account/update", obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
