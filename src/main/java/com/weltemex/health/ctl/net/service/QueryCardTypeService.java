/*
 * Fetches the list of card types with a GET that takes no parameters and turns each entry of
 * cardTypes into a CardTypeInfo with its id, name and image. The flag set in getDataFromNet is
 * copied by parser into the map together with status and, when present, cardTypeInfoList. As in
 * the bank-type service, msg is checked but not returned.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.CardTypeInfo;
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
 * 默认查询卡类型列表
 */
public class QueryCardTypeService extends Service {
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack callBack,
			Object... params) throws AppException {
		// params[0] must be an Integer; further arguments are ignored.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(callBack, reqFlag,
				MyApplication.getInstance(), "http://" + URLs.HOST + "/api/card/cardtype");
		return parser(response);
	}

	/**
	 * 返回： 
	 * { 
	 * "cardTypes": [ { 
	 * 	"id", 
	 * 	"image", 
	 * 	"name" 
	 * }] 
	 * }
	 * 
	 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			// Only status is stored from the header; msg is used just for the early-return test.
			map.put("status", jsonObj.optString("status"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				return map;
			}
			JSONArray cardTypesJsonArray = jsonObj
					.optJSONArray("cardTypes");
			// A missing array leaves cardTypeInfoList absent, while an empty array gives an empty
			// list.
			if (cardTypesJsonArray != null) {
				int length = cardTypesJsonArray.length();
				List<CardTypeInfo> cardTypeInfoList = new ArrayList<CardTypeInfo>();
				CardTypeInfo cardTypeInfo = null;
				JSONObject cardTypeObject = null;
				for (int i = 0; i < length; i++) {
					cardTypeInfo = new CardTypeInfo();
					// getJSONObject throws on a non-object element, which discards every card type
					// already read.
					cardTypeObject = cardTypesJsonArray.getJSONObject(i);
					// The reply's id, name and image fields go to the cardType-prefixed setters;
					// absent fields become empty strings.
					cardTypeInfo.setCardTypeId(cardTypeObject.optString("id"));
					cardTypeInfo.setCardTypeName(cardTypeObject
							.optString("name"));
					cardTypeInfo.setCardTypeImage(cardTypeObject
							.optString("image"));
					cardTypeInfoList.add(cardTypeInfo);
				}
				map.put("cardTypeInfoList", cardTypeInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures are wrapped by AppException.json.
			throw AppException.json(e);
		}
		return map;
	}

}
