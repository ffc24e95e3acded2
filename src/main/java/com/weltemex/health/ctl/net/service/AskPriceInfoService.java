/*
 * Loads the price details for one product with a GET to /api/doctor/account/askPriceInfo. The
 * reply's optional product object is flattened into top-level map keys, and the required pDetail
 * array becomes a list of PrescriptionInfo. The params are the Integer request flag and then
 * productId.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.PrescriptionInfo;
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

public class AskPriceInfoService extends Service {

	/* 获取数据 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		Map<String, Object> param = new HashMap<String, Object>();
		setReqFlag((Integer) params[0]);
		param.put("productId", params[1]);
		response = ApiClient.httpGet(dataCallBack, reqFlag,
				MyApplication.getInstance(), ApiClient.appendURL(
						"http://" + URLs.HOST + "/api/doctor/account/askPriceInfo", param));
		return parser(response);
	}

	/* 解析 */
	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			// A status read as "null" yields a map with only reqFlag, and the logged-elsewhere
			// message stops after status is stored.
			if (jsonObj.optString("status") == null
					|| jsonObj.optString("status").equals("null")) {
				return map;
			}
			map.put("status", jsonObj.optString("status"));
			if (jsonObj.optString("msg").equals("您的账号在其他地方登陆了")) {
				return map;
			}
			map.put("msg", jsonObj.optString("msg"));
			
			// optJSONObject returns null when the product is missing, so its keys (id, orderId,
			// title, price, detail, number, orderStatus) are simply left out of the map.
			JSONObject productJsonObject = jsonObj.optJSONObject("product");
			if (productJsonObject != null && !productJsonObject.equals("")) {
				map.put("id", productJsonObject.optString("id"));
				map.put("orderId", productJsonObject.optString("orderId"));
				map.put("title", productJsonObject.optString("title"));
				map.put("price", productJsonObject.optString("price"));
				map.put("detail", productJsonObject.optString("detail"));
				map.put("number", productJsonObject.optString("number"));
				map.put("orderStatus", productJsonObject.optString("orderStatus"));
			}
			// pDetail is required: if it is missing, the JSONException discards the whole map,
			// including product keys already gathered, and AppException.json is thrown instead.
			JSONArray prescriptionJsonArray = jsonObj.getJSONArray("pDetail");
			int length = prescriptionJsonArray.length();
			List<PrescriptionInfo> infoList = new ArrayList<PrescriptionInfo>();
			for (int i = 0; i < length; i++) {
				PrescriptionInfo prescriptionInfo = new PrescriptionInfo();
				prescriptionInfo.setCreateTime(prescriptionJsonArray.getJSONObject(i).optString("createTime"));
				prescriptionInfo.setName(prescriptionJsonArray.getJSONObject(i).optString("name"));
				prescriptionInfo.setProductId(prescriptionJsonArray.getJSONObject(i).optString("productId"));
				prescriptionInfo.setWeight(prescriptionJsonArray.getJSONObject(i).optString("weight"));
				infoList.add(prescriptionInfo);
			}
			map.put("infoList", infoList);
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return map;
	}
}
