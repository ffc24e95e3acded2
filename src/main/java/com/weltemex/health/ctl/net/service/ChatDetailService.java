/*
 * Sends a GET with params[1] as the productId query parameter and params[0] as the request flag.
 * Its parser ignores the response and returns null, so getDataFromNet always returns null to its
 * caller.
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

public class ChatDetailService extends Service{

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		Map<String, Object> param = new HashMap<String, Object>();
		setReqFlag((Integer) params[0]);
		param.put("productId", params[1]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication
				.getInstance(), ApiClient.appendURL("http://" + URLs.HOST + "/api/version/last", param));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		return null;
	}

}
