/*
 * Fetches a page of messages with a GET to /api/message/last and turns the JSON reply into a map
 * of status, message and ActivityInfo objects. The params must be the request flag (an Integer),
 * then type, lastid and count, in that order. getDataFromNet stores the raw reply in the inherited
 * response field and passes it to parser, which reads reqFlag from the same inherited state.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.ActivityInfo;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityService extends Service {

	/* 获取数据 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		Map<String, Object> param = new HashMap<String, Object>();
		// params[0] must be an Integer, otherwise the cast throws before any request is sent.
		setReqFlag((Integer) params[0]);
		param.put("type", params[1]);
		param.put("lastid", params[2]);
		System.out.println("lastid = " + params[2]);
		param.put("count", params[3]);
		response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), ApiClient.appendURL(
						"http://" + URLs.HOST + "/api/message/last", param));
		return parser(response);
	}

	/* 解析 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Put first so that every early return still tells the caller which request this reply
		// belongs to.
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// A status read as the text "null" returns a map holding only reqFlag.
			if (jsonObj.optString("status") == null
					|| jsonObj.optString("status").equals("null")) {
				return map;
			}
			map.put("status", jsonObj.optString("status"));
			// For the logged-elsewhere message the map carries reqFlag and status but no msg or
			// list.
			if (jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
				return map;
			}
			map.put("msg", jsonObj.optString("msg"));
			// A missing "messages" array throws and is rethrown as AppException.json; absent item
			// fields become empty strings through optString.
			JSONArray activityJsonArray = jsonObj.getJSONArray("messages");
			int length = activityJsonArray.length();
			List<ActivityInfo> activityInfoList = new ArrayList<ActivityInfo>();
			for (int i = 0; i < length; i++) {
				ActivityInfo activityInfo = new ActivityInfo();
				activityInfo.setId(activityJsonArray.getJSONObject(i).optString("id"));
				activityInfo.setType(activityJsonArray.getJSONObject(i).optString("type"));
				activityInfo.setTitle(activityJsonArray.getJSONObject(i).optString("title"));
				activityInfo.setSummary(activityJsonArray.getJSONObject(i).optString("summary"));
				activityInfo.setContent(activityJsonArray.getJSONObject(i).optString("content"));
				activityInfo.setContentType(activityJsonArray.getJSONObject(i).optString("contentType"));
				activityInfo.setSource(activityJsonArray.getJSONObject(i).optString("source"));
				activityInfo.setTarget(activityJsonArray.getJSONObject(i).optString("target"));
				activityInfo.setStatus(activityJsonArray.getJSONObject(i).optString("status"));
				activityInfo.setLogo(activityJsonArray.getJSONObject(i).optString("logo"));
				activityInfo.setCreateTime(activityJsonArray.getJSONObject(i).optString("createTime"));
				activityInfoList.add(activityInfo);
			}
			map.put("activityInfoList", activityInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
