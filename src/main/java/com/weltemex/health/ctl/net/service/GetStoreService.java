/*
 * Builds a paged query for stores, doctors or care points by district, keyword or proximity, sends
 * it as a GET and flattens the JSON reply into string maps. The constructor fixes the endpoint
 * URL. getDataFromNet compares that URL against nine known paths to decide which query keys the
 * positional params map to. parser then reads the reqFlag set at the start of getDataFromNet and
 * the response field inherited from Service, so it has to run after the request of the same call.
 */
package com.weltemex.health.ctl.net.service;

import android.net.Uri;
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

/*
 * 
 * 获取药店信息和地址
 */

public class GetStoreService extends Service {

	/**
	 * Endpoint to call. It must equal one of the nine exact strings tested in getDataFromNet,
	 * otherwise no query parameters are added and the URL goes out as given.
	 */
	private String URL = "";
	
	public GetStoreService(String URL) {
		this.URL = URL;
	}

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {

		// params[0] is always the request flag. It is stored before the request so that both
		// ApiClient and parser see the same value.
		setReqFlag((Integer) params[0]);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// District and keyword lookups take seven params: flag, city, district or keyword,
		// longitude, latitude, last id of the previous page, and page size. For example
		// params[5]=0 and params[6]=20 ask for 20 rows after id 0.
		if (URL.equals("http://" + URLs.HOST + "/api/store/bydistrict") || URL.equals("http://" + URLs.HOST + "/api/doctor/bydistrict") || URL.equals("http://" + URLs.HOST + "/api/care/bydistrict")){
			paramMap.put("cityid", params[1]);// 城市id
			paramMap.put("districtid", params[2]);// 区域id
			paramMap.put("lnt", params[3]);// 当前经度
			paramMap.put("lat", params[4]);// 当前纬度
			paramMap.put("lastid", params[5]);// 上一页的最后一个id
			paramMap.put("count", params[6]);// 每页的数量
		} else if(URL.equals("http://" + URLs.HOST + "/api/store/byword") || URL.equals("http://" + URLs.HOST + "/api/doctor/byword") || URL.equals("http://" + URLs.HOST + "/api/care/byword")){
			paramMap.put("cityid", params[1]);// 城市id
			// The keyword is percent-encoded with Uri.encode so that spaces and non-ASCII text
			// survive in the URL. The other values are passed as they are.
			paramMap.put("words", Uri.encode(String.valueOf(params[2])));// 关键字
			paramMap.put("lnt", params[3]);// 当前经度
			paramMap.put("lat", params[4]);// 当前纬度
			paramMap.put("lastid", params[5]);// 上一页的最后一个id
			paramMap.put("count", params[6]);// 每页的数量
		} else if(URL.equals("http://" + URLs.HOST + "/api/store/nearby") || URL.equals("http://" + URLs.HOST + "/api/doctor/nearby") || URL.equals("http://" + URLs.HOST + "/api/care/nearby")){
			// Nearby lookups have no district and take one fewer param, so longitude moves to
			// params[2]. Paging uses the distance of the previous page's last row instead of an
			// id.
			paramMap.put("cityid", params[1]);// 城市id
			paramMap.put("lnt", params[2]);// 当前经度
			paramMap.put("lat", params[3]);// 当前纬度
			paramMap.put("lastcount", params[4]);// 上一页的最后一条的距离
			paramMap.put("count", params[5]);// 每页的数量			
		}
		
		
		// The final URL is URL with paramMap appended. The raw body is kept in the inherited
		// response field and then parsed.
		response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), ApiClient.appendURL(URL, paramMap));

		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		ArrayList<HashMap<String, String>> storeDataList = new ArrayList<HashMap<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> posMap = new HashMap<String, String>();
		// A null body yields a null map rather than an empty one, so callers must check for null
		// before reading keys.
		if (object == null) {
			map = null;
		} else {
			try {
				map.put("reqFlag", reqFlag);
				JSONObject jsonObj = new JSONObject(object);
				map.put("status", jsonObj.optString("status"));
				map.put("msg", jsonObj.optString("msg"));
				// When msg equals this fixed text, the map is returned with only reqFlag, status
				// and msg, and no stores or posMap.
				if (jsonObj.optString("msg").equals(
						"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
					return map;
				}
				
				map.put("merchants", jsonObj.optString("merchants"));// 总记录数
				map.put("last", jsonObj.optString("last"));
				// 药店信息列表
				if (jsonObj.optJSONArray("stores") != null) {
					
					// Every field is read with optString, so a missing key becomes an empty string
					// instead of an exception. Only malformed JSON reaches the JSONException
					// catch.
					JSONArray storesJsonList = jsonObj.optJSONArray("stores");
					for (int i = 0; i < storesJsonList.length(); i++) {
						JSONObject storeObject = storesJsonList.optJSONObject(i);
						
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", String.valueOf(storeObject.optString("id"))); // 药店ID
						hashMap.put("merchantId", String.valueOf(storeObject.optString("merchantId")));// 供应商ID
						hashMap.put("imageS", String.valueOf(storeObject.optString("imageS"))); // 药店图片小图
						hashMap.put("name", String.valueOf(storeObject.optString("name"))); // 药店名称
						hashMap.put("address", String.valueOf(storeObject.optString("address")));// 药店地址
						hashMap.put("phone", String.valueOf(storeObject.optString("phone"))); // 药店电话
						hashMap.put("summary", String.valueOf(storeObject.optString("summary")));// 药店简介
						hashMap.put("longitude", String.valueOf(storeObject.optString("longitude"))); // 经度
						hashMap.put("latitude", String.valueOf(storeObject.optString("latitude")));// 纬度
						hashMap.put("cityId", String.valueOf(storeObject.optString("cityId"))); // 城市id
						hashMap.put("districtId", String.valueOf(storeObject.optString("districtId")));// 地区id
						hashMap.put("status", String.valueOf(storeObject.optString("status"))); // 状态
						// The server key d is exposed to callers as distance.
						hashMap.put("distance", String.valueOf(storeObject.optString("d")));    // 距离

						storeDataList.add(hashMap);
						// posMap is keyed by "latitude,longitude" and holds the longitude. Two
						// stores at the same coordinates leave a single entry, the later one.
						posMap.put(storeObject.optString("latitude") + "," + storeObject.optString("longitude"), 
								String.valueOf(storeObject.optString("longitude")));
						Log.i("GetDrugstoreService", "parser-->name=" +storeObject.optString("name"));
					}
				}
				// On the normal path stores and posMap are always present, as empty collections
				// when the reply has no stores array.
				map.put("stores", storeDataList);
				map.put("posMap", posMap);
			} catch (JSONException e) {
				e.printStackTrace();
				throw AppException.http(e);
			}
		}
		return map;
	}
}
