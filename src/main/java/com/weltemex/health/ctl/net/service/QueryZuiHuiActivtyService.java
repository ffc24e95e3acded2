/*
 * Fetches a page of activity listings near a location and turns each JSON entry into an
 * ActivityInfo. getDataFromNet takes the request flag, type, city id and the two coordinates from
 * args[0] to args[4], fixes paging, sends them as query parameters on a GET, and passes the body
 * to parser. parser always returns reqFlag, status and msg, and adds the list under
 * activityInfoList unless the reply is the fixed message saying the account was logged in
 * elsewhere.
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

/**
 * 获取最惠活动列表
 * 
 */
public class QueryZuiHuiActivtyService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {

		// args[0] must be an Integer; it is stored before the request so parser can echo it back.
		setReqFlag((Integer) args[0]);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", args[1]);
		paramMap.put("cityid", args[2]);
		// lnt takes args[3] and lat takes args[4]; the caller must pass the coordinates in that
		// order.
		paramMap.put("lnt", args[3]);
		paramMap.put("lat", args[4]);
		// Paging is fixed, so every call asks for page 1 with five entries and callers cannot
		// request more.
		paramMap.put("pageNo", "1");
		paramMap.put("count", "5");
		response = ApiClient.httpGet(dataCallBack, this.reqFlag, MyApplication.getInstance(),
				ApiClient.appendURL("http://" + URLs.HOST + "/api/message/zuihui", paramMap));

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
			// For that fixed message getJSONArray is skipped; for any other reply a missing or
			// non-array messages field throws JSONException, which becomes an AppException.
			if(!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")){
				JSONArray activityJsonArray = jsonObj.getJSONArray("messages");
				int length = activityJsonArray.length();
				List<ActivityInfo> activityInfoList = new ArrayList<ActivityInfo>();
				// Every field is read with optString, so a missing field becomes an empty string
				// instead of failing, while an entry that is not an object makes getJSONObject
				// throw.
				for(int i = 0; i < length ;i++){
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
					activityInfo.setStartTime(activityJsonArray.getJSONObject(i).optString("startTime"));
					activityInfo.setEndTime(activityJsonArray.getJSONObject(i).optString("endTime"));
					activityInfo.setName(activityJsonArray.getJSONObject(i).optString("name"));
					activityInfo.setAddress(activityJsonArray.getJSONObject(i).optString("address"));
					activityInfo.setPhone(activityJsonArray.getJSONObject(i).optString("phone"));
					activityInfo.setActType(activityJsonArray.getJSONObject(i).optString("actType"));
					activityInfoList.add(activityInfo);
				}
				// An empty array still stores an empty list, so the key is absent only after the
				// logged-elsewhere reply.
				map.put("activityInfoList", activityInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

		return map;
	}
	
}
