/*
 * Lists the user's bank cards with a GET that takes no parameters and reduces each entry of the
 * cards array to a BankCardInfo holding only its id and number. getDataFromNet sets reqFlag first
 * so that parser can copy it into the map, next to status, msg and cardInfoList.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.BankCardInfo;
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

public class QueryBankCardListService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {

		// params[0] must be an Integer; any further arguments are ignored.
		setReqFlag((Integer) params[0]);
		response = ApiClient.httpGet(dataCallBack, reqFlag,MyApplication.getInstance(),
				"http://" + URLs.HOST + "/api/card/queryCardList");
		return parser(response);
	}

	/**
	 * 查询银行卡接口返回值：
	 * 
	 * {
	 * "status":...,
	 * "msg":...,
	 * "cards":[
	 * {"id":xxxx,"number":xxxx},
	 * {"id":xxxx,"number":xxxx}
	 * ]
	 * }
	 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("reqFlag", reqFlag);
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			// 账号已在其他地方登录时不解析数据
			if (jsonObj.optString("msg").equals(
					"\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u5730\u65b9\u767b\u9646\u4e86")) {
				// Returning here leaves cardInfoList out of the map.
				return map;
			}
			JSONArray cardJsonArray = jsonObj
					.optJSONArray("cards");
			// A missing cards array also leaves the key out, while an empty array gives an empty
			// list.
			if (cardJsonArray != null) {
				int length = cardJsonArray.length();
				List<BankCardInfo> cardInfoList = new ArrayList<BankCardInfo>();
				BankCardInfo bankCardInfo = null;
				JSONObject cardObject = null;
				for (int i = 0; i < length; i++) {
					bankCardInfo = new BankCardInfo();
					cardObject = cardJsonArray.getJSONObject(i);
					// optString turns a numeric id or number, such as 1234, into the text "1234",
					// and gives an empty string when the field is absent.
					bankCardInfo.setCardId(cardObject.optString("id"));
					bankCardInfo.setCardNumber(cardObject.optString("number"));
					cardInfoList.add(bankCardInfo);
				}
				map.put("cardInfoList", cardInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures are wrapped by AppException.json.
			throw AppException.json(e);
		}
		return map;
	}
}
