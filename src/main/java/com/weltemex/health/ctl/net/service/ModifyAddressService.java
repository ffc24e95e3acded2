/*
 * Sends an edited delivery address. setGd must be called with a GoodsAddress before
 * getDataFromNet, which copies its fields into a JSON body and POSTs it without encryption. parser
 * returns reqFlag, status and msg from the reply.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.ctl.net.URLs;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.http.ApiClient;
import com.weltemex.health.ctl.net.task.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddressService extends Service {

	/**
	 * Address that the next getDataFromNet call sends; it stays set across calls until setGd
	 * replaces it.
	 */
	private GoodsAddress gd;

	public void setGd(GoodsAddress gd) {
		this.gd = gd;
	}

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		setReqFlag((Integer) params[0]);
		JSONObject obj = new JSONObject();
		try {
			// gd must already be set here, otherwise this dereference fails before any request is
			// sent.
			obj.put("id", gd.getId());
			obj.put("name", gd.getName());
			obj.put("phoneNumber", gd.getPhoneNumber());
			obj.put("provinceCode", gd.getProvinceCode());
			obj.put("cityCode", gd.getCityCode());
			obj.put("districtCode", gd.getDistrictCode());
			obj.put("detailAddress", gd.getDetailAddress());
			obj.put("isDefault", gd.getDefault());
		} catch (JSONException e) {
			e.printStackTrace();

			// A JSON build failure stops the call before anything is posted.
			throw AppException.json(e);
		}
		response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), "http://" + URLs.HOST + "/api/order/modifyAddress", obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
