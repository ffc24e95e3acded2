/*
 * Asks the server which custom service types apply to a given order number. It posts {"orderId":
 * ...} and turns the reply into status, msg and a list of CustomServiceType entries.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.CustomServiceType;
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

/*
 * 判断是否进行申购服务的网络服务数据访问类
 */
public class IfDoCustomService extends Service {
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		setReqFlag((Integer) params[0]);
		try {
			// If put fails, the error is only printed and the body is sent without orderId.
			obj.put("orderId", params[1]);// 订单编号
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack,reqFlag, MyApplication.getInstance(),"http://" + URLs.HOST + "/api/order/customService",obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));		// 状态码：ok成功，error错误
			map.put("msg", jsonObj.optString("msg"));			// 错误提示
			// 账号在别的地方登录时不再解析
			if (jsonObj.optString("msg").equals("\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				// This early return skips the service-type list, so customServiceTypes is absent
				// from the map.
				return map;
			}
			
			// customServiceTypes is added only when the reply has a customServiceType array. An
			// empty array gives an empty list.
			JSONArray customServiceJsonArray = jsonObj.optJSONArray("customServiceType");
			if (customServiceJsonArray != null) {
				int length = customServiceJsonArray.length();
				List<CustomServiceType> customServiceTypes = new ArrayList<CustomServiceType>();
				for (int i = 0; i < length; i++) {
					CustomServiceType customServiceType = new CustomServiceType();
					// A non-object element throws, and the whole reply then becomes
					// AppException.json. id and name default to empty strings when missing.
					JSONObject customServiceObject = customServiceJsonArray.getJSONObject(i);
					customServiceType.setId(customServiceObject			    // 服务类型Id
							.optString("id"));
					customServiceType.setName(customServiceObject
							.optString("name")); 	   // 服务类型名称
					customServiceTypes.add(customServiceType);
				}
				map.put("customServiceTypes", customServiceTypes);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
