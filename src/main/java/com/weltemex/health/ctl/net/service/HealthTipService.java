/*
 * Posts an empty JSON object to the health tips endpoint and copies the seasonal tip fields of the
 * reply into a map that always starts with reqFlag.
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
 * 首页b,获取节气的文章
 */
public class HealthTipService extends Service{

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		
		// The request body is always "{}". Nothing from params except the flag is used.
		JSONObject obj = new JSONObject();
		
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpPost(dataCallBack,reqFlag, MyApplication.getInstance(),"http://" + URLs.HOST + "/api/health/tips",obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// Entries are added only when status is not the literal text null. An absent status
			// reads as an empty string and still passes, so the map can hold an empty status.
			if (jsonObj.optString("status") != null && !jsonObj.optString("status").equals("null")) {
				map.put("status",jsonObj.optString("status")); 	// 状态码：ok成功，error错误
				// msg is compared but not copied, so a map from this parser never carries msg.
				if (jsonObj.optString("msg").equals("\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
					return map;
				}
					map.put("solarName", jsonObj.optString("solarName"));
					map.put("solarTips", jsonObj.optString("solarTips"));
					map.put("picUrl", jsonObj.optString("picUrl"));
					map.put("constitutionTips", jsonObj.optString("constitutionTips"));
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
	

}
