/*
 * Posts a finished health test to the order endpoint and returns the order details from the reply.
 * Positional params give request flag, type, test type, answers, photo uid and code. parser echoes
 * the flag and copies status, msg, orderId and amount, plus testId when the server sends it.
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

public class UploadHealthTestToOrderService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params) throws AppException {
		JSONObject obj= new JSONObject();
		setReqFlag((Integer) params[0]);
		try {
			// A face_diagnose type needs only six params and sends no testId. Every other type
			// also reads params[6], so those callers must pass seven. params[1] must be non-null
			// because toString is called on it.
			if(params[1].toString().equals("face_diagnose")){
				obj.put("type", params[1]);
				obj.put("testType", params[2]);
				obj.put("answers", params[3]);
				obj.put("photoUid", params[4]);
				obj.put("code", params[5]);
			}else{
				obj.put("type", params[1]);
				obj.put("testType", params[2]);
				obj.put("answers", params[3]);
				obj.put("photoUid",  params[4]);
				obj.put("code", params[5]);
				obj.put("testId", params[6]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack,reqFlag,MyApplication.getInstance(), "http://" + URLs.HOST + "/api/health/uploadHealthTestToOrder", obj.toString());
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
			map.put("orderId", jsonObj.optString("orderId"));
			map.put("amount", jsonObj.optString("amount"));
			// Unlike the other keys, testId is missing from the map, not empty, when the reply
			// lacks it, so readers should check containsKey first.
			if(jsonObj.has("testId")){
				map.put("testId", jsonObj.optString("testId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
