/*
 * Loads the user's saved shipping addresses with a parameterless GET and turns the reply into
 * GoodsAddress beans. getDataFromNet stores the request flag and the raw body, then parser builds
 * a map with "reqFlag", "status", "msg" and, when the reply carries an "address" array, an
 * "addressInfoList". The list keeps the server's element order.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.GoodsAddress;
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
 * 物品收货地址列表查询
 *
 */
public class QueryListAddressService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		// params[0] must be an Integer; it is echoed back as "reqFlag" so the callback can tell
		// which request this result answers.
		setReqFlag(((Integer) params[0]).intValue());
		this.response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), "http://" + URLs.HOST + "/api/order/listAddress");
		return parser(this.response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			
			JSONArray addressJsonArray=jsonObj.optJSONArray("address");
			// When "address" is missing or not an array, no list key is written at all, so readers
			// must handle its absence rather than an empty list.
			if (addressJsonArray !=null) {
				int length = addressJsonArray.length();
				List<GoodsAddress> addressInfoList=new ArrayList<GoodsAddress>();
				for (int i = 0; i < length; i++){
					GoodsAddress addressInfo=new GoodsAddress();
					// An element that is not a JSON object throws JSONException here, which aborts
					// the whole parse as AppException.json.
					JSONObject addressObject=addressJsonArray.getJSONObject(i);
					addressInfo.setId(addressObject.optString("id"));
					addressInfo.setName(addressObject.optString("name"));
					addressInfo.setPhoneNumber(addressObject.optString("phoneNumber"));
					addressInfo.setProvinceCode(addressObject.optString("provinceCode"));
					addressInfo.setCityCode(addressObject.optString("cityCode"));
					addressInfo.setDistrictCode(addressObject.optString("districtCode"));
					addressInfo.setPreAddress(addressObject.optString("preAddress"));
					addressInfo.setDetailAddress(addressObject.optString("detailAddress"));
					// The default flag is kept as the server's string, or "" when absent, not as a
					// boolean.
					addressInfo.setDefault(addressObject.optString("isDefault"));
					addressInfoList.add(addressInfo);
				}
				
				map.put("addressInfoList", addressInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
