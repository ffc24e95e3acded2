/*
 * Asks the server for nearby organisations around a location, one page at a time, and flattens
 * each entry of the stores array into a map of strings. getDataFromNet sets the request flag,
 * sends city, coordinates and paging values as a GET and passes the reply to parser. The result
 * carries reqFlag, status and msg, the list under stores, and under posMap a latitude-to-longitude
 * lookup built from the same entries.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求附近机构信息
 */
public class QueryAllBusinessService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack callBack,
			Object... params) throws AppException {
		// params must hold six values in this order: an Integer flag, then cityid, lnt, lat,
		// lastcount and count.
		setReqFlag((Integer) params[0]);

		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("cityid", params[1]);
		httpParams.put("lnt", params[2]);
		httpParams.put("lat", params[3]);
		// lastcount and count are forwarded unchanged; no paging arithmetic happens here.
		httpParams.put("lastcount", params[4]);
		httpParams.put("count", params[5]);
		response = ApiClient.httpGet(callBack, reqFlag,
				MyApplication.getInstance(),  ApiClient
		.appendURL("http://" + URLs.HOST + "/api/all/nearby", httpParams));
		return parser(response);
	}

	/*
	 * 服务器返回结果：
	 * {"status":..., "msg":..., "stores":[{"id", "name", "address", "phone",
	 * "d", "summary", "imageL", "imageS", "latitude", "longitude",
	 * "activityId", "activityDesc"}]}
	 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		ArrayList<HashMap<String, String>> storeDataList = new ArrayList<HashMap<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> posMap = new HashMap<String, String>();
		// A null reply returns null instead of a map, so callers must check for null before
		// reading status or stores.
		if (object == null) {
			map = null;
			return map;
		}
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				return map;
			}

			// When stores is missing the loop is skipped, but stores and posMap are still put
			// below as empty collections.
			if (jsonObj.optJSONArray("stores") != null) {
				JSONArray storesJsonList = jsonObj.optJSONArray("stores");
				for (int i = 0; i < storesJsonList.length(); i++) {
					JSONObject storeObject = storesJsonList.optJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// Every value is kept as a string, empty when the field is missing, so readers
					// must parse the coordinates themselves.
					hashMap.put("id", String.valueOf(storeObject.optString("id")));
					hashMap.put("name",
							String.valueOf(storeObject.optString("name")));
					hashMap.put("address",
							String.valueOf(storeObject.optString("address")));
					hashMap.put("phone",
							String.valueOf(storeObject.optString("phone")));
					hashMap.put("summary",
							String.valueOf(storeObject.optString("summary")));
					hashMap.put("longitude",
							String.valueOf(storeObject.optString("longitude")));
					hashMap.put("latitude",
							String.valueOf(storeObject.optString("latitude")));
					hashMap.put("imageS",
							String.valueOf(storeObject.optString("imageS")));
					hashMap.put("imageL",
							String.valueOf(storeObject.optString("imageL")));
					// d is copied exactly as received and is not interpreted here.
					hashMap.put("d",
							String.valueOf(storeObject.optString("d")));
					hashMap.put("activityId",
							String.valueOf(storeObject.optString("activityId")));
					hashMap.put(
							"activityDesc",
							String.valueOf(storeObject
									.optString("activityDesc")));
					storeDataList.add(hashMap);
					// posMap is keyed on the latitude text, so if two stores both have latitude
					// "32.05", only the longitude of the later one is kept.
					posMap.put(
							String.valueOf(storeObject.optString("latitude")),
							String.valueOf(storeObject.optString("longitude")));
				}
			}
			map.put("stores", storeDataList);
			map.put("posMap", posMap);
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors are wrapped by AppException.http.
			throw AppException.http(e);
		}
		return map;
	}

}
