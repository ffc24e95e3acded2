/*
 * Fetches one activity by id and flattens its JSON reply into a map. getDataFromNet takes the
 * request flag and the id from args, sends the GET and passes the body to parser.
 */
package com.weltemex.health.ctl.net.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

/**
 * 查询一个活动：GET /api/message/content/{id}，
 * 回复{status,msg,title,summary,content,logo,name,address,phone}，字段同活动列表中的一项
 */
public class ActivityDetailService extends Service {

	private static final String[] KEYS = { "title", "summary", "content", "logo", "name", "address", "phone" };

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		// args[0] must be an Integer and args[1] the id. A wrong type throws ClassCastException,
		// and too few arguments throw an index error.
		setReqFlag((Integer) args[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
				URLs.ACTIVITY_DETAIL_URL + args[1]);
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		// reqFlag goes into the map before parsing, so every successful result carries the flag it
		// was requested with.
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			for (String key : KEYS) {
				// optString returns an empty string for a missing key, so every KEYS entry is
				// always present as a String.
				map.put(key, jsonObj.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not a JSON object ends up as an AppException of type TYPE_JSON.
			throw AppException.json(e);
		}
		return map;
	}
}
