/*
 * Posts the saved token and a unit taken from params to the totals endpoint, and returns the
 * total, the weekly average and the day count from the reply. The token is read through
 * PreferenceUtils with the context field inherited from Service.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.PreferenceUtils;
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
 * 首页a,获取总卡路里，一周平均值，已使用天数
 */
public class HomeMainService extends Service{

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		
		setReqFlag((Integer) params[0]);
		
		JSONObject obj = new JSONObject();
		try {
			// The key is spelled Token here, while HomeSportService sends TOKEN for its request.
			obj.put("Token", PreferenceUtils.getString(context, "token"));
			obj.put("unit", params[1]);
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		response = ApiClient.httpPost(dataCallBack,reqFlag, MyApplication.getInstance(),"http://" + URLs.HOST + "/api/health/queryTotal", obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);

			map.put("status", jsonObj.optString("status")); 	// 状态码：ok成功，error错误
			// On the fixed msg text only reqFlag and status are returned. msg itself is added
			// later, and only on the full path.
			if (jsonObj.optString("msg").equals("\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				return map;
			}

			map.put("total", jsonObj.optString("total"));  			
			map.put("average", jsonObj.optString("average"));
			map.put("days", jsonObj.optString("days"));  
			map.put("msg", jsonObj.optString("msg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.http(e);
		}
		return map;
	}

}
