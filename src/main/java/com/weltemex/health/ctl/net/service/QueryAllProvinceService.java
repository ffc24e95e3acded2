/*
 * Downloads every province with a GET that takes no parameters and turns the baseRegions array
 * into BaseRegions beans. getDataFromNet sets the request flag, keeps the raw reply in response
 * and passes it to parser. parser's map holds reqFlag, status and msg, plus baseRegionsInfoList
 * when the array is present.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.BaseRegions;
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

public class QueryAllProvinceService extends Service {
	
	/**
	 * 查询所有的省份信息
	 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {

		// params[0] must be an Integer; no other argument is read.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
				"http://" + URLs.HOST + "/api/baseRegion/allProvince");
		return parser(response);
	}

	/**
	 * 查询所有的省份信息回传值：<br />
	 * {<br />
	 * status, <br />
	 * msg, <br />
	 * baseRegions : [ { regionId, parentId, regionName, regionCode, abbr, spell } ]
	 * <br />
	 * }
	 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				// On this return baseRegionsInfoList is absent, so callers must handle a map that
				// has only the header keys.
				return map;
			}
			JSONArray baseRegionsJsonArray = jsonObj
					.optJSONArray("baseRegions");
			// A missing array leaves the key out; an empty array gives an empty list.
			if (baseRegionsJsonArray != null) {
				int length = baseRegionsJsonArray.length();
				List<BaseRegions> baseRegionsInfoList = new ArrayList<BaseRegions>();
				BaseRegions baseRegions = null;
				JSONObject baseRegionsObject = null;
				for (int i = 0; i < length; i++) {
					baseRegions = new BaseRegions();
					// A non-object element makes getJSONObject throw, and the whole reply is then
					// rejected.
					baseRegionsObject = baseRegionsJsonArray.getJSONObject(i);
					// All six region fields are read with optString, which turns numbers into
					// their text and gives an empty string for absent fields; parentId and
					// regionCode therefore stay strings.
					baseRegions.setRegionId(baseRegionsObject
							.optString("regionId"));
					baseRegions.setParentId(baseRegionsObject
							.optString("parentId"));
					baseRegions.setRegionName(baseRegionsObject
							.optString("regionName"));
					baseRegions.setRegionCode(baseRegionsObject
							.optString("regionCode"));
					baseRegions.setAbbr(baseRegionsObject.optString("abbr"));
					baseRegions.setSpell(baseRegionsObject.optString("spell"));
					baseRegionsInfoList.add(baseRegions);
				}
				map.put("baseRegionsInfoList", baseRegionsInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures are wrapped by AppException.json.
			throw AppException.json(e);
		}
		return map;
	}
}
