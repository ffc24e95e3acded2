/*
 * Calls the security init endpoint, takes the KeyId header from the response and returns it with
 * status and msg. keyId is kept in a field between getDataFromNet and parser, so parser has to run
 * right after the request on the same instance.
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取公钥任务
 */
public class InitPublicKeyService extends Service {
	/**
	 * Holds the last KeyId header seen. When a reply has none, it keeps its earlier value, or
	 * null.
	 */
	private String keyId;
	
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... params)
			throws AppException {
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(),"http://" + URLs.HOST + "/api/security/init");
		// 从响应头中取出公钥对应的KeyId
		Header[] header = ApiClient.getHeader();
		// The name match is exact and case-sensitive. If KeyId appears more than once, the last
		// one wins.
		for(int i=0;i<header.length;i++){
			if("KeyId".equals(header[i].getName())){
				keyId = header[i].getValue();
			}
		}
		return parser(response);
	}
	
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		map.put("keyId", keyId);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status")); // 状态码：ok成功，error错误
			map.put("msg", jsonObj.optString("msg")); 

		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures surface as AppException.http, so the keyId already put in the map
			// never reaches the caller in that case.
			throw AppException.http(e);
		}
		return map;
	}
}
