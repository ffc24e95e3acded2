/*
 * Fetches the banks supported for cards with a GET that takes no parameters and converts each
 * entry of cardBankType into a CardBankInfo. getDataFromNet sets the request flag before parser,
 * which copies it into the map. The map carries reqFlag, status and cardTypeInfoList, but no msg
 * entry.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.CardBankInfo;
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
 * 默认查询卡支持的银行列表
 * 返回： 
 * { 
 *  
 * "status":"OK", "cardBankType":[{"id":1,"bankName":"中国工商银行","bankCode":"ICBC"},{"id":2
 * ,"bankName":"招商银行","bankCode":"CMB"}] }
 */
public class QueryBankTypeService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack callBack,
			Object... params) throws AppException {
		// params[0] must be an Integer; no other argument is used.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(callBack, reqFlag,
				MyApplication.getInstance(), "http://" + URLs.HOST + "/api/card/cardbanktype");
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			// msg is read only for the check below and never put in the map, so callers see no msg
			// key.
			map.put("status", jsonObj.optString("status"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				return map;
			}
			JSONArray cardTypesJsonArray = jsonObj
					.optJSONArray("cardBankType");
			// A missing cardBankType array leaves cardTypeInfoList out; an empty one gives an
			// empty list.
			if (cardTypesJsonArray != null) {
				int length = cardTypesJsonArray.length();
				List<CardBankInfo> cardTypeInfoList = new ArrayList<CardBankInfo>();
				CardBankInfo cardBankInfo = null;
				JSONObject cardTypeObject = null;
				for (int i = 0; i < length; i++) {
					cardBankInfo = new CardBankInfo();
					cardTypeObject = cardTypesJsonArray.getJSONObject(i);
					// A numeric id such as 1 is stored as the text "1" through optString.
					cardBankInfo.setId(cardTypeObject.optString("id"));
					cardBankInfo
							.setBankName(cardTypeObject.optString("bankName"));
					cardBankInfo
							.setBankCode(cardTypeObject.optString("bankCode"));
					cardTypeInfoList.add(cardBankInfo);
				}
				map.put("cardTypeInfoList", cardTypeInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures, including a non-object element, are wrapped by AppException.json.
			throw AppException.json(e);
		}
		return map;
	}
}
