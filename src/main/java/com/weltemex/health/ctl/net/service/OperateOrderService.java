/*
 * Runs one action on an order. params[1] selects the endpoint among cancel, delete, receive and
 * confirm, and confirm maps to completeService. The order id from params[2] is POSTed as JSON, and
 * parser reads status and msg.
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
 * 操作订单: 取消/删除/领取/确认服务完成
 */
public class OperateOrderService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		setReqFlag((Integer) params[0]);
		String url = "";
		// Any value other than these four names leaves url as an empty string.
		if (((String) params[1]).equals("cancel")) {
			url = "http://" + URLs.HOST + "/api/order/operate/cancel";
		} else if (((String) params[1]).equals("delete")) {
			url = "http://" + URLs.HOST + "/api/order/operate/delete";
		} else if (((String) params[1]).equals("receive")) {
			url = "http://" + URLs.HOST + "/api/order/operate/receive";
		} else if (((String) params[1]).equals("confirm")) {
			url = "http://" + URLs.HOST + "/api/order/operate/completeService";
		}
		try {
			obj.put("orderId", params[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(), url, obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			// A null or empty reply returns only reqFlag, so callers must not assume that status
			// is present.
			if (object == null || object.equals("")) {
				return map;
			}
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is rethrown as an http AppException.
			throw AppException.http(e);
		}
	}

}
