/*
 * Submits a customer-service request for an order by posting orderId, typeId, mobile and reason
 * from args[1] to args[4] as one JSON object, with args[0] as the request flag. parser reduces the
 * reply to status and msg together with the echoed flag, so success is read from status alone.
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
 * 保存订单客服申请 服务
 * 
 */
public class SaveCustomService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {
		JSONObject obj = new JSONObject();
		// setReqFlag runs before the request because parser reads reqFlag to tag the result with
		// this call's flag.
		setReqFlag((Integer) args[0]);
		try {
			obj.put("orderId", args[1]);
			obj.put("typeId", args[2]);
			obj.put("mobile", args[3]);
			obj.put("reason", args[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, this.reqFlag,MyApplication.getInstance(), "http://" + URLs.HOST + "/api/order/customService/save",obj.toString());

		return parser(response);
	}
	
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("reqFlag", this.reqFlag);
		JSONObject jsonObj;
		try {
			// optString yields an empty string for a missing status or msg, so only a non-JSON
			// body fails, as an AppException.
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		
		return map;
	}
}
