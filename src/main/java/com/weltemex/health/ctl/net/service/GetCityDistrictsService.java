/*
 * Loads the districts of one city and returns them as a list of string maps. getDataFromNet sends
 * params[1] as the cityid query parameter with a GET. parser keeps reqFlag, status and msg, and
 * unless the account was logged in elsewhere it adds the cities value and a districts list.
 */
package com.weltemex.health.ctl.net.service;

import android.util.Log;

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

public class GetCityDistrictsService extends Service{

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		setReqFlag((Integer) params[0]);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cityid", params[1]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication
				.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/baseinfo/districts",param));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		ArrayList<HashMap<String, String>> districtDataList = new ArrayList<HashMap<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			if (!jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
				// optString returns the cities value as text, so an array or object here is kept
				// as its JSON string and not parsed.
				map.put("cities", jsonObj.optString("cities"));
				Log.i("GetDrugstoreService", "parser-->jsonObj.districts="
						+ jsonObj.optJSONArray("districts"));
				if (jsonObj.optJSONArray("districts") != null) {
					JSONArray districtsJsonList = jsonObj
							.optJSONArray("districts");
					for (int i = 0; i < districtsJsonList.length(); i++) {
						JSONObject districtObject = districtsJsonList.optJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id",String.valueOf(districtObject.optString("id")));
						hashMap.put("name",String.valueOf(districtObject.optString("name")));
						hashMap.put("pinyin",String.valueOf(districtObject.optString("pinyin")));
						hashMap.put("cityId",String.valueOf(districtObject.optString("cityId")));
						// Every entry carries the constant type value district alongside id, name,
						// pinyin and cityId.
						hashMap.put("type", "district");
						districtDataList.add(hashMap);
						Log.i("GetDrugstoreService", "parser-->name="
								+ districtObject.optString("name"));
					}

				}
				// districts is put even when the reply has no districts array, so callers see an
				// empty list rather than a missing key.
				map.put("districts", districtDataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not a JSON object is reported through AppException.http.
			throw AppException.http(e);
		}
		return map;
	}

}
