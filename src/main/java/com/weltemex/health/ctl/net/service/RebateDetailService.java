/*
 * Fetches one rebate record by id and maps its JSON into a RebateInfo. getDataFromNet reads the
 * request flag from args[0] and the id from args[1], appends the id as a query parameter to a GET,
 * and hands the body to parser, which echoes the flag alongside status and msg.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.RebateInfo;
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
 * 获取返现详情
 * 
 */
public class RebateDetailService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... args) throws AppException {

		setReqFlag((Integer) args[0]);
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", args[1]);
		response = ApiClient.httpGet(dataCallBack, this.reqFlag, MyApplication.getInstance(),
				ApiClient.appendURL("http://" + URLs.HOST + "/api/rebate/detail", paramMap));

		return parser(response);
	}
	
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", this.reqFlag);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// optJSONObject returns null when rebate is missing or not an object, so such a reply
			// yields a map without rebateInfo instead of an exception, and callers must check for
			// that key.
			JSONObject rebateObject = jsonObj.optJSONObject("rebate");
			if(rebateObject != null){
				RebateInfo rebateInfo = new RebateInfo();
				rebateInfo.setId(rebateObject.optString("id"));
				rebateInfo.setStatus(rebateObject.optString("status"));
				rebateInfo.setPhone(rebateObject.optString("phone"));
				// The reply key is the lower-case photouid, while the bean setter is setPhotoUid;
				// the key must match the reply's spelling.
				rebateInfo.setPhotoUid(rebateObject.optString("photouid"));
				rebateInfo.setRefuseReason(rebateObject.optString("refuseReason"));
				rebateInfo.setConsultPhone(rebateObject.optString("consultPhone"));
				rebateInfo.setCreateTime(rebateObject.optString("createTime"));
				map.put("rebateInfo", rebateInfo);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

		return map;
	}
	
}
