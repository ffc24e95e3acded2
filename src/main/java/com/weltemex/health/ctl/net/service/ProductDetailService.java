/*
 * Fetches the detail of one product by id with a GET and turns the JSON reply into ProductInfo
 * beans. getDataFromNet records the request flag, builds the query, keeps the raw reply in the
 * inherited response field and hands it to parser. parser returns a map with reqFlag, status and
 * msg, plus productsInfoList when the reply has a products array. The flag must be set before
 * parser runs, because parser copies it into its result.
 */
package com.weltemex.health.ctl.net.service;

import com.weltemex.health.MyApplication;
import com.weltemex.health.bean.ProductInfo;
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

public class ProductDetailService extends Service {
	
	/**
	 * 商品详情从后台获取数据
	 */
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		// params[0] must be an Integer request flag and params[1] the product id; a non-Integer
		// flag throws ClassCastException and fewer than two arguments throw
		// ArrayIndexOutOfBoundsException.
		setReqFlag((Integer) params[0]);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", params[1]);
		// The district code is a fixed value sent with every detail request, not taken from
		// params.
		param.put("districtCode", "320100");
		// The endpoint and the param map are joined by ApiClient.appendURL before the GET.
		response = ApiClient.httpGet(dataCallBack, reqFlag,MyApplication.getInstance(),
				ApiClient.appendURL("http://" + URLs.HOST + "/api/order/productdetail", param));
		return parser(response);
	}

	/**
	 * 返回的 products 数组中每项包含：id, title, imageL, imageS, price, detail,
	 * shippingFee, stock, mobile, status, type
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
				// On this early return the map holds only reqFlag, status and msg, so callers find
				// no productsInfoList key.
				return map;
			}
			JSONArray productsInfoJsonArray = jsonObj.optJSONArray("products");
			// optJSONArray gives null when products is missing or not an array, and the key is
			// then left out; an empty array still yields an empty list.
			if (productsInfoJsonArray != null) {
				int length = productsInfoJsonArray.length();
				List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
				ProductInfo productsInfo = null;
				JSONObject productsObject = null;
				for (int i = 0; i < length; i++) {
					productsInfo = new ProductInfo();
					// getJSONObject throws JSONException if an element is not an object, which
					// aborts the whole parse through the catch below.
					productsObject = productsInfoJsonArray.getJSONObject(i);
					// optString yields an empty string for any missing field, so a product without
					// a price still becomes a bean, with an empty price.
					productsInfo.setId(productsObject.optString("id"));
					productsInfo.setTitle(productsObject.optString("title"));
					productsInfo.setImageL(productsObject.optString("imageL"));
					productsInfo.setPrice(productsObject.optString("price"));
					productsInfo.setDetail(productsObject.optString("detail"));
					productsInfo.setImageS(productsObject.optString("imageS"));
					productsInfo.setShippingFee(productsObject.optString("shippingFee"));
					productsInfo.setStock(productsObject.optString("stock"));
					// The reply field mobile is stored through setPhoneNumber.
					productsInfo.setPhoneNumber(productsObject.optString("mobile"));
					productsInfo.setStatus(productsObject.optString("status"));
					productsInfo.setType(productsObject.optString("type"));
					productInfoList.add(productsInfo);
				}
				map.put("productsInfoList", productInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors are rethrown wrapped by AppException.http, so the caller never gets a
			// partly filled map.
			throw AppException.http(e);
		}
		return map;
	}
}
